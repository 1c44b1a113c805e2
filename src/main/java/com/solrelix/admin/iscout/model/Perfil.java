package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Perfil  implements Serializable {

    private String telefone;
    private String peso;
    private String altura;
    private String avatar;
    /**
     * The three timestamp strings are written by insert and update in the "dd-MM-yyyy-HH:mm:ss"
     * pattern, which does not sort chronologically as plain text.
     */
    private String cadastradoEm;
    private String atualizadoEm;
    private String visualizadoEm;
    private String ultimaConquistaEm;
    private int posicao;
    private String ultimaPartida;
    private String numeroPreferido;
    /**
     * Each inner list is one group of Scout entries, and a group's position in this list is the
     * value the statistic methods store in maxStatIndex or minStatIndex.
     */
    private ArrayList<ArrayList<Scout>> scouts = new ArrayList<>();
    private ArrayList<Conquista> conquistas = new ArrayList<>();
    private String profile;
    private String nome;
    private int maxStatIndex,minStatIndex;
    private String isUltimaPartidaProfile;
    private OverAll overAllVictory,overAllAllStar,overAllRating;
    private String elegivelOverall;
    private ArrayList<AllStarVote> allStarVotes= new ArrayList<>();
    /**
     * Read by getRating, getMaxPartRating and getMinPartRating; its order defines the indexes
     * those last two store.
     */
    private ArrayList<Rating> matchRatings = new ArrayList<>();
    private String unidadeDeMedida;


    /**
     * Stamps cadastradoEm with the current device time and writes the whole bean to
     * perfil/<telefone>; telefone must be non-null first, or building the child path fails.
     */
    public void insert() {
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
        String nowDateTime = fmt.format(Calendar.getInstance().getTime());
        setCadastradoEm(nowDateTime);
        DatabaseReference users = DbConfig.getDb().child("perfil");
        // setValue replaces the entire node, so fields that are null on this object are removed
        // from the stored profile.
        users.child(getTelefone()).setValue(this);
    }

    /**
     * Same full overwrite as insert, but stamps atualizadoEm and leaves cadastradoEm as whatever
     * this object holds, so an object that was not loaded from the database first would erase the
     * stored creation time.
     */
    public void update(){
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
        String nowDateTime = fmt.format(Calendar.getInstance().getTime());
        setAtualizadoEm(nowDateTime);
        DatabaseReference users = DbConfig.getDb().child("perfil");
        users.child(getTelefone()).setValue(this);
    }

    /**
     * Builds atleta/<telefone>/<atletaId> without reading anything; the caller attaches a listener
     * or writes to the returned reference.
     */
    @Exclude
    public static DatabaseReference getUserFollowProfile(String telefone,String atletaId){
        DatabaseReference teamProfiles = DbConfig.getDb().child("atleta");
        DatabaseReference teamProfile = teamProfiles.child(telefone);
        return teamProfile.child(atletaId);
    }
    @Exclude
    public static DatabaseReference getAll(){
        return DbConfig.getDb().child("perfil");
    }

    /**
     * updateChildren touches only the "avatar" key, so the rest of perfil/<telefone> is kept,
     * unlike update().
     */
    public void updateAvatar(){
        Map<String, Object> updates  = new HashMap<String,Object>();
        updates.put("avatar",getAvatar());
        DatabaseReference users = DbConfig.getDb().child("perfil");
        users.child(getTelefone()).updateChildren(updates);
    }

    /**
     * Partial write of the editable profile fields only; timestamps and all other keys under
     * perfil/<telefone> stay as stored.
     */
    public void updateLog(){
        Map<String, Object> updates  = new HashMap<String,Object>();
        updates.put("nome",getNome());
        updates.put("peso",getPeso());
        updates.put("altura",getAltura());
        updates.put("numeroPreferido",getNumeroPreferido());
        updates.put("posicao",getPosicao());
        DatabaseReference users = DbConfig.getDb().child("perfil");
        users.child(getTelefone()).updateChildren(updates);
    }

    /**
     * Writes matchId remotely but does not change this object's ultimaPartida field, so a later
     * update() from this object would write back its old value.
     */
    public void updateUltimaPartida(String matchId){
        Map<String, Object> updates  = new HashMap<String,Object>();
        updates.put("ultimaPartida",matchId);
        DatabaseReference users = DbConfig.getDb().child("perfil");
        users.child(getTelefone()).updateChildren(updates);
    }
    /**
     * Writes this object's nome under the given id instead of getTelefone(), so it can rename a
     * profile other than the one this object holds.
     */
    public void updateNomeById(String id){
        Map<String, Object> updates  = new HashMap<String,Object>();
        updates.put("nome",getNome());
        DatabaseReference users = DbConfig.getDb().child("perfil").child(id);
        users.updateChildren(updates);
    }
    @Exclude
    public DatabaseReference getById(String id){
        DatabaseReference users = DbConfig.getDb().child("perfil");
        DatabaseReference child = users.child(id);
        return child;
    }

    /**
     * Tags every scout with a season derived from the current time and then replaces the list
     * stored at perfilScout/<telefone>/<partidaId>; the parameter hides the scouts field, which is
     * left unchanged.
     */
    public void insertMatchScouts(String partidaId,ArrayList<Scout> scouts){
        for (Scout scout:scouts) {
            // The time is read again for each scout, so a batch written exactly at a season
            // boundary could end up split across two seasons.
            String date = SeasonHelper.getNowDateTime();
            String season = SeasonHelper.getSeasonByDate(date);
            scout.setTemporada(season);
        }
        DatabaseReference perfilScout = DbConfig.getDb().child("perfilScout");
        DatabaseReference perfil = perfilScout.child(getTelefone());
        DatabaseReference partida = perfil.child(partidaId);
        // setValue on the list overwrites any scouts stored earlier for this match id rather than
        // merging with them.
        partida.setValue(scouts);
    }

    /**
     * Same season tagging and full overwrite as insertMatchScouts, under
     * perfilScoutTreino/<telefone>/<treinoId>.
     */
    public void insertDrillScouts(String treinoId,ArrayList<Scout> scouts){
        for (Scout sc:scouts) {
            String date = SeasonHelper.getNowDateTime();
            String season = SeasonHelper.getSeasonByDate(date);
            sc.setTemporada(season);
        }
        DatabaseReference perfilScout = DbConfig.getDb().child("perfilScoutTreino");
        DatabaseReference perfil = perfilScout.child(getTelefone());
        DatabaseReference treino = perfil.child(treinoId);
        treino.setValue(scouts);
    }

    /**
     * Same season tagging and full overwrite as insertMatchScouts, under
     * perfilScoutJogo/<telefone>/<jogoId>.
     */
    public void insertGameScouts(String jogoId,ArrayList<Scout> scouts){
        for (Scout scout:scouts) {
            String date = SeasonHelper.getNowDateTime();
            String season = SeasonHelper.getSeasonByDate(date);
            scout.setTemporada(season);
        }
        DatabaseReference perfilScout = DbConfig.getDb().child("perfilScoutJogo");
        DatabaseReference perfil = perfilScout.child(getTelefone());
        DatabaseReference jogo = perfil.child(jogoId);
        jogo.setValue(scouts);
    }

    /**
     * Writes this object's conquistas list, not a parameter, to
     * perfilConquista/<telefone>/<partidaId>, so setConquistas must be called before this.
     */
    public void insertMatchConquests(String partidaId){
        DatabaseReference perfilConquista = DbConfig.getDb().child("perfilConquista");
        DatabaseReference perfil = perfilConquista.child(getTelefone());
        DatabaseReference partida = perfil.child(partidaId);
        partida.setValue(getConquistas());
    }

    /**
     * Same as insertMatchConquests, under perfilConquistaJogo/<telefone>/<jogoId>.
     */
    public void insertGameConquests(String jogoId){
        DatabaseReference perfilConquista = DbConfig.getDb().child("perfilConquistaJogo");
        DatabaseReference perfil = perfilConquista.child(getTelefone());
        DatabaseReference jogo = perfil.child(jogoId);
        jogo.setValue(getConquistas());
    }

    /**
     * Deletes the entries for the same id under both perfilScout and perfilScoutJogo, using the
     * telefone argument rather than this object's field; removing a path that does not exist
     * completes without error in Firebase.
     */
    public void removeMatchScout(String telefone, String matchId){
        DatabaseReference perfilScout = DbConfig.getDb().child("perfilScout");
        DatabaseReference perfil = perfilScout.child(telefone);
        DatabaseReference partida = perfil.child(matchId);
        partida.removeValue();

        DatabaseReference perfilScoutJogo = DbConfig.getDb().child("perfilScoutJogo");
        DatabaseReference perfilJogo = perfilScoutJogo.child(telefone);
        DatabaseReference jogo = perfilJogo.child(matchId);
        jogo.removeValue();
    }

    /**
     * Mirrors removeMatchScout for conquests, deleting perfilConquista and perfilConquistaJogo
     * entries under the given telefone and matchId.
     */
    public void removeMatchConquitas(String telefone, String matchId){
        DatabaseReference perfilConquista = DbConfig.getDb().child("perfilConquista");
        DatabaseReference perfil = perfilConquista.child(telefone);
        DatabaseReference partida = perfil.child(matchId);
        partida.removeValue();

        DatabaseReference perfilConquistaJogo = DbConfig.getDb().child("perfilConquistaJogo");
        DatabaseReference perfilJogo = perfilConquistaJogo.child(telefone);
        DatabaseReference jogo = perfilJogo.child(matchId);
        jogo.removeValue();
    }

     /**
      * limitToLast uses the default key ordering, so it returns the qtd match ids with the highest
      * keys under perfilConquista/<telefone>; Firebase rejects a qtd of zero or less.
      */
     public Query getLastsConquests(int qtd){
        DatabaseReference perfilConquista = DbConfig.getDb().child("perfilConquista");
        DatabaseReference perfil = perfilConquista.child(getTelefone());
        return perfil.limitToLast(qtd);
    }

    /**
     * Returns all match scout groups for a phone number; the other static get*ById methods below
     * do the same for the game, drill and conquest roots.
     */
    @Exclude
    public static DatabaseReference getScoutsById(String telefone){
        DatabaseReference perfilScout = DbConfig.getDb().child("perfilScout");
        DatabaseReference perfil = perfilScout.child(telefone);
        return perfil;
    }

    @Exclude
    public static DatabaseReference getGameScoutsById(String telefone){
        DatabaseReference perfilScoutJogo = DbConfig.getDb().child("perfilScoutJogo");
        DatabaseReference perfil = perfilScoutJogo.child(telefone);
        return perfil;
    }

    @Exclude
    public static DatabaseReference getDrillScoutsById(String telefone){
        DatabaseReference perfilScout = DbConfig.getDb().child("perfilScoutTreino");
        DatabaseReference perfil = perfilScout.child(telefone);
        return perfil;
    }

    @Exclude
    public static DatabaseReference getConquestsById(String telefone){
        DatabaseReference perfilConquista = DbConfig.getDb().child("perfilConquista");
        DatabaseReference perfil = perfilConquista.child(telefone);
        return perfil;
    }

    @Exclude
    public static DatabaseReference getGameConquestsById(String telefone){
        DatabaseReference perfilConquistaJogo = DbConfig.getDb().child("perfilConquistaJogo");
        DatabaseReference perfil = perfilConquistaJogo.child(telefone);
        return perfil;
    }

    /**
     * Counts conquests whose tipo is exactly "victory"; comparing with the literal first means a
     * null tipo is simply not counted.
     */
    @Exclude
    public int getVitoriasCount(){
        int count=0;
        for (Conquista con:getConquistas()) {
            if ("victory".equals(con.getTipo())){
                count=count+1;
            }
        }

        return count;
    }

    /**
     * Counts every conquest that is not "victory", including "mvp" entries and entries with a null
     * tipo, so getVitoriasCount plus this always equals the list size.
     */
    @Exclude
    public int getNaoVitorias(){
        int count=0;
        for (Conquista con:getConquistas()) {
                if (!"victory".equals(con.getTipo())){
                    count=count+1;
                }
        }
        return count;
    }

    /**
     * Counts exact "mvp" matches in the same way as getVitoriasCount.
     */
    @Exclude
    public int getMvps(){
        int count=0;
        for (Conquista con:getConquistas()) {
            if ("mvp".equals(con.getTipo())){
                count=count+1;
            }
        }
        return count;
    }

    /**
     * Arithmetic mean of the matchRatings values, e.g. ratings 4.0, 5.0 and 3.0 give 12.0 / 3 =
     * 4.0.
     */
    @Exclude
    public float getRating(){
        float total = 0.0f;
        for (Rating rt:getMatchRatings()) {
            total = total + rt.getValor();
        }
        // An empty list returns athleteRatingAVGfloat instead of dividing by zero.
        return getMatchRatings().size()>0?total/getMatchRatings().size():Constants.athleteRatingAVGfloat;
    }

    /**
     * Sums getPontos over every scout in every group; with no groups it returns 0, and the int
     * total is not checked for overflow.
     */
    @Exclude
    public int getPontos(){
        int pts =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                pts  = pts+s.getPontos();
            }
        }
        return pts;
    }

    /**
     * getRebotes through getLancesLivres each repeat this double loop with a different Scout
     * counter and return 0 when scouts is empty.
     */
    @Exclude
    public int getRebotes(){
        int sum =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRebote();
            }
        }
        return sum;
    }

    @Exclude
    public int getAssistencias(){
        int sum =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getAssitencia();
            }
        }
        return sum;
    }

    @Exclude
    public int getRoubos(){
        int sum =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRoubo();
            }
        }
        return sum;
    }

    @Exclude
    public int getTresPontos(){
        int sum =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTresPt();
            }
        }
        return sum;
    }

    @Exclude
    public int getDunks(){
        int sum =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getDoisPtDunk();
            }
        }
        return sum;
    }

    @Exclude
    public int getBloqueios(){
        int sum =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getBloqueio();
            }
        }
        return sum;
    }

    @Exclude
    public int getLancesLivres(){
        int sum =0;
        for (int i = 0; i<scouts.size();i++){
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getUmPt();
            }
        }
        return sum;
    }

    /**
     * Finds the group with the highest point sum and stores its index in maxStatIndex, then lets
     * setMaxPontosStatIndex break ties. Example: sums [10, 15, 15] give val 15 and index 2 from
     * this loop, and then groups 1 and 2 go to the rating tie-break.
     */
    @Exclude
    public int getMaxPontos(){
        // Starting at 0 means a list with no groups returns 0 and leaves maxStatIndex unchanged.
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getPontos();
            }
            // With >= the last of several equal sums wins here, and a group summing to 0 still
            // sets the index.
            if (sum >= val ){
                setMaxStatIndex(i);
                val = sum;
            }
        }
        // Has to run after the loop, because it needs the final maximum to gather every group that
        // reached it.
        setMaxPontosStatIndex(val);
        return val;
    }

    /**
     * minVal is a ceiling supplied by the caller: only groups summing to it or less count, and the
     * smallest of those is returned. If none qualify, minVal comes back unchanged and minStatIndex
     * keeps its previous value.
     */
    @Exclude
    public int getMinPontos(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getPontos();
            }
            // <= lets the later of two equal sums win and lets a group equal to the ceiling
            // qualify.
            if (sum <= minVal ){
                setMinStatIndex(i);
                minVal = sum;
            }
        }
        setMinPontosStatIndex(minVal);
        return minVal;
    }

    /**
     * Same pattern as getMaxPontos applied to assists, including >= and the tie-break afterwards.
     */
    @Exclude
    public int getMaxAssistencias(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getAssitencia();
            }
            if (sum >= val ){
                setMaxStatIndex(i);
                val = sum;
            }
        }
        setMaxAssistenciasStatIndex(val);
        return val;
    }

    /**
     * Same ceiling logic as getMinPontos applied to assists.
     */
    @Exclude
    public int getMinAssistencias(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getAssitencia();
            }
            if (sum <= minVal ){
                setMinStatIndex(i);
                minVal = sum;
            }
        }
        setMinAssistenciasStatIndex(minVal);
        return minVal;
    }

    /**
     * Like getMaxPontos, but the strict > keeps the earliest of equal sums and leaves maxStatIndex
     * untouched when every group sums to 0.
     */
    @Exclude
    public int getMaxRebotes(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRebote();
            }
            if ( sum > val ){
                setMaxStatIndex(i);
                val = sum;
            }
        }
        setMaxRebotesStatIndex(val);
        return val;
    }

    /**
     * Same ceiling logic as getMinPontos applied to rebounds.
     */
    @Exclude
    public int getMinRebotes(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRebote();
            }
            if (sum <= minVal ){
                setMinStatIndex(i);
                minVal = sum;
            }
        }
        setMinRebotesStatIndex(minVal);
        return minVal;
    }

    /**
     * Uses the strict > of getMaxRebotes, summing getRoubo.
     */
    @Exclude
    public int getMaxRoubos(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRoubo();
            }
            if (sum > val ){
                setMaxStatIndex(i);
                val = sum;
            }
        }
        setMaxRoubosStatIndex(val);
        return val;
    }

    /**
     * Same ceiling logic as getMinPontos, summing getRoubo.
     */
    @Exclude
    public int getMinRoubos(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRoubo();
            }
            if (sum <= minVal ){
                setMinStatIndex(i);
                minVal = sum;
            }
        }
        setMinRoubosStatIndex(minVal);
        return minVal;
    }

    /**
     * Uses the strict > of getMaxRebotes, summing getBloqueio.
     */
    @Exclude
    public int getMaxBloqueios(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getBloqueio();
            }
            if (sum > val ){
                setMaxStatIndex(i);
                val = sum;
            }
        }
        setMaxBloqueiosStatIndex(val);
        return val;
    }

    @Exclude
    public int getMinBloqueios(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getBloqueio();
            }
            if (sum <= minVal ){
                setMinStatIndex(i);
                minVal = sum;
            }
        }
        setMinBloqueiosStatIndex(minVal);
        return minVal;
    }

    /**
     * Uses the strict > of getMaxRebotes, summing getTresPt.
     */
    @Exclude
    public int getMaxTresPontos(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTresPt();
            }
            if (sum > val ){
                setMaxStatIndex(i);
                val = sum;
            }
        }
        setMaxTresPontosStatIndex(val);
        return val;
    }

    @Exclude
    public int getMinTresPontos(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTresPt();
            }
            if (sum <= minVal ){
                setMinStatIndex(i);
                minVal = sum;
            }
        }
        setMinTresPontosStatIndex(minVal);
        return minVal;
    }

    /**
     * Uses the strict > of getMaxRebotes, summing getUmPt.
     */
    @Exclude
    public int getMaxLancesLivres(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getUmPt();
            }
            if (sum > val ){
                setMaxStatIndex(i);
                val = sum;
            }
        }
        setMaxLancesLivresStatIndex(val);
        return val;
    }

    /**
     * Same ceiling logic as getMinPontos, summing getUmPt.
     */
    @Exclude
    public int getMinLancesLivres(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getUmPt();
            }
            if (sum <= minVal ){
                setMinStatIndex(i);
                minVal = sum;
            }
        }
        setMinLancesLivresStatIndex(minVal);

        return minVal;
    }

    /**
     * Returns the highest getTurnOver sum over all groups, or 0 when there are no groups or every
     * sum is 0.
     */
    @Exclude
    public int getMaxTurnOvers(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTurnOver();
            }
            if (sum > val ){
                setMinStatIndex(i);
                val = sum;
            }
        }
        setMaxTurnOversStatIndex(val);
        return val;
    }

    /**
     * Returns the smallest getTurnOver sum that is no greater than minVal, or minVal itself when
     * no group qualifies.
     */
    @Exclude
    public int getMinTurnovers(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTurnOver();
            }
            if (sum <= minVal ){
                setMaxStatIndex(i);
                minVal = sum;
            }
        }
        setMinTurnoversStatIndex(minVal);

        return minVal;
    }

    /**
     * Returns the highest getFalta sum over all groups; with >=, a later group that equals the
     * maximum replaces an earlier one.
     */
    @Exclude
    public int getMaxFaltas(){
        int val = 0;
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getFalta();
            }
            if (sum >= val ){
                setMinStatIndex(i);
                val = sum;
            }
        }
        setMaxFaltasStatIndex(val);
        return val;
    }

    /**
     * Returns the smallest getFalta sum that is no greater than minVal, or minVal itself when no
     * group qualifies.
     */
    @Exclude
    public int getMinFaltas(int minVal){
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getFalta();
            }
            if (sum <= minVal ){
                setMaxStatIndex(i);
                minVal = sum;
            }
        }
        setMinFaltaStatIndex(minVal);
        return minVal;
    }

    /**
     * Scans matchRatings instead of the scout groups, so the index it stores refers to a position
     * in matchRatings; an empty list returns 0 and leaves the index unchanged.
     */
    @Exclude
    public float getMaxPartRating(){
        float f = 0;
        for (int i = 0; i<getMatchRatings().size();i++){
            float rate = getMatchRatings().get(i).getValor();
            if (rate >= f){
                setMaxStatIndex(i);
                f = rate;
            }
        }
        return f;
    }

    /**
     * rate works as the ceiling, just as minVal does in getMinPontos; an empty list returns rate
     * unchanged.
     */
    @Exclude
    public float getMinPartRating(float rate){
        for (int i = 0; i<getMatchRatings().size();i++){
            float nRate = getMatchRatings().get(i).getValor();
            if (nRate <= rate){
                setMinStatIndex(i);
                rate = nRate;
            }
        }
        return rate;
    }

    /**
     * Receives the maximum found by getMaxPontos, collects every group index whose point sum
     * equals it, and passes them to setMaxRatingIndex.
     */
    private void setMaxPontosStatIndex(int score){

        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();

        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getPontos();
            }
            // Compares against the exact total again, so it depends on the scouts field not
            // changing between this and getMaxPontos.
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }

        }
        //significa que ocorreu um match e que deve verificar aquele com maior rating
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);
        }
    }

    /**
     * Same collection as setMaxPontosStatIndex, but ties are resolved by setMinRatingIndex, which
     * writes minStatIndex.
     */
    private void setMinPontosStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getPontos();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1 ){
            setMinRatingIndex(minOrMaxIndexes);
        }
    }

    /**
     * The assist, rebound, steal, block, three-point and free-throw helpers below repeat this scan
     * with their own counter, each sending ties to the max or min rating tie-break that matches
     * its caller.
     */
    private void setMaxAssistenciasStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getAssitencia();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);
        }
    }

    private void setMinAssistenciasStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getAssitencia();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1 ){
            setMinRatingIndex(minOrMaxIndexes);

        }
    }

    /**
     * Because getMaxRebotes keeps the first of equal sums, a tie here is resolved by rating alone,
     * whatever index the loop stored.
     */
    private void setMaxRebotesStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRebote();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);

        }
    }

    private void setMinRebotesStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRebote();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMinRatingIndex(minOrMaxIndexes);

        }
    }

    private void setMaxRoubosStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRoubo();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);

        }
    }

    private void setMinRoubosStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getRoubo();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMinRatingIndex(minOrMaxIndexes);

        }
    }

    private void setMaxBloqueiosStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getBloqueio();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);

        }
    }

    private void setMinBloqueiosStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getBloqueio();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMinRatingIndex(minOrMaxIndexes);

        }
    }

    private void setMaxTresPontosStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTresPt();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);
        }
    }

    private void setMinTresPontosStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTresPt();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMinRatingIndex(minOrMaxIndexes);
        }
    }

    private void setMaxLancesLivresStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i < scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getUmPt();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);
        }
    }

    private void setMinLancesLivresStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getUmPt();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMinRatingIndex(minOrMaxIndexes);
        }
    }

    /**
     * Collects the groups whose getFalta sum equals score and sends ties to setMinRatingIndex.
     */
    private void setMaxFaltasStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getFalta();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMinRatingIndex(minOrMaxIndexes);
        }
    }

    /**
     * Collects the groups whose getFalta sum equals score and sends ties to setMaxRatingIndex.
     */
    private void setMinFaltaStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getFalta();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);
        }
    }

    /**
     * Collects the groups whose getTurnOver sum equals score and sends ties to setMinRatingIndex.
     */
    private void setMaxTurnOversStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTurnOver();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMinRatingIndex(minOrMaxIndexes);
        }
    }

    /**
     * Collects the groups whose getTurnOver sum equals score and sends ties to setMaxRatingIndex.
     */
    private void setMinTurnoversStatIndex(int score){
        ArrayList<Integer> minOrMaxIndexes = new ArrayList<>();
        for (int i = 0; i<scouts.size();i++){
            int sum =0;
            ArrayList<Scout> sc = scouts.get(i);
            for (Scout s:sc) {
                sum  = sum+s.getTurnOver();
            }
            if (sum == score ){
                minOrMaxIndexes.add(i);
            }
        }
        if (minOrMaxIndexes.size() > 1){
            setMaxRatingIndex(minOrMaxIndexes);
        }
    }


    /**
     * Among tied groups, picks the one whose scouts have the largest total getPartRating. Example:
     * candidates 1 and 2 with rating sums 7.5 and 8.0 set maxStatIndex to 2.
     */
    private void setMaxRatingIndex(ArrayList<Integer> indexes){
        float sum = 0.0f;
        float bFloat = 0.0f;
        for (Integer index:indexes) {
            ArrayList<Scout> sc = scouts.get(index);
            for (Scout s:sc) {
                sum = sum+s.getPartRating();
            }
            // Strict > against a start of 0 means that when every candidate sums to 0 or less,
            // nothing is written and the index chosen by the calling loop stays.
            if (sum > bFloat){
                setMaxStatIndex(index);
                bFloat = sum;
            }
            // Resets the running total so that each candidate group is summed on its own.
            sum = 0.0f;
        }

    }

    /**
     * Among tied groups, picks the one whose scouts have the smallest total getPartRating and
     * stores it in minStatIndex; with equal totals the earlier candidate is kept.
     */
    private void setMinRatingIndex(ArrayList<Integer> indexes){
        float sum = 0.0f;
        // Starts at 99999, so any candidate whose rating sum is below that wins the first
        // comparison; a candidate at or above it is never chosen.
        float minusFloat = 99999.0f;
        for (Integer index:indexes) {
            ArrayList<Scout> sc = scouts.get(index);
            for (Scout s:sc) {
                sum = sum+s.getPartRating();
            }
            if (sum < minusFloat){
                setMinStatIndex(index);
                minusFloat = sum;
            }
            sum = 0.0f;
        }

    }

    public String getPeso() {
        return peso;
    }

    @Exclude
    public String getTelefone() {
        return telefone;
    }

    public String getAltura() {
        return altura;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCadastradoEm() {
        return cadastradoEm;
    }

    public int getPosicao() {return posicao;}

    public String getNumeroPreferido() {
        return numeroPreferido;
    }

    public void setNumeroPreferido(String numeroPreferido) {
        this.numeroPreferido = numeroPreferido;
    }

    /**
     * Returns the same list held in the field, not a copy, so changes the caller makes affect
     * every statistic computed afterwards.
     */
    @Exclude
    public ArrayList<ArrayList<Scout>> getScouts() {
        return scouts;
    }

    /**
     * One list of Scout per match, kept as given.
     */
    public void setScouts(ArrayList<ArrayList<Scout>> scouts) {
        this.scouts = scouts;
    }

    @Exclude
    public ArrayList<Conquista> getConquistas() {
        return conquistas;
    }

    public void setConquistas(ArrayList<Conquista> conquistas) {
        this.conquistas = conquistas;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public void setAltura(String altura) {
        this.altura = altura;
    }

    public void setCadastradoEm(String cadastradoEm) {
        this.cadastradoEm = cadastradoEm;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAtualizadoEm() {
        return atualizadoEm;
    }

    public void setAtualizadoEm(String atualizadoEm) {
        this.atualizadoEm = atualizadoEm;
    }

    public String getVisualizadoEm() {
        return visualizadoEm;
    }

    public void setVisualizadoEm(String visualizadoEm) {
        this.visualizadoEm = visualizadoEm;
    }

    public String getUltimaConquistaEm() {
        return ultimaConquistaEm;
    }

    public void setUltimaConquistaEm(String ultimaConquistaEm) {
        this.ultimaConquistaEm = ultimaConquistaEm;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getUltimaPartida() {
        return ultimaPartida;
    }

    public void setUltimaPartida(String ultimaPartida) {
        this.ultimaPartida = ultimaPartida;
    }

    public String getIsUltimaPartidaProfile() {
        return isUltimaPartidaProfile;
    }

    public void setIsUltimaPartidaProfile(String isUltimaPartidaProfile) {
        this.isUltimaPartidaProfile = isUltimaPartidaProfile;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Valid only right after a getMax* or getMaxPartRating call, because every such call and the
     * rating tie-break overwrite it.
     */
    @Exclude
    public int getMaxStatIndex() {
        return maxStatIndex;
    }

    public void setMaxStatIndex(int maxStatIndex) {
        this.maxStatIndex = maxStatIndex;
    }
    /**
     * Valid only right after a getMin* or getMinPartRating call, for the same reason as
     * getMaxStatIndex.
     */
    @Exclude
    public int getMinStatIndex() {
        return minStatIndex;
    }

    public void setMinStatIndex(int minStatIndex) {
        this.minStatIndex = minStatIndex;
    }
    @Exclude
    public ArrayList<AllStarVote> getAllStarVotes() {
        return allStarVotes;
    }

    public void setAllStarVotes(ArrayList<AllStarVote> allStarVotes) {
        this.allStarVotes = allStarVotes;
    }

    @Exclude
    public OverAll getOverAllVictory() {
        return overAllVictory;
    }

    public void setOverAllVictory(OverAll overAllVictory) {
        this.overAllVictory = overAllVictory;
    }
    @Exclude
    public OverAll getOverAllAllStar() {
        return overAllAllStar;
    }

    public void setOverAllAllStar(OverAll overAllAllStar) {
        this.overAllAllStar = overAllAllStar;
    }
    @Exclude
    public OverAll getOverAllRating() {
        return overAllRating;
    }

    public void setOverAllRating(OverAll overAllRating) {
        this.overAllRating = overAllRating;
    }

    public String getElegivelOverall() {
        return elegivelOverall;
    }

    public void setElegivelOverall(String elegivelOverall) {
        this.elegivelOverall = elegivelOverall;
    }

    public String getUnidadeDeMedida() {
        return unidadeDeMedida;
    }

    public void setUnidadeDeMedida(String unidadeDeMedida) {
        this.unidadeDeMedida = unidadeDeMedida;
    }

    @Exclude
    public ArrayList<Rating> getMatchRatings() {
        return matchRatings;
    }

    public void setMatchRatings(ArrayList<Rating> matchRatings) {
        this.matchRatings = matchRatings;

    }
}
