/*
 * Models a team notification stored at notificacao/equipe/id. insert obtains a push key, keeps it
 * as the id and writes the object there. remove deletes the node at the id this object holds, so
 * it must be called on an object whose id was set by insert or by the caller.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;

public class Notificacao {
    /**
     * Every field has a plain getter, so all of them, including id, are written into the node.
     */
    private String perfilId, perfilName, partidaName, equipeNome, equipeId, partidaId, id, tipo, geradaEm;

    public void insert(String equipe){
        // push().getKey() only creates a unique client-side key and writes nothing; the following
        // setValue stores the object under that key.
        setId(DbConfig.getDb().child("notificacao").child(equipe).push().getKey());
        DbConfig.getDb().child("notificacao").child(equipe).child(getId()).setValue(this);
    }

    public void remove(String equipe){
        // getId must be non-null because it is the path segment that is deleted.
        DbConfig.getDb().child("notificacao").child(equipe).child(getId()).removeValue();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGeradaEm() {
        return geradaEm;
    }

    public void setGeradaEm(String geradaEm) {
        this.geradaEm = geradaEm;
    }

    public String getPerfilId() {
        return perfilId;
    }

    public void setPerfilId(String perfilId) {
        this.perfilId = perfilId;
    }

    public String getPartidaId() {
        return partidaId;
    }

    public void setPartidaId(String partidaId) {
        this.partidaId = partidaId;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getPerfilName() {
        return perfilName;
    }

    public void setPerfilName(String perfilName) {
        this.perfilName = perfilName;
    }

    public String getPartidaName() {
        return partidaName;
    }

    public void setPartidaName(String partidaName) {
        this.partidaName = partidaName;
    }

    public String getEquipeNome() {
        return equipeNome;
    }

    public void setEquipeNome(String equipeNome) {
        this.equipeNome = equipeNome;
    }

    public String getEquipeId() {
        return equipeId;
    }

    public void setEquipeId(String equipeId) {
        this.equipeId = equipeId;
    }
}
