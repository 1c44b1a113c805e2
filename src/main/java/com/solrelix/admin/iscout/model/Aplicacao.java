/*
 * Reads and writes the single app-wide aplicacao node. get returns that node for reading.
 * updateOverallAtualizacao changes only its overallAtualizacao child through updateChildren,
 * leaving siblings such as mediaRating as they are.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class Aplicacao {
    private String overallAtualizacao;
    private String mediaRating;

    public static DatabaseReference get() {
        return DbConfig.getDb().child("aplicacao");
    }

    /**
     * Writes the argument, not this object's field, so the instance needs no state set first.
     */
    public void updateOverallAtualizacao(String app_overall_atualizacao) {
        Map<String, Object> aplicacaoMap = new HashMap<>();
        aplicacaoMap.put("overallAtualizacao", app_overall_atualizacao);
        DbConfig.getDb().child("aplicacao").updateChildren(aplicacaoMap);
    }

    public String getMediaRating() {
        return mediaRating;
    }

    public void setMediaRating(String mediaRating) {
        this.mediaRating = mediaRating;
    }

    public String getOverallAtualizacao() {
        return overallAtualizacao;
    }

    public void setOverallAtualizacao(String overallAtualizacao) {
        this.overallAtualizacao = overallAtualizacao;
    }
}
