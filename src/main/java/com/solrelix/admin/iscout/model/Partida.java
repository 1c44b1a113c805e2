/*
 * Models a match and keeps it in a realtime database: the match itself goes under partida/{id},
 * each athlete's entry goes under participacao/{id}/{phone}, and a link per athlete goes under
 * atletaPartida/{phone}/{id}. insert saves the match and then calls addParticipation for every
 * athlete of teamA and teamB. Those calls set the shared criadorIsAtleta flag, so a spectator
 * entry for the creator is added only when no athlete's phone matched criadorId. The update
 * methods either rewrite the whole node or change only named keys, and the query methods filter
 * participations by stored string values. The many @Exclude getters sum each team's scout list on
 * the client and are never stored.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Partida {

    private String id;
    private String profile;
    private String nome;
    /**
     * Floor name. The spinner mappings below recognise only floor2, and any other value maps to
     * spinner index 1.
     */
    private String piso;
    private String avatar;
    private String local;
    private String modalidade;
    private String digitosDuplos;
    /**
     * Timestamps are kept as text built with the pattern dd-MM-yyyy-HH:mm:ss, that is
     * day-month-year followed by hours, minutes and seconds.
     */
    private String cadastradaEm;
    private String atualizadaEm;
    private String visualizadaEm;
    private String finalizadaEm;
    private String ocorridaEm;
    private String nomeEquipeA;
    private String nomeEquipeB;
    private String equipeAId;
    private String equipeBId;
    private String titularesCount;
    private String maxParticipantesCount;
    private String conquistasPessoais;
    private String tipoRodizio;

    private String ratingEquipeA;
    private String ratingEquipeB;

    private String corEquipeA;
    private String corEquipeB;
    private String periodoAtual;
    /**
     * Flag kept as text. updateFinalizada writes "1" here.
     */
    private String finalizada;
    private String excluida;
    private String mvpId;
    private String isMvp;
    private String isVencedor;
    /**
     * Participation code as text. insert and addParticipation use "10" for the creator playing,
     * "1" for the creator as spectator and "0" for the other athletes.
     */
    private String tipoParticipacao;
    private String temporada;

    /**
     * addParticipation compares this with each athlete's telefone. It must use the same form as
     * that phone for the creator to be recognised, and it also keys the creator's spectator
     * entries.
     */
    private String criadorId;
    private String proxRodizio;

    private String linhas;

    /**
     * addParticipation creates one Scout per element, so this list must be non-null before insert
     * or addParticipation runs.
     */
    private ArrayList<Periodo> periodos;
    /**
     * Summed by the team getters below, which throw if the list is null.
     */
    private ArrayList<Scout> scoutEquipeA;
    private ArrayList<Scout> scoutEquipeB;

    private ArrayList<Atleta> teamA;
    private ArrayList<Atleta> teamB;
    /**
     * insert resets this, and addParticipation sets it to true when an athlete is the creator.
     * insert reads it only after both team loops, so the loops must run before the spectator
     * check.
     */
    private boolean criadorIsAtleta;

    /**
     * Requires id, criadorId, periodos, teamA and teamB to be set. It stamps three timestamps with
     * one shared time, writes the whole match, registers every athlete, and adds a spectator
     * participation for the creator when no athlete is the creator.
     */
    public void insert(){
        // Inicializa scouts das equipes
        Scout s = new Scout();
        // Both team scout lists are set to this one list holding a single new Scout, so the stored
        // match starts with one scout entry per team.
        ArrayList<Scout> scouts = new ArrayList<>();
        scouts.add(s);

        // Formatting the time once and copying it keeps cadastradaEm, ocorridaEm and atualizadaEm
        // equal. addParticipation later copies atualizadaEm as each athlete's visualizadaEm.
        setCadastradaEm(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));
        setOcorridaEm(getCadastradaEm());
        setAtualizadaEm(getCadastradaEm());
        setScoutEquipeA(scouts);
        setScoutEquipeB(scouts);

        // Cria a partida
        DbConfig.getDb()
                .child("partida")
                .child(getId())
                .setValue(this);

        // The reset is needed because addParticipation only ever sets this flag to true. A value
        // left over from an earlier call would skip the creator's spectator entry.
        criadorIsAtleta = false;

        // Cadastro dos atletas do Time A
        for (Atleta atl: getTeamA()) {
            // Equipe A
            atl.setTipoParticipacao("0");
            // addParticipation overwrites the code just set: it becomes "10" when the phone
            // matches criadorId and "0" otherwise.
            addParticipation(atl);
        }

        // Cadastro dos atletas do Time B
        for (Atleta atl: getTeamB()) {
            // Equipe B
            atl.setTipoParticipacao("0");
            addParticipation(atl);
        }

        // Criador não está como atleta
        if (!criadorIsAtleta){
            // This separate Partida is used only as the value of the creator's atletaPartida link.
            // It carries the view time, type, creator and season, not the match data.
            Partida p = new Partida();
            p.setCriadorIsAtleta(false);
            p.setVisualizadaEm(getCadastradaEm());
            p.setTipoParticipacao("1");
            p.setCriadorId(getCriadorId());
            p.setTemporada(getTemporada());

            // Atualiza a participação para espectador
            Map<String, Object> atl = new HashMap<>();
            // updateChildren changes only these two keys under participacao/{id}/{creator}, so any
            // other fields stored there stay as they are.
            atl.put("tipoParticipacao", "1");
            atl.put("cadastradaEm", new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));

            DbConfig.getDb()
                    .child("participacao")
                    .child(getId())
                    .child(getCriadorId())
                    .updateChildren(atl);

            // Registra a participação do criador como espectador
            DbConfig.getDb()
                    .child("atletaPartida")
                    .child(getCriadorId())
                    .child(getId())
                    .setValue(p);
        }
    }

    @Exclude
    public static DatabaseReference getAll(){
        return DbConfig.getDb()
                .child("partida");
    }

    /**
     * setValue replaces the entire node with this object's properties, so any stored field this
     * instance does not hold is lost. The single-key update methods below change one value and
     * leave the rest of the node alone.
     */
    public void update(){
        setAtualizadaEm(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));

        DbConfig.getDb()
                .child("partida")
                .child(getId())
                .setValue(this);
    }

    /**
     * Apaga a partida corrente e suas participações
     */
    public void remove(){
        // Remove do nó de partidas
        DbConfig.getDb()
                .child("partida")
                .child(getId())
                .removeValue();

        // Remove do nó de participações
        DbConfig.getDb()
                .child("participacao")
                .child(getId())
                .removeValue();

        // Remove a imagem associada no Storage
        DbConfig.getStorageReference()
                .child("avatars")
                .child(getId() + ".png")
                .delete();

        // Remove a imagem associada no Storage
        DbConfig.getStorageReference()
                .child("profile")
                .child(getId() + ".jpg")
                .delete();

    }

    /**
     * Stamps the local visualizadaEm and writes only that leaf under atletaPartida/{userId}/{id}.
     * The other fields of the link are kept.
     */
    public void updateVisualizacaoByUserId(String userId){
        setVisualizadaEm(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));

        DbConfig.getDb()
                .child("atletaPartida")
                .child(userId)
                .child(getId())
                .child("visualizadaEm")
                .setValue(getVisualizadaEm());
    }

    /**
     * Writes this object's titularesCount to the match named by partidaId, which may differ from
     * this object's own id.
     */
    public void updateTitularesCountById(String partidaId){
        Map<String,Object> part = new HashMap<>();
        part.put("titularesCount", getTitularesCount());

        DbConfig.getDb()
                .child("partida")
                .child(partidaId)
                .updateChildren(part);
    }

    /**
     * Changes only the proxRodizio key of this match.
     */
    public void updateProxRodizio(){
        Map<String,Object> part = new HashMap<>();
        part.put("proxRodizio", getProxRodizio());

        DbConfig.getDb()
                .child("partida")
                .child(getId())
                .updateChildren(part);
    }

    /**
     * Writes this object's finalizadaEm to the match named by partidaId. The updateFinalizada
     * method below instead stamps the current time.
     */
    public void updateFinalizadaEmById(String partidaId){
        Map<String,Object> part = new HashMap<>();
        part.put("finalizadaEm", getFinalizadaEm());

        DbConfig.getDb()
                .child("partida")
                .child(partidaId)
                .updateChildren(part);
    }

    /**
     * Static, so no loaded match is needed. Both team ratings go in one updateChildren call, so
     * the two keys change together.
     */
    public static void updateTeamsRating(String partidaId, String ratingA, String ratingB){
        Map<String,Object> part = new HashMap<>();
        part.put("ratingEquipeA", ratingA);
        part.put("ratingEquipeB", ratingB);

        DbConfig.getDb()
                .child("partida")
                .child(partidaId)
                .updateChildren(part);
    }

    /**
     * Uses the current time rather than the finalizadaEm field and marks finalizada as "1". This
     * object's own fields are left unchanged.
     */
    public void updateFinalizada(String partidaId){

        Map<String,Object> part = new HashMap<>();
        String date = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime());
        part.put("finalizadaEm", date);
        part.put("finalizada", "1");

        DbConfig.getDb()
                .child("partida")
                .child(partidaId)
                .updateChildren(part);
    }

    /**
     * Writes whatever excluida currently holds, so set it first. The node itself is kept, unlike
     * with remove.
     */
    public void updateExcluidaById(){
        Map<String,Object> p = new HashMap<>();
        p.put("excluida", getExcluida());

        DbConfig.getDb()
                .child("partida")
                .child(getId())
                .updateChildren(p);
    }

    /**
     * Reference to every participation stored under the given match id.
     */
    public DatabaseReference getParticipationsById(String id){
        return DbConfig.getDb()
                .child("participacao")
                .child(id);
    }

    /**
     * equalTo compares against the string "1", so emQuadra must be stored as text for entries to
     * match.
     */
    public Query getOnCourtAthletesById(String partidaId) {
        return DbConfig.getDb()
                .child("participacao")
                .child(partidaId)
                .orderByChild("emQuadra")
                .equalTo("1");
    }

    /**
     * Same filter as getOnCourtAthletesById, for the string "0".
     */
    public Query getOffCourtAthletesById(String partidaId) {
        return DbConfig.getDb()
                .child("participacao")
                .child(partidaId)
                .orderByChild("emQuadra")
                .equalTo("0");
    }

    /**
     * Filters the match's participations whose equipe child equals equipeId.
     */
    public Query getTeamParticipationsById(String partidaId, String equipeId) {
        return DbConfig.getDb()
                .child("participacao")
                .child(partidaId)
                .orderByChild("equipe")
                .equalTo(equipeId);
    }

    /**
     * Reference to every match link of one user, keyed by match id.
     */
    public DatabaseReference getByUserId(String userId){
        return DbConfig.getDb().child("atletaPartida")
                .child(userId);
    }

    public DatabaseReference getById(String id){
        return DbConfig.getDb().child("partida").child(id);
    }

    /**
     * Requires periodos, id and the athlete's phone to be non-null. It writes the athlete under
     * participacao/{id}/{phone} and a link Partida under atletaPartida/{phone}/{id}, then sends an
     * invite to everyone except the creator.
     */
    public void addParticipation(Atleta atl) {

        Partida p = new Partida();
        ArrayList<Scout> scs = new ArrayList<>();

        p.setVisualizadaEm(getAtualizadaEm());
        // The link copies the athlete's incoming type before the branch below runs. Only the
        // creator's link is then changed to "10".
        p.setTipoParticipacao(atl.getTipoParticipacao());
        p.setCriadorId(getCriadorId());
        p.setTemporada(getTemporada());
        // Records when the athlete was added, using SeasonHelper's current date-time.
        atl.setCadastradoEm(SeasonHelper.getNowDateTime());

        // Verifica se o atleta é o criador da partida
        if (atl.getTelefone().equals(getCriadorId())) {

            atl.setTipoParticipacao("10");
            p.setTipoParticipacao("10");
            criadorIsAtleta = true;

        } else {
            atl.setTipoParticipacao("0");
        }

        // Adiciona um scout individual por período
        for (int i = 0; i < getPeriodos().size(); i++) {
            scs.add(new Scout());
        }
        atl.setScouts(scs);

        // Cadastra a participação
        DbConfig.getDb()
                .child("participacao")
                .child(getId())
                .child(atl.getTelefone())
                .setValue(atl);

        // Relaciona o atleta com a partida
        DbConfig.getDb()
                .child("atletaPartida")
                .child(atl.getTelefone())
                .child(getId())
                .setValue(p);

        // Não envia se for a participação do criador
        if (!atl.getTelefone().equals(getCriadorId())){

            // Envia mensagem de convite
            Notificacao notificacao = new Notificacao();
            // The notification carries the match id and name and is addressed by the athlete's
            // phone, so nome should be set before athletes are added.
            notificacao.setTipo(Constants.notTypeAddedInMatch);
            notificacao.setPartidaId(getId());
            notificacao.setPartidaName(getNome());
            notificacao.insert(atl.getTelefone());

        }

    }

    /**
     * Removes both sides of the athlete link for this match. The match node itself is kept.
     */
    public void remParticipantionByPhone(String telefone) {
        DbConfig.getDb()
                .child("atletaPartida")
                .child(telefone)
                .child(getId())
                .removeValue();

        DbConfig.getDb()
                .child("participacao")
                .child(getId())
                .child(telefone)
                .removeValue();
    }

    /**
     * Splits on '+', escaped because split takes a regular expression. With three or more parts it
     * returns the second, otherwise the first: "x+y+z" gives "y", "x+y" gives "x", and a value
     * with no '+' is returned whole.
     */
    public static String getDateById(String pId) {
        String[] parts = pId.split("\\+");
        if (parts.length > 2) {
            return parts[1];
        }

        return parts[0];
    }

    @Exclude
    public float getEquipeAPartRating() {
        float ratingA = 0;
        for (Scout scout: getScoutEquipeA()) {
            ratingA = ratingA + scout.getPartRating();
        }

        return ratingA;
    }

    @Exclude
    public int getPontosEquipeA(){
        int somaPontos = 0;
        for (Scout scout: getScoutEquipeA()) {
            somaPontos += scout.getPontos();
        }

        return somaPontos;
    }

    @Exclude
    public int getAssistenciasEquipeA(){
        int assistencias = 0;
        for (Scout scout: getScoutEquipeA()) {
            assistencias += scout.getAssitencia();
        }

        return assistencias;
    }

    @Exclude
    public int getRebotesEquipeA(){
        int rebotes = 0;
        for (Scout scout: getScoutEquipeA()) {
            rebotes += scout.getRebote();
        }

        return rebotes;
    }

    @Exclude
    public int getRoubosEquipeA(){
        int roubos = 0;
        for (Scout scout: getScoutEquipeA()) {
            roubos += scout.getRoubo();
        }

        return roubos;
    }

    @Exclude
    public int getBloqueiosEquipeA(){
        int bloqueios = 0;
        for (Scout scout: getScoutEquipeA()) {
            bloqueios += scout.getBloqueio();
        }

        return bloqueios;
    }

    @Exclude
    public int getTurnOversEquipeA(){
        int turnOvers = 0;
        for (Scout scout: getScoutEquipeA()) {
            turnOvers += scout.getTurnOver();
        }

        return turnOvers;
    }

    @Exclude
    public int getMaiorLiderancaEquipeA(){
        int mLideranca = 0;
        for (Scout scout: getScoutEquipeA()) {
            mLideranca += scout.getMaiorLideranca();
        }

        return mLideranca;
    }

    @Exclude
    public int getFaltasEquipeA(){
        int somaFaltas = 0;
        for (Scout scout: getScoutEquipeA()) {
            somaFaltas += scout.getFalta();
        }

        return somaFaltas;
    }

    @Exclude
    public int getTemposEquipeA(){
        int somaTempos = 0;
        for (Scout scout: getScoutEquipeA()) {
            somaTempos += scout.getTempo();
        }

        return somaTempos;
    }

    /**
     * Field goals made count two-pointers, dunks and three-pointers but not free throws (umPt).
     */
    @Exclude
    public int getArremessosEquipeA(){
        // For example, one scout with doisPt 3, doisPtDunk 1 and tresPt 2 adds 6 to this sum.
        int somaArremessos = 0;
        for (Scout scout: getScoutEquipeA()) {
            somaArremessos += scout.getDoisPt() + scout.getDoisPtDunk() + scout.getTresPt();
        }

        return somaArremessos;
    }

    @Exclude
    public int getDoisPontosEquipeA(){
        int somaDoisPontos = 0;
        for (Scout scout: getScoutEquipeA()) {
            somaDoisPontos += scout.getDoisPt();
        }

        return somaDoisPontos;
    }

    @Exclude
    public int getLancesLivresEquipeA(){
        int somaLancesLivres = 0;
        for (Scout scout: getScoutEquipeA()) {
            somaLancesLivres += scout.getUmPt();
        }

        return somaLancesLivres;
    }

    @Exclude
    public int getTresPontosEquipeA(){
        int somaTresPontos = 0;
        for (Scout scout: getScoutEquipeA()) {
            somaTresPontos += scout.getTresPt();
        }

        return somaTresPontos;
    }

    @Exclude
    public int getPontosEquipeB(){
        int somaPontos = 0;
        for (Scout scout: getScoutEquipeB()) {
            somaPontos += scout.getPontos();
        }

        return somaPontos;
    }

    @Exclude
    public int getFaltasEquipeB(){
        int somaFaltas = 0;
        for (Scout scout: getScoutEquipeB()) {
            somaFaltas += scout.getFalta();
        }

        return somaFaltas;
    }

    @Exclude
    public int getTemposEquipeB(){
        int somaTempos = 0;
        for (Scout scout: getScoutEquipeB()) {
            somaTempos += scout.getTempo();
        }

        return somaTempos;
    }

    @Exclude
    public int getAssistenciasEquipeB(){
        int assistencias = 0;
        for (Scout scout: getScoutEquipeB()) {
            assistencias += scout.getAssitencia();
        }

        return assistencias;
    }

    @Exclude
    public int getRebotesEquipeB(){
        int rebotes = 0;
        for (Scout scout: getScoutEquipeB()) {
            rebotes += scout.getRebote();
        }

        return rebotes;
    }

    @Exclude
    public int getRoubosEquipeB(){
        int roubos = 0;
        for (Scout scout: getScoutEquipeB()) {
            roubos += scout.getRoubo();
        }

        return roubos;
    }

    @Exclude
    public int getBloqueiosEquipeB(){
        int bloqueios = 0;
        for (Scout scout: getScoutEquipeB()) {
            bloqueios += scout.getBloqueio();
        }

        return bloqueios;
    }

    @Exclude
    public int getTurnOversEquipeB(){
        int turnOvers = 0;
        for (Scout scout: getScoutEquipeB()) {
            turnOvers += scout.getTurnOver();
        }

        return turnOvers;
    }

    @Exclude
    public int getMaiorLiderancaEquipeB(){
        int mLideranca = 0;
        for (Scout scout: getScoutEquipeB()) {
            mLideranca += scout.getMaiorLideranca();
        }

        return mLideranca;
    }

    @Exclude
    public int getArremessosEquipeB(){
        int somaArremessos = 0;
        for (Scout scout: getScoutEquipeB()) {
            somaArremessos += scout.getDoisPt() + scout.getDoisPtDunk() + scout.getTresPt();
        }

        return somaArremessos;
    }

    @Exclude
    public int getDoisPontosEquipeB(){
        int somaDoisPontos = 0;
        for (Scout scout: getScoutEquipeB()) {
            somaDoisPontos += scout.getDoisPt();
        }

        return somaDoisPontos;
    }

    @Exclude
    public int getLancesLivresEquipeB(){
        int somaLancesLivres = 0;
        for (Scout scout: getScoutEquipeB()) {
            somaLancesLivres += scout.getUmPt();
        }

        return somaLancesLivres;
    }

    @Exclude
    public int getTresPontosEquipeB(){
        int somaTresPontos = 0;
        for (Scout scout: getScoutEquipeB()) {
            somaTresPontos += scout.getTresPt();
        }

        return somaTresPontos;
    }

    @Exclude
    public float getEquipeBPartRating() {
        float ratingB = 0;
        for (Scout scout: getScoutEquipeB()) {
            ratingB = ratingB + scout.getPartRating();
        }

        return ratingB;
    }

    @Exclude
    public String getFloorBySpinIndex(int index) {
        String floor = "";

        if (index == 0) {
            floor = "floor2";
        }

        return floor;
    }

    @Exclude
    public int getFloorSpinIndex() {
        int index = 1;

        if (getPiso().equals("floor2")) {
            index = 0;
        }

        return index;
    }

    public String getLocal() {
        return local;
    }

    public String getNome() {
        return nome;
    }

    public String getCriadorId() {
        return criadorId;
    }

    public String getNomeEquipeA() {
        return nomeEquipeA;
    }

    public String getNomeEquipeB() {
        return nomeEquipeB;
    }

    public String getCadastradaEm() {
        return cadastradaEm;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCorEquipeA() {
        return corEquipeA;
    }

    public String getCorEquipeB() {
        return corEquipeB;
    }

    /**
     * Excluded from the stored properties, so the id exists in the database only as the node key.
     */
    @Exclude
    public String getId() {
        return id;
    }

    @Exclude public ArrayList<Atleta> getTeamA() {
        return teamA;
    }

    @Exclude public ArrayList<Atleta> getTeamB() {
        return teamB;
    }

    public String getTitularesCount() {
        return titularesCount;
    }

    public String getAtualizadaEm() {
        return atualizadaEm;
    }

    public String getFinalizadaEm() {
        return finalizadaEm;
    }

    public String getVisualizadaEm() {
        return visualizadaEm;
    }

    public ArrayList<Periodo> getPeriodos() {
        return periodos;
    }

    public String getPeriodoAtual() {
        return periodoAtual;
    }

    /**
     * Excluded, so this in-memory flag never reaches the stored match or its link entries.
     */
    @Exclude public boolean isCriadorIsAtleta() {
        return criadorIsAtleta;
    }

    public ArrayList<Scout> getScoutEquipeA() {
        return scoutEquipeA;
    }

    public String getPiso() {
        return piso;
    }

    public String getOcorridaEm() {
        return ocorridaEm;
    }

    public void setOcorridaEm(String ocorridaEm) {
        this.ocorridaEm = ocorridaEm;
    }

    public void setPiso(String piso) {
        this.piso = piso;
    }

    public String getTipoParticipacao() {
        return tipoParticipacao;
    }

    public void setTipoParticipacao(String tipoParticipacao) {
        this.tipoParticipacao = tipoParticipacao;
    }

    public String getLinhas() {
        return linhas;
    }

    public String getIsMvp() {
        return isMvp;
    }

    public void setIsMvp(String isMvp) {
        this.isMvp = isMvp;
    }

    public String getIsVencedor() {
        return isVencedor;
    }

    public void setIsVencedor(String isVencedor) {
        this.isVencedor = isVencedor;
    }

    public String getMvpId() {
        return mvpId;
    }

    public void setMvpId(String mvpId) {
        this.mvpId = mvpId;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setLinhas(String linhas) {
        this.linhas = linhas;
    }

    public void setScoutEquipeA(ArrayList<Scout> scoutEquipeA) {
        this.scoutEquipeA = scoutEquipeA;
    }

    public ArrayList<Scout> getScoutEquipeB() {
        return scoutEquipeB;
    }

    public void setScoutEquipeB(ArrayList<Scout> scoutEquipeB) {
        this.scoutEquipeB = scoutEquipeB;
    }

    public void setCriadorIsAtleta(boolean criadorIsAtleta) {
        this.criadorIsAtleta = criadorIsAtleta;
    }

    public void setPeriodoAtual(String periodoAtual) {
        this.periodoAtual = periodoAtual;
    }

    public void setPeriodos(ArrayList<Periodo> periodos) {
        this.periodos = periodos;
    }

    public void setVisualizadaEm(String visualizadaEm) {
        this.visualizadaEm = visualizadaEm;
    }

    public void setFinalizadaEm(String finalizadaEm) {
        this.finalizadaEm = finalizadaEm;
    }

    public void setAtualizadaEm(String atualizadaEm) {
        this.atualizadaEm = atualizadaEm;
    }

    public void setTitularesCount(String titularesCount) {
        this.titularesCount = titularesCount;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTeamA(ArrayList<Atleta> teamA) {
        this.teamA = teamA;
    }

    public void setTeamB(ArrayList<Atleta> teamB) {
        this.teamB = teamB;
    }

    public void setCadastradaEm(String cadastradaEm) {
        this.cadastradaEm = cadastradaEm;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setCriadorId(String criadorId) {
        this.criadorId = criadorId;
    }

    public void setNomeEquipeA(String nomeEquipeA) {
        this.nomeEquipeA = nomeEquipeA;
    }

    public void setNomeEquipeB(String nomeEquipeB) {
        this.nomeEquipeB = nomeEquipeB;
    }

    public void setCorEquipeA(String corEquipeA) {
        this.corEquipeA = corEquipeA;
    }

    public void setCorEquipeB(String corEquipeB) {
        this.corEquipeB = corEquipeB;
    }

    public String getDigitosDuplos() {
        return digitosDuplos;
    }

    public void setDigitosDuplos(String digitosDuplos) {
        this.digitosDuplos = digitosDuplos;
    }

    public String getConquistasPessoais() {
        return conquistasPessoais;
    }

    public void setConquistasPessoais(String conquistasPessoais) {
        this.conquistasPessoais = conquistasPessoais;
    }

    public String getModalidade() {
        return modalidade;
    }

    public void setModalidade(String modalidade) {
        this.modalidade = modalidade;
    }

    public String getMaxParticipantesCount() {
        return maxParticipantesCount;
    }

    public void setMaxParticipantesCount(String maxParticipantesCount) {
        this.maxParticipantesCount = maxParticipantesCount;
    }

    public String getFinalizada() {
        return finalizada;
    }

    public void setFinalizada(String finalizada) {
        this.finalizada = finalizada;
    }

    public String getExcluida() {
        return excluida;
    }

    public void setExcluida(String excluida) {
        this.excluida = excluida;
    }

    public String getRatingEquipeA() {
        return ratingEquipeA;
    }

    public void setRatingEquipeA(String ratingEquipeA) {
        this.ratingEquipeA = ratingEquipeA;
    }

    public String getRatingEquipeB() {
        return ratingEquipeB;
    }

    public void setRatingEquipeB(String ratingEquipeB) {
        this.ratingEquipeB = ratingEquipeB;
    }

    public String getTipoRodizio() {
        return tipoRodizio;
    }

    public void setTipoRodizio(String tipoRodizio) {
        this.tipoRodizio = tipoRodizio;
    }

    public String getProxRodizio() {
        return proxRodizio;
    }

    public void setProxRodizio(String proxRodizio) {
        this.proxRodizio = proxRodizio;
    }

    /**
     * insert and addParticipation copy this into every atletaPartida link.
     */
    public String getTemporada() {
        return temporada;
    }

    public void setTemporada(String temporada) {
        this.temporada = temporada;
    }

    public String getEquipeAId() {
        return equipeAId;
    }

    public void setEquipeAId(String equipeAId) {
        this.equipeAId = equipeAId;
    }

    public String getEquipeBId() {
        return equipeBId;
    }

    public void setEquipeBId(String equipeBId) {
        this.equipeBId = equipeBId;
    }
}
