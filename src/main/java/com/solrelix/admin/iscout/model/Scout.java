/*
 * Holds one set of game statistic counters and computes totals and ratings from them. Each counter
 * is an int field that a paired add/rem method changes by one, or that its setter assigns
 * outright. The rem methods never take a counter below zero. getPontos, getPartRating and
 * getProfilePartRating recompute from the current counters on every call and are marked @Exclude,
 * so the Firebase mapper skips them. The mapper uses only the plain getters and setters. The class
 * also implements Serializable, so instances can go through Java serialization.
 */
package com.solrelix.admin.iscout.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

public class Scout implements Serializable {

    /**
     * Each counter starts at 0. The add methods have no upper bound, and the setters do not clamp,
     * so a setter call or a loaded value can leave a counter negative.
     */
    private int umPt;
    private int doisPt;
    private int doisPtDunk;
    private int tresPt;
    private int umPtTento;
    private int doisPtTento;
    private int doisPtDunkTento;
    private int tresPtTento;
    private int assitencia;
    private int rebote;
    private int bloqueio;
    private int roubo;
    private int turnOver;
    private int falta;
    private int tempo;
    private int maiorLideranca;

    private String tempoJogado;
    private String temporada;

    /**
     * Scored as umPt + 2·doisPt + 2·doisPtDunk + 3·tresPt. For example, 2 ones, 3 twos, 1 dunk and
     * 2 threes give 2 + 6 + 2 + 6 = 16. It is computed on demand and excluded from stored data so
     * it cannot drift from the counters.
     */
    @Exclude
    public int getPontos() {
        return this.getDoisPt() * 2 + this.getUmPt() + this.getDoisPtDunk() * 2 + this.getTresPt() * 3;
    }

    public void add1pt() {
        this.umPt++;
    }

    /**
     * Each rem method takes off one only when the count is positive, so a remove at 0 leaves 0
     * instead of going to -1.
     */
    public void rem1pt() {
        this.umPt = this.umPt > 0 ? this.umPt - 1 : 0;
    }

    public void add1ptTento() {
        this.umPtTento++;
    }

    public void rem1ptTento() {
        this.umPtTento = this.umPtTento > 0 ? this.umPtTento - 1 : 0;
    }

    public void add2pt() {
        this.doisPt++;
    }

    public void rem2pt() {
        this.doisPt = this.doisPt > 0 ? this.doisPt - 1 : 0;
    }

    public void add2ptTento() {
        this.doisPtTento++;
    }

    public void rem2ptTento() {
        this.doisPtTento = this.doisPtTento > 0 ? this.doisPtTento - 1 : 0;
    }

    /**
     * Dunks have their own counters but score 2 each in getPontos, the same as doisPt.
     */
    public void addDunk() {
        this.doisPtDunk++;
    }

    public void remDunk() {
        this.doisPtDunk = this.doisPtDunk > 0 ? this.doisPtDunk -1 : 0;
    }

    public void addDunkTento() {
        this.doisPtDunkTento++;
    }

    public void remDunkTento() {
        this.doisPtDunkTento = this.doisPtDunkTento > 0 ? this.doisPtDunkTento-1 : 0;
    }

    public void add3pt() {
        this.tresPt++;
    }

    public void rem3pt() {
        this.tresPt = this.tresPt > 0 ? this.tresPt - 1 : 0;
    }

    public void add3ptTento() {
        this.tresPtTento++;
    }

    public void rem3ptTento() {
        this.tresPtTento = this.tresPtTento > 0 ? this.tresPtTento - 1 : 0;
    }

    public void addAssist() { this.assitencia++; }

    public void remAssist() {
        this.assitencia = this.assitencia > 0 ? this.assitencia - 1 : 0;
    }

    public void addRebound() {
        this.rebote++;
    }

    public void remRebound() {
        this.rebote = this.rebote > 0 ? this.rebote -1 : 0;
    }

    public void addTurnOver() {
        this.turnOver++;
    }

    public void remTurnOver() {
        this.turnOver = this.turnOver > 0 ? this.turnOver -1 : 0;
    }

    public void addSteal() { this.roubo++; }

    public void remSteal() {
        this.roubo = this.roubo > 0 ? this.roubo-1 : 0;
    }

    public void addFalta() { this.falta++; }

    public void remFalta() {
        this.falta = this.falta > 0 ? this.falta-1 : 0;
    }

    public void addBloqueio() {
        this.bloqueio++;
    }

    public void remBloqueio() {
        this.bloqueio = this.bloqueio > 0 ? this.bloqueio-1 : 0;
    }

    /**
     * Records a new largest margin only when our points exceed pontosUs and the gap beats the
     * stored value. For example, 20 against 12 with maiorLideranca 5 gives a gap of 8 and stores
     * 8. A later 18 against 12 gives 6 and is ignored. Trailing or tied scores never change it.
     */
    public void addMaiorLiderancaFrom(int pontosUs) {
        if(this.getPontos() > pontosUs && this.getMaiorLideranca() < this.getPontos()-pontosUs) {
            this.setMaiorLideranca(this.getPontos()-pontosUs);
        }
    }

    /**
     * Adds weighted positive counters and subtracts weighted turnovers, fouls and the summed Tento
     * counters. For example, 10 points, 4 rebounds, 2 assists and 1 steal give 10 + 4.2 + 3.5 +
     * 1.5 = 19.2. Subtracting 2 turnovers, 3 fouls and 10 Tento, that is 1.5 + 1.95 + 3.3, leaves
     * 12.45. The result can be negative.
     */
    @Exclude
    public float getPartRating() {
        float pontos = this.getPontos();
        float rebotes = this.getRebote();
        float assis = this.getAssitencia();
        float roubo = this.getRoubo();
        float bloq = this.getBloqueio();
        // Sums all four Tento counters, including umPtTento, so each one costs 0.33 no matter
        // which shot it belongs to.
        float tentativa = this.getDoisPtTento() + this.getTresPtTento() + this.getDoisPtDunkTento() + this.getUmPtTento();

        // The double literals make the sum double precision, and the whole result is narrowed to
        // float only at the end.
        return (float) (pontos + (rebotes * 1.05) + (assis * 1.75) + (roubo * 1.5) + (bloq * 1.3) - (((float) this.getTurnOver() * 0.75) + ((float) this.getFalta() * 0.65) + (tentativa * 0.33)));
    }

    /**
     * The same positive terms as getPartRating with no deductions. With non-negative counters it
     * is therefore never below getPartRating; the example there gives 19.2 here.
     */
    @Exclude
    public float getProfilePartRating() {
        float pontos = this.getPontos();
        float rebotes = this.getRebote();
        float assis = this.getAssitencia();
        float roubo = this.getRoubo();
        float bloq = this.getBloqueio();
        return (float) (pontos*1F + (rebotes * 1.05) + (assis * 1.75) + (roubo * 1.5) + (bloq * 1.3));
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

    public int getTresPt() {
        return tresPt;
    }

    public void setTresPt(int tresPt) {
        this.tresPt = tresPt;
    }

    public int getUmPtTento() {
        return umPtTento;
    }

    public void setUmPtTento(int umPtTento) {
        this.umPtTento = umPtTento;
    }

    public int getDoisPtTento() {
        return doisPtTento;
    }

    public void setDoisPtTento(int doisPtTento) {
        this.doisPtTento = doisPtTento;
    }

    public int getDoisPtDunk() {
        return doisPtDunk;
    }

    public void setDoisPtDunk(int doisPtDunk) {
        this.doisPtDunk = doisPtDunk;
    }

    public int getDoisPtDunkTento() {
        return doisPtDunkTento;
    }

    public void setDoisPtDunkTento(int doisPtDunkTento) {
        this.doisPtDunkTento = doisPtDunkTento;
    }

    public int getTresPtTento() {
        return tresPtTento;
    }

    public void setTresPtTento(int tresPtTento) {
        this.tresPtTento = tresPtTento;
    }

    public int getAssitencia() {
        return assitencia;
    }

    public void setAssitencia(int assitencia) {
        this.assitencia = assitencia;
    }

    public String getTempoJogado() {
        return tempoJogado;
    }

    public void setTempoJogado(String tempoJogado) {
        this.tempoJogado = tempoJogado;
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

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int getMaiorLideranca() {
        return maiorLideranca;
    }

    public void setMaiorLideranca(int maiorLideranca) {
        this.maiorLideranca = maiorLideranca;
    }

    public String getTemporada() {
        return temporada;
    }

    public void setTemporada(String temporada) {
        this.temporada = temporada;
    }
}
