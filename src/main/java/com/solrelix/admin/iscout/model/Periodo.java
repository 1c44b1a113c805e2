/*
 * Holds one match period: its minutes and pause time as text plus an integer finished flag.
 * addParticipation creates one Scout per element of Partida's periodos list.
 */
package com.solrelix.admin.iscout.model;

public class Periodo {
    private String minutos;
    private String pausadoEm;
    private int finalizado;

    public String getMinutos() {
        return minutos;
    }

    public void setMinutos(String minutos) {
        this.minutos = minutos;
    }

    public String getPausadoEm() {
        return pausadoEm;
    }

    public void setPausadoEm(String pausadoEm) {
        this.pausadoEm = pausadoEm;
    }

    public int getFinalizado() {
        return finalizado;
    }

    public void setFinalizado(int finalizado) {
        this.finalizado = finalizado;
    }
}
