package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;

/**
 * A user's feedback, stored under opiniao/<telefone>/<push key>; tipo is the index of the chosen
 * opinion kind (array send_feedback_opinions).
 */
public class Opiniao {
    private int tipo;
    private String texto;
    private String enviadaEm;

    public void insertByUser(String telefone) {
        setEnviadaEm(SeasonHelper.getNowDateTime());
        DbConfig.getDb().child("opiniao").child(telefone).push().setValue(this);
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getEnviadaEm() {
        return enviadaEm;
    }

    public void setEnviadaEm(String enviadaEm) {
        this.enviadaEm = enviadaEm;
    }
}
