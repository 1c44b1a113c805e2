/*
 * Keeps the highest per-game numbers seen across a set of athletes, one number per stat, with no
 * record of which athlete set it. Callers pass each Atleta through setFundamentalsHighs, which
 * raises any stat the athlete ties or beats. The results are then read back through the getters,
 * or through getValueByName, which maps a localized stat label to one stored number.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.model.Atleta;

public class ScoutLeader {

    /**
     * Most counters start at 1 rather than 0, so an athlete needs at least 1 to replace them, and
     * a stat nobody recorded still reads as 1.
     */
    private int umPt = 1;
    private int doisPt = 1;
    private int doisPtDunk = 1;
    private int tresPt = 1;
    private int assitencia = 1;
    private int rebote = 1;
    private int bloqueio = 1;
    private int roubo = 1;
    private int turnOver = 1;
    private int falta = 1;
    private int pontos = 0;
    /**
     * Starting just above zero means an athlete whose field-goal value is 0 never replaces it.
     */
    private float fieldGoals = 0.001f;
    private String tempoJogado;

    public ScoutLeader() {
    }

    /**
     * Compares the label with string resources from the given Context, so it matches only the text
     * of the current locale. Any label other than the pts, ass, reb, stl and blo resources falls
     * through to the three-point value, and a null name throws.
     */
    public int getValueByName(String name, Context context) {


        if (name.equals(context.getString(R.string.pts))) {
            return getPontos();

        }
        else if (name.equals(context.getString(R.string.ass))) {
            return getAssitencia();
        }

        else if (name.equals(context.getString(R.string.reb))) {
            return getRebote();
        }

        else if (name.equals(context.getString(R.string.stl))) {
            return getRoubo();
        }
        else if (name.equals(context.getString(R.string.blo))) {
            return getBloqueio();
        }

        else
            return getTresPt();
    }

    /**
     * Every comparison uses >=, so a tie only rewrites the same value and the order of athletes
     * never changes the result. Example: pontos starts at 0, an athlete with 12 points sets it to
     * 12, and a later one with 9 leaves it at 12. Rebounds start at 1, so an athlete with 0
     * rebounds leaves it at 1. doisPt, doisPtDunk and tempoJogado are not touched here.
     */
    public void setFundamentalsHighs(Atleta a) {
        if (a.getPartPontos() >= getPontos()) {
            setPontos(a.getPartPontos());
        }

        if (a.getPartLancesLivres() >= getUmPt()) setUmPt(a.getPartLancesLivres());
        if (a.getPartTresPontos() >= getTresPt()) setTresPt(a.getPartTresPontos());

        if (a.getPartAssistencias() >= getAssitencia()) setAssitencia(a.getPartAssistencias());
        if (a.getPartRebotes() >= getRebote()) setRebote(a.getPartRebotes());
        if (a.getPartBloqueios() >= getBloqueio()) setBloqueio(a.getPartBloqueios());

        if (a.getPartRoubos() >= getRoubo()) setRoubo(a.getPartRoubos());
        if (a.getPartTurnOvers() >= getTurnOver()) setTurnOver(a.getPartTurnOvers());
        if (a.getPartFouls() >= getFalta()) setFalta(a.getPartFouls());
        if (a.getPartFieldGoals() >= getFieldGoals()) setFieldGoals(a.getPartFieldGoals());

    }

    public float getFieldGoals() {
        return fieldGoals;
    }

    public void setFieldGoals(float fieldGoals) {
        this.fieldGoals = fieldGoals;
    }

    public void setPontos(int pontos) {
        this.pontos = pontos;
    }

    public int getPontos() {
        return pontos;
    }

    public int getUmPt() {
        return umPt;
    }

    public void setUmPt(int umPt) {
        this.umPt = umPt;
    }

    public int getDoisPt() {
        return doisPt;
    }

    public void setDoisPt(int doisPt) {
        this.doisPt = doisPt;
    }

    public int getDoisPtDunk() {
        return doisPtDunk;
    }

    public void setDoisPtDunk(int doisPtDunk) {
        this.doisPtDunk = doisPtDunk;
    }

    public int getTresPt() {
        return tresPt;
    }

    public void setTresPt(int tresPt) {
        this.tresPt = tresPt;
    }

    public int getAssitencia() {
        return assitencia;
    }

    public void setAssitencia(int assitencia) {
        this.assitencia = assitencia;
    }

    public int getRebote() {
        return rebote;
    }

    public void setRebote(int rebote) {
        this.rebote = rebote;
    }

    public int getBloqueio() {
        return bloqueio;
    }

    public void setBloqueio(int bloqueio) {

        this.bloqueio = bloqueio;
    }

    public int getRoubo() {
        return roubo;
    }

    public void setRoubo(int roubo) {
        this.roubo = roubo;
    }

    public int getTurnOver() {

        return turnOver;
    }

    public void setTurnOver(int turnOver) {

        this.turnOver = turnOver;
    }

    public int getFalta() {
        return falta;
    }

    public void setFalta(int falta) {
        this.falta = falta;
    }

    public String getTempoJogado() {
        return tempoJogado;
    }

    public void setTempoJogado(String tempoJogado) {
        this.tempoJogado = tempoJogado;
    }
}
