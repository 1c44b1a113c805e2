/*
 * Records a request against a profile at solicitacao/{perfilId}/{solicitanteId} in the Firebase
 * database. insert sets solicitadoEm from SeasonHelper.getNowDateTime() and then writes the
 * object. Only solicitadoEm is stored, since both ids have @Exclude getters and serve as path
 * keys. The static helpers build references to the same paths to list a profile's requests, fetch
 * one, or delete one.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;

public class Solicitacao {

    private String perfilId;
    private String solicitanteId;

    private String solicitadoEm;

    /**
     * Both ids must be set before calling. A repeated insert for the same pair overwrites the
     * earlier node, refreshing its timestamp instead of adding a second request.
     */
    public void insert() {
        this.setSolicitadoEm(SeasonHelper.getNowDateTime());

        DatabaseReference solicitacaoRef = DbConfig.getDb().child("solicitacao")
                .child(this.getPerfilId())
                .child(this.getSolicitanteId());

        solicitacaoRef.setValue(this);
    }

    /**
     * uid is used at the perfilId level, so the reference covers every request made against that
     * profile, keyed by solicitanteId.
     */
    public static DatabaseReference getByUser(String uid) {
        DatabaseReference solicitacaoRef = DbConfig.getDb().child("solicitacao")
                .child(uid);

        return solicitacaoRef;
    }

    public static void remove(String perfilId, String solicitanteId) {
        DatabaseReference solicitacaoRef = DbConfig.getDb().child("solicitacao")
                .child(perfilId)
                .child(solicitanteId);

        solicitacaoRef.removeValue();
    }

    /**
     * Returns the same single-request path as remove, typed as Query so callers can attach read
     * listeners to it.
     */
    public static Query getBySolicitanteId(String perfilId, String solicitanteId) {
        Query solicitacaoRef = DbConfig.getDb().child("solicitacao")
                .child(perfilId)
                .child(solicitanteId);

        return solicitacaoRef;
    }

    public String getSolicitadoEm() {
        return solicitadoEm;
    }

    public void setSolicitadoEm(String solicitadoEm) {
        this.solicitadoEm = solicitadoEm;
    }

    @Exclude
    public String getSolicitanteId() {
        return solicitanteId;
    }

    public void setSolicitanteId(String solicitanteId) {
        this.solicitanteId = solicitanteId;
    }

    @Exclude
    public String getPerfilId() {
        return perfilId;
    }

    public void setPerfilId(String perfilId) {
        this.perfilId = perfilId;
    }
}
