/*
 * Ties a phone number to a gestor id in the Firebase database at
 * atletaSeguidor/{telefone}/{gestorid}, with cadastradoEm and notConquista stored as that node's
 * value.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

public class Seguidor {

    private String telefone;
    private String cadastradoEm;
    /**
     * Defaults to false, so a follower written without setting it stores false.
     */
    private Boolean notConquista = false;

    /**
     * telefone must be set first because it forms the path. setValue replaces anything already at
     * that telefone/gestorid pair.
     */
    public void insertUserAsFollower(String gestorid) {
        DatabaseReference seguidorRef = DbConfig.getDb().child("atletaSeguidor")
                .child(this.getTelefone())
                .child(gestorid);

        seguidorRef.setValue(this);
    }

    public void removeUserFromFollwers(String gestorid) {
        DatabaseReference seguidorRef = DbConfig.getDb().child("atletaSeguidor")
                .child(this.getTelefone())
                .child(gestorid);

        seguidorRef.removeValue();
    }

    /**
     * Returns a reference to every gestor child under the given id. Nothing is read until a
     * listener is attached to it.
     */
    public static DatabaseReference getByProfileId(String perfilId) {
        return DbConfig.getDb().child("atletaSeguidor").child(perfilId);
    }

    /**
     * Excluded from the stored value because telefone is already the path key.
     */
    @Exclude
    public String getTelefone() {
        return telefone;
    }

    @Exclude
    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public Boolean getNotConquista() {
        return notConquista;
    }

    public void setNotConquista(Boolean notConquista) {
        this.notConquista = notConquista;
    }

    public String getCadastradoEm() {
        return cadastradoEm;
    }

    public void setCadastradoEm(String cadastradoEm) {
        this.cadastradoEm = cadastradoEm;
    }
}
