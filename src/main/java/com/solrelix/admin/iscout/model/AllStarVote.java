/*
 * Stores all-star votes in the Firebase Realtime Database under allStarVote/<season>/<voteId> and
 * builds queries over them. insert takes a push key, stamps the creation time, then writes the
 * object. The two static queries filter one season's votes by the candidatoId or eleitorId child,
 * which match the property names serialized from the getters.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;

import java.io.Serializable;

public class AllStarVote implements Serializable {
    private String id;
    private String eleitorId;
    private String candidatoId;
    private String cadastradoEm;

    public void insert(String temporada) {
        // push() makes the key on the client; id has to be set before the write below, because
        // child(getId()) uses it as the node name.
        setId(DbConfig.getDb().child("allStarVote").child(temporada).push().getKey());
        setCadastradoEm(SeasonHelper.getNowDateTime());

        DbConfig.getDb().child("allStarVote").child(temporada).child(getId()).setValue(this);
    }

    public static void remove(String temporada, String voto_id) {
        DbConfig.getDb().child("allStarVote").child(temporada).child(voto_id).removeValue();
    }

    public static Query getBySeasonByCandidate(String temporada, String candidato_id) {
        return DbConfig.getDb().child("allStarVote").child(temporada).orderByChild("candidatoId").equalTo(candidato_id);
    }

    public static Query getBySeasonByVoter(String temporada, String eleitor_id) {
        return DbConfig.getDb().child("allStarVote").child(temporada).orderByChild("eleitorId").equalTo(eleitor_id);
    }

    /**
     * Excluded because the id is already the node key; a vote read back keeps a null id unless the
     * caller sets it.
     */
    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEleitorId() {
        return eleitorId;
    }

    public void setEleitorId(String eleitorId) {
        this.eleitorId = eleitorId;
    }

    public String getCandidatoId() {
        return candidatoId;
    }

    public void setCandidatoId(String candidatoId) {
        this.candidatoId = candidatoId;
    }

    public String getCadastradoEm() {
        return cadastradoEm;
    }

    public void setCadastradoEm(String cadastradoEm) {
        this.cadastradoEm = cadastradoEm;
    }
}
