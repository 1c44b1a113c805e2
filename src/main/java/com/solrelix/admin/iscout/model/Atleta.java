/*
 * Models an athlete and writes it to three trees, each keyed by the athlete's phone:
 * atleta/<user>/<phone> for athletes a user follows, participacao/<match>/<phone> for the full
 * match record with scouts, and atletaPartida/<phone>/<match> for per-athlete match flags.
 * setTelefone must therefore be called before any read or write method builds a path. Height,
 * weight, avatar and position live in an embedded Perfil, and their getters are excluded, so they
 * are not stored with the athlete. The stat getters total the counters of each Scout in the scouts
 * list.
 */
package com.solrelix.admin.iscout.model;

import android.text.TextUtils;

import com.solrelix.admin.iscout.config.DbConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Atleta {
    private String nome;
    private String telefone;
    private String cadastradoEm;
    private String equipe;
    private String emQuadra;
    private String posQuadra;
    private boolean selecionado;
    private String numero;
    private ArrayList<Scout> scouts;
    private String tipoParticipacao;
    private String isVencedor;
    private String isMvp;
    private String conquistasPessoais;
    private String digitosDuplos;
    private String hasMaxCarreira;
    private String swapped;
    private String rodizio;
    private String fake;

    /**
     * Created up front so the delegating setters work on a new athlete; setPerfil replaces it, and
     * the phone copied in by setTelefone is then lost unless it is set again.
     */
    private Perfil perfil = new Perfil();

    /**
     * Only builds the reference to this athlete's atletaPartida entry for the match; no read
     * happens here.
     */
    public DatabaseReference isAthleteParticipant(String partida_id) {
        return DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(partida_id);
    }

    public DatabaseReference getParticipationByMatchId(String partida_id) {
        return DbConfig.getDb().child("participacao").child(partida_id).child(getTelefone());
    }

    public void insertToUser(String usuario_id) {
        // Local date and time, e.g. 05-03-2021-14:07:09; it is set before setValue so that it is
        // written with the record.
        setCadastradoEm(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));
        // setValue replaces the whole node with the getter-serialized fields; excluded getters
        // such as phone, profile data and selecionado are left out.
        DbConfig.getDb().child("atleta").child(usuario_id).child(getTelefone()).setValue(this);
    }

    /**
     * Writes only the name; every other child of the followed athlete is left as it is.
     */
    public void updateToUser(String usuario_id) {
        Map<String, Object> atletaMap = new HashMap<>();
        atletaMap.put("nome", getNome());

        DbConfig.getDb().child("atleta").child(usuario_id).child(getTelefone()).updateChildren(atletaMap);
    }

    public void removeFromUserId(String usuario_id) {
        DbConfig.getDb().child("atleta").child(usuario_id).child(getTelefone()).removeValue();
    }

    /**
     * Marks the atletaPartida entry with the excluida flag and keeps it; removeMatch deletes the
     * entry instead.
     */
    public void updateRemoveMatch(String id, String excluida) {
        Map<String, Object> athleteMatch = new HashMap<>();
        athleteMatch.put("excluida", excluida);

        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).updateChildren(athleteMatch);
    }

    public void updateNameById(String usuario_id) {
        Map<String, Object> atletaMap = new HashMap<>();
        atletaMap.put("nome", getNome());

        DbConfig.getDb().child("atleta").child(usuario_id).child(getTelefone()).updateChildren(atletaMap);
    }

    public void removeMatch(String id) {
        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).removeValue();
    }

    /**
     * Overwrites the whole participacao entry, scouts included, with this object's serialized
     * state.
     */
    public void updateParticipacao(String id) {
        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).setValue(this);
    }

    public void updateNumeroParticipacao(String id) {
        Map<String, Object> atletaMap = new HashMap<>();
        atletaMap.put("numero", getNumero());

        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).updateChildren(atletaMap);
    }

    /**
     * Updates the atletaPartida entry and the participacao entry, giving each a different set of
     * fields.
     */
    public void updateTipoParticipacao(String id) {
        Map<String, Object> partMap = new HashMap<>();
        partMap.put("tipoParticipacao", getTipoParticipacao());

        // Update participation in atletaPartida
        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).updateChildren(partMap);

        // Update participation in participacao
        partMap.put("numero", getNumero());
        // The first write took only tipoParticipacao; from here on the same map gains numero, nome
        // and rodizio, which go only to participacao.
        partMap.put("nome", getNome());
        partMap.put("rodizio", getRodizio());

        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).updateChildren(partMap);
    }

    public void updateScoutsParticipacao(String id) {
        Map<String, Object> atletaMap = new HashMap<>();
        // A null list deletes the scouts child, because updateChildren treats a null value as
        // removal.
        atletaMap.put("scouts", getScouts());

        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).updateChildren(atletaMap);
    }

    /**
     * Written only to atletaPartida, unlike isMvp and conquistasPessoais, which go to both trees.
     */
    public void updateIsVencedorParticipacao(String id) {
        Map<String, Object> partMap = new HashMap<>();
        partMap.put("isVencedor", getIsVencedor());

        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).updateChildren(partMap);
    }

    public void updateDigitosDuplosParticipacao(String id) {
        Map<String, Object> partMap = new HashMap<>();
        partMap.put("digitosDuplos", getDigitosDuplos());

        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).updateChildren(partMap);
        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).updateChildren(partMap);
    }

    /**
     * Written only to participacao.
     */
    public void updateHasMaxCarreiraParticipacao(String id) {
        Map<String, Object> partMap = new HashMap<>();
        partMap.put("hasMaxCarreira", getHasMaxCarreira());

        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).updateChildren(partMap);
    }

    public void updateIsMvpParticipacao(String id) {
        Map<String, Object> partMap = new HashMap<>();
        partMap.put("isMvp", getIsMvp());

        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).updateChildren(partMap);
        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).updateChildren(partMap);
    }

    public void updateConquistasParticipacao(String id) {
        Map<String, Object> partMap = new HashMap<>();
        partMap.put("conquistasPessoais", getConquistasPessoais());

        DbConfig.getDb().child("participacao").child(id).child(getTelefone()).updateChildren(partMap);
        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).updateChildren(partMap);
    }

    /**
     * Sets all four match flags on the atletaPartida entry in one update; participacao is not
     * touched.
     */
    public void updateMatch(String id) {
        Map<String, Object> matchMap = new HashMap<>();
        matchMap.put("isVencedor", getIsVencedor());
        matchMap.put("isMvp", getIsMvp());
        matchMap.put("conquistasPessoais", getConquistasPessoais());
        matchMap.put("digitosDuplos", getDigitosDuplos());

        DbConfig.getDb().child("atletaPartida").child(getTelefone()).child(id).updateChildren(matchMap);
    }

    public DatabaseReference getParticipationsByMatchId(String partida_id) {
        return DbConfig.getDb().child("participacao").child(partida_id);
    }

    public DatabaseReference getAllFollowedByUser(String usuario_id) {
        return DbConfig.getDb().child("atleta").child(usuario_id);
    }

    /**
     * Excluded so the serializer does not take this no-argument getter as an "all" property; the
     * getters that take a match or user id are not treated as properties.
     */
    @Exclude
    public DatabaseReference getAll() {
        return DbConfig.getDb().child("atleta");
    }

    public DatabaseReference getByUser(String usuario_id, String atleta_id) {
        return DbConfig.getDb().child("atleta").child(usuario_id).child(atleta_id);
    }

    /**
     * Builds the same path as getByUser.
     */
    public DatabaseReference getFromUser(String usuario_id, String atleta_id) {
        return DbConfig.getDb().child("atleta").child(usuario_id).child(atleta_id);
    }

    /**
     * Maps posQuadra "1" to "5" to a court abbreviation, e.g. "3" gives "F"; null or any other
     * value gives "".
     */
    @Exclude
    public String getCourtPositionShortName() {
        if (getPosQuadra() != null) {
           if (getPosQuadra().equals("1")) {
               return "PG";
           } else if (getPosQuadra().equals("2")) {
               return "SG";
           } else if (getPosQuadra().equals("3")) {
               return "F";
           } else if (getPosQuadra().equals("4")) {
               return "PF";
           } else if (getPosQuadra().equals("5")) {
               return "C";
           }
        }

        return "";
    }

    /**
     * Maps profile position 0 to 3 to PG, SG, F and PF; any other value, 4 or negative included,
     * gives "C".
     */
    @Exclude
    public String getProfilePositionShortName() {
        if (!TextUtils.isEmpty(getFake()) && getFake().equals("1")) {
            perfil.setPosicao(getPosicao());
        }

        if (perfil.getPosicao() == 0) {
            return "PG";
        } else if (perfil.getPosicao() == 1) {
            return "SG";
        } else if (perfil.getPosicao() == 2) {
            return "F";
        } else if (perfil.getPosicao() == 3) {
            return "PF";
        }

        return "C";
    }

    /**
     * "1" and "10" give "adm", anything else "scout"; tipoParticipacao must not be null, since
     * equals is called on it.
     */
    @Exclude
    public String getParticipationShortName() {
        if (getTipoParticipacao().equals("1")) {
            return "adm";
        } else if (getTipoParticipacao().equals("10")) {
            return "adm";
        } else if (getTipoParticipacao().equals("2")) {
            return "scout";
        } else if (getTipoParticipacao().equals("20")) {
            return "scout";
        }

        return "scout";
    }

    /**
     * null gives 0, "A" gives 1, and any other non-null value gives 2.
     */
    @Exclude
    public int getCasterSpinIndex() {
        if (getRodizio() != null) {
            if (getRodizio().equals("A")) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Like each stat total below, it loops over getScouts(), so a null list throws and an empty
     * list gives 0.
     */
    @Exclude
    public int getPartPontos() {
        int pontos = 0;

        for (Scout scout : getScouts()) {
            pontos += scout.getPontos();
        }

        return pontos;
    }

    @Exclude
    public int getPartTresPontos() {
        int triples = 0;

        for (Scout scout : getScouts()) {
            triples += scout.getTresPt();
        }

        return triples;
    }

    @Exclude
    public int getPartTresPontosErrados() {
        int wrongTriples = 0;

        for (Scout scout : getScouts()) {
            wrongTriples += scout.getTresPtTento();
        }

        return wrongTriples;
    }

    @Exclude
    public int getPartLancesLivres() {
        int lancesLivres = 0;

        for (Scout scout : getScouts()) {
            lancesLivres += scout.getUmPt();
        }

        return lancesLivres;
    }

    @Exclude
    public int getPartLancesLivresErrados() {
        int lancesLivresErrados = 0;

        for (Scout scout : getScouts()) {
            lancesLivresErrados += scout.getUmPtTento();
        }

        return lancesLivresErrados;
    }


    /**
     * Made field goals: dunks, two-pointers and three-pointers, with free throws left out; 2
     * dunks, 3 twos and 1 three give 6.
     */
    @Exclude
    public int getPartAcertos() {
        int doubles = 0;

        for (Scout scout : getScouts()) {
            doubles += scout.getDoisPtDunk() + scout.getDoisPt() + scout.getTresPt();
        }

        return doubles;
    }

    /**
     * Missed field goals over the same three kinds, so it pairs with getPartAcertos in the
     * field-goal ratio.
     */
    @Exclude
    public int getPartErros() {
        int wrongDoubles = 0;

        for (Scout scout : getScouts()) {
            wrongDoubles += scout.getDoisPtDunkTento() + scout.getDoisPtTento() + scout.getTresPtTento();
        }

        return wrongDoubles;
    }

    @Exclude
    public float getPartFieldGoals() {
        // Made over attempts, so 6 made and 4 missed give 0.6; NaN when both are 0.
        return (float) this.getPartAcertos() / (this.getPartErros() + this.getPartAcertos());
    }

    @Exclude
    public int getPartRebotes() {
        int rebotes = 0;

        for (Scout scout : getScouts()) {
            rebotes += scout.getRebote();
        }

        return rebotes;
    }

    @Exclude
    public int getPartAssistencias() {
        int assistencias = 0;

        for (Scout scout : getScouts()) {
            assistencias += scout.getAssitencia();
        }

        return assistencias;
    }

    @Exclude
    public int getPartRoubos() {
        int roubos = 0;

        for (Scout scout : getScouts()) {
            roubos += scout.getRoubo();
        }

        return roubos;
    }

    @Exclude
    public int getPartBloqueios() {
        int bloqueios = 0;

        for (Scout scout : getScouts()) {
            bloqueios += scout.getBloqueio();
        }

        return bloqueios;
    }

    @Exclude
    public int getPartTurnOvers() {
        int turnovers = 0;

        for (Scout scout : getScouts()) {
            turnovers += scout.getTurnOver();
        }

        return turnovers;
    }

    @Exclude
    public int getPartFouls() {
        int fouls = 0;

        for (Scout scout : getScouts()) {
            fouls += scout.getFalta();
        }

        return fouls;
    }

    /**
     * Sum of each scout's match rating; getProfileRating below sums the profile rating of each
     * scout instead.
     */
    @Exclude
    public float getPartRating() {
        float rating = 0;

        for (Scout scout : getScouts()) {
            rating += scout.getPartRating();
        }

        return rating;
    }

    @Exclude
    public float getProfileRating() {
        float rating = 0;

        for (Scout scout : getScouts()) {
            rating += scout.getProfilePartRating();
        }

        return rating;
    }

    public String getNome() { return nome; }

    /**
     * Excluded because the phone is the node key in every tree.
     */
    @Exclude
    public String getTelefone() { return telefone; }

    /**
     * Profile getters read the embedded Perfil and are excluded, so profile data is not written
     * into athlete records.
     */
    @Exclude
    public String getAltura() { return perfil.getAltura(); }

    @Exclude
    public String getPeso() { return perfil.getPeso(); }

    @Exclude
    public String getAvatar() { return perfil.getAvatar(); }

    public String getCadastradoEm() { return cadastradoEm; }

    /**
     * Excluded too; setPosicao writes the value to the Perfil, not to this object.
     */
    @Exclude
    public int getPosicao() { return perfil.getPosicao(); }

    public String getEquipe() { return equipe; }

    public String getPosQuadra() { return posQuadra; }

    public String getNumero() { return numero; }

    /**
     * Excluded, so it is never written to the database.
     */
    @Exclude
    public boolean isSelecionado() { return selecionado; }

    public ArrayList<Scout> getScouts() { return scouts; }

    public String getTipoParticipacao() { return tipoParticipacao; }

    public String getIsVencedor() {
        return isVencedor;
    }

    public void setIsVencedor(String isVencedor) {
        this.isVencedor = isVencedor;
    }

    public String getIsMvp() {
        return isMvp;
    }

    public void setIsMvp(String isMvp) {
        this.isMvp = isMvp;
    }

    @Exclude
    public Perfil getPerfil() {
        return this.perfil;
    }

    public void setTipoParticipacao(String tipo) {
        this.tipoParticipacao = tipo;
    }

    public void setScouts(ArrayList<Scout> scouts) {
        this.scouts = scouts;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    public void setPosQuadra(String posQuadra) {
        this.posQuadra = posQuadra;
    }

    public void setEquipe(String equipe) {
        this.equipe = equipe;
    }

    public String getEmQuadra() {
        return emQuadra;
    }

    public void setEmQuadra(String emQuadra) {
        this.emQuadra = emQuadra;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setPosicao(int posicao) {
        perfil.setPosicao(posicao);
    }

    public void setPerfil(Perfil perfil) {
        this.perfil = perfil;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Stored both here and in the Perfil, so the two keep the same phone until setPerfil replaces
     * the profile.
     */
    public void setTelefone(String telefone) {
        perfil.setTelefone(telefone);
        this.telefone = telefone;
    }

    public void setAvatar(String avatar) {
        perfil.setAvatar(avatar);
    }

    public void setPeso(String peso) {
        perfil.setPeso(peso);
    }

    public void setAltura(String altura) {
        perfil.setAltura(altura);
    }

    public void setCadastradoEm(String cadastradoEm) {
        this.cadastradoEm = cadastradoEm;
    }

    public String getConquistasPessoais() {
        return conquistasPessoais;
    }

    public void setConquistasPessoais(String conquistasPessoais) {
        this.conquistasPessoais = conquistasPessoais;
    }

    public String getSwapped() {
        return swapped;
    }

    public void setSwapped(String swapped) {
        this.swapped = swapped;
    }

    public String getDigitosDuplos() {
        return digitosDuplos;
    }

    public void setDigitosDuplos(String digitosDuplos) {
        this.digitosDuplos = digitosDuplos;
    }

    public String getHasMaxCarreira() {
        return hasMaxCarreira;
    }

    public void setHasMaxCarreira(String hasMaxCarreira) {
        this.hasMaxCarreira = hasMaxCarreira;
    }

    public String getRodizio() {
        return rodizio;
    }

    public void setRodizio(String rodizio) {
        this.rodizio = rodizio;
    }

    public String getFake() {
        return fake;
    }

    public void setFake(String fake) {
        this.fake = fake;
    }
}
