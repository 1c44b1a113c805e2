/*
 * Stores a profile's rating for one match. The same object can be written under perfilRating,
 * perfilRatingTreino or perfilRatingJogo, each at {perfilId}/{partidaId}. The two ids have
 * @Exclude getters, so they form the path but are not stored, and the stored value holds only
 * temporada, valor and geradoEm. Static readers return references to a profile's general or game
 * ratings.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.io.Serializable;

public class Rating implements Serializable {

    private int temporada;
    private float valor;
    private String geradoEm;
    private String perfilId;
    private String partidaId;

    /**
     * Requires perfilId and partidaId to be set. setValue replaces any rating already stored for
     * that profile and match.
     */
    public void insertMatch() {
        DbConfig.getDb()
                .child("perfilRating")
                .child(getPerfilId())
                .child(getPartidaId())
                .setValue(this);
    }

    /**
     * Same path shape as insertMatch, under the drill ratings node.
     */
    public void insertDrill() {
        DbConfig.getDb()
                .child("perfilRatingTreino")
                .child(getPerfilId())
                .child(getPartidaId())
                .setValue(this);
    }

    public void insertGame() {
        DbConfig.getDb()
                .child("perfilRatingJogo")
                .child(getPerfilId())
                .child(getPartidaId())
                .setValue(this);
    }

    /**
     * Deletes the entry from perfilRating and from perfilRatingJogo as two separate writes.
     */
    public static void remove(String perfilId, String partidaId) {
        DbConfig.getDb()
                .child("perfilRating")
                .child(perfilId)
                .child(partidaId)
                .removeValue();

        DbConfig.getDb()
                .child("perfilRatingJogo")
                .child(perfilId)
                .child(partidaId)
                .removeValue();
    }

    @Exclude
    public static DatabaseReference getAll(){
        return DbConfig.getDb()
                .child("perfilRating");
    }

    /**
     * Read side of insertMatch: every rating of one profile, keyed by match id.
     */
    @Exclude public static DatabaseReference getByPerfilId(String pId){
        return DbConfig.getDb()
                .child("perfilRating")
                .child(pId);
    }

    /**
     * Read side of insertGame for one profile.
     */
    @Exclude public static DatabaseReference getGameByPerfilId(String pId){
        return DbConfig.getDb()
                .child("perfilRatingJogo")
                .child(pId);
    }

    @Exclude public String getPerfilId() {
        return perfilId;
    }

    public void setPerfilId(String perfilId) {
        this.perfilId = perfilId;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float valor) {
        this.valor = valor;
    }

    public int getTemporada() {
        return temporada;
    }

    public void setTemporada(int temporada) {
        this.temporada = temporada;
    }

    public String getGeradoEm() {
        return geradoEm;
    }

    public void setGeradoEm(String geradoEm) {
        this.geradoEm = geradoEm;
    }

    @Exclude public String getPartidaId() {
        return partidaId;
    }

    public void setPartidaId(String partidaId) {
        this.partidaId = partidaId;
    }
}
