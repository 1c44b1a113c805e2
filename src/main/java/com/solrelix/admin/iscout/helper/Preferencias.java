/*
 * Stores the user's profile fields, the ad and offer counters, the premium flag and the current
 * match setup in one private SharedPreferences file. The constructor opens the file and creates
 * one Editor that every setter reuses; each setter puts its values and calls commit, which writes
 * synchronously before returning. Getters read straight from the file with fixed defaults: null
 * for most strings, "0" for measure, 0 for the counters and false for premium. Some keys are
 * literals and others come from getter methods called during field initialization; changing any
 * key string leaves values saved under the old one unread.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Preferencias {

    private Context contexto;
    private SharedPreferences preferencias;
    private SharedPreferences.Editor editor;

    //Nome do arquivo de preferências
    private final String ARQUIVO = "iScoutPreferencias";
    /**
     * MODE_PRIVATE keeps the file to this app's own user id.
     */
    private final int MODO = Context.MODE_PRIVATE;

    //Chaves de ID para cache das informações
    private final String PROFILE_AD_ITERATOR = "pai";
    private final String MATCH_AD_ITERATOR = "mai";
    private final String PREMIUM_OFFER_ITERATOR = "poi";
    /**
     * Instance methods called from field initializers; they read no fields and only return
     * constants, so they work before the constructor body runs. The user name is stored under the
     * key "title".
     */
    private final String NAME_KEY = getNameKey();
    private final String PHONE_KEY = getPhoneKey();
    private final String COUNTRY_KEY = getCountryKey();
    private final String AREA_KEY = getAreaKey();
    private final String TOKEN_KEY = getTokenKey();
    private final String AVATAR_KEY = "avatar";
    private final String MEASURE_KEY = "measure";
    private final String EMAIL_KEY = "email";
    private final String HAS_SMART_COACH_KEY = getHasSmartCoachKey();
    private final String HAS_UPDATED_FOLLOWERS = "hsuf";
    private final String IS_PREMIUM_KEY = "p_k";
    
    
    //Chaves para o Smart Coach
    private final String TEAM_A_KEY = getTeamAKey();
    private final String TEAM_B_KEY = getTeamBKey();
    private final String TEAM_A_COLOR_KEY = getTeamAColor();
    private final String TEAM_B_COLOR_KEY = getTeamBColor();
    private final String MATCH_NAME_KEY = getMatchNameKey();
    private final String MATCH_LINES_KEY = getMatchLinesKey();
    private final String MATCH_COURT_KEY = getMatchCourtKey();
    private final String PERIOD_TIME_KEY = getPeriodTimeKey();
    private final String PERIOD_COUNT_KEY = getPeriodCountKey();
    private final String MATCH_OUR_KEY = getMatchOurKey();
    private final String MATCH_VIEW_AVATAR_KEY = getMatchViewAvatarKey();

    /**
     * Puts on the editor reach the file only when commit runs, which is why every setter ends with
     * one.
     */
    public Preferencias(Context contexto){
        this.contexto = contexto;
        preferencias = contexto.getSharedPreferences(ARQUIVO, MODO);
        editor = preferencias.edit();
    }

    /**
     * Writes name, avatar and measure only; phone, token and email keep their saved values. The
     * five-argument overload below writes a different set and leaves avatar untouched.
     */
    public void editUser(String name, String avatar, String measure){
        editor.putString(NAME_KEY, name);
        editor.putString(AVATAR_KEY, avatar);
        editor.putString(MEASURE_KEY, measure);

        editor.commit();
    }

    public void editPhoneInfo(String countryCode,  String areaCode){
        editor.putString(COUNTRY_KEY, countryCode);
        editor.putString(AREA_KEY, areaCode);
        editor.commit();
    }

    public void editSmartCoach(String status){
        editor.putString(HAS_SMART_COACH_KEY, status);
        editor.commit();
    }

    public void editUser(String name, String phone, String token, String email, String measure){
        editor.putString(NAME_KEY, name);
        editor.putString(PHONE_KEY, phone);
        editor.putString(TOKEN_KEY, token);
        editor.putString(EMAIL_KEY, email);
        editor.putString(MEASURE_KEY, measure);

        editor.commit();
    }

    public void editEmail(String newEmail){
        editor.putString(EMAIL_KEY, newEmail);
        editor.commit();
    }

    public void setUpdatedFollowers(boolean s){
        editor.putBoolean(HAS_UPDATED_FOLLOWERS, s);
        editor.commit();
    }

    /**
     * Read, add one, commit: the counter reads 0 when never saved, so the first call stores 1. The
     * two methods below follow the same pattern with their own keys.
     */
    public void addProfileAdInterator(){
        int actualValue = getProfileAdIterator();
        editor.putInt(PROFILE_AD_ITERATOR, actualValue + 1);
        editor.commit();
    }

    public void addMatchAdIterator(){
        int actualValue = getMatchAdIterator();
        editor.putInt(MATCH_AD_ITERATOR, actualValue+1);
        editor.commit();
    }

    public void addPermiumOfferIterator(){
        int actualValue = getPremiumOfferInterator();
        editor.putInt(PREMIUM_OFFER_ITERATOR, actualValue+1);
        editor.commit();
    }

    public int getPremiumOfferInterator(){
        return preferencias.getInt(PREMIUM_OFFER_ITERATOR, 0);
    }

    public int getProfileAdIterator(){
        return preferencias.getInt(PROFILE_AD_ITERATOR, 0);
    }

    public int getMatchAdIterator(){
        return preferencias.getInt(MATCH_AD_ITERATOR, 0);
    }

    public String getUserPhone(){
        return preferencias.getString(PHONE_KEY, null);
    }

    public String getUserName(){
        return preferencias.getString(NAME_KEY, null);
    }

    public String getMeasure(){
        return preferencias.getString(MEASURE_KEY, "0");
    }

    public String getUserCountryCode(){
        return preferencias.getString(COUNTRY_KEY, null);
    }

    public String getUserAreaCode(){
        return preferencias.getString(AREA_KEY, null);
    }

    public String getUserEmail(){
        return preferencias.getString(EMAIL_KEY, null);
    }

    public String getUserAvatar(){
        return preferencias.getString(AVATAR_KEY, null);
    }

    public String getSmartCoach(){
        return preferencias.getString(HAS_SMART_COACH_KEY, null);
    }

    public boolean isPremium(){
        return preferencias.getBoolean(IS_PREMIUM_KEY,false);
    }

    public void setPremium(boolean b){
        editor.putBoolean(IS_PREMIUM_KEY,b);
        editor.commit();
    }

    /**
     * Keys of the returned map are the storage keys themselves, such as "team_1" or
     * "period_count", so callers look values up with those strings; every key is present, with
     * null for values never saved.
     */
    public HashMap<String, String> getMatch(){
        HashMap<String, String> dados = new HashMap<>();
        dados.put(TEAM_A_KEY, preferencias.getString(TEAM_A_KEY, null));
        dados.put(TEAM_B_KEY, preferencias.getString(TEAM_B_KEY, null));
        dados.put(TEAM_A_COLOR_KEY, preferencias.getString(TEAM_A_COLOR_KEY, null));
        dados.put(TEAM_B_COLOR_KEY, preferencias.getString(TEAM_B_COLOR_KEY, null));
        dados.put(PERIOD_TIME_KEY, preferencias.getString(PERIOD_TIME_KEY, null));
        dados.put(PERIOD_COUNT_KEY, preferencias.getString(PERIOD_COUNT_KEY, null));
        dados.put(MATCH_NAME_KEY, preferencias.getString(MATCH_NAME_KEY, null));
        dados.put(MATCH_COURT_KEY, preferencias.getString(MATCH_COURT_KEY, null));
        dados.put(MATCH_LINES_KEY, preferencias.getString(MATCH_LINES_KEY, null));
        dados.put(MATCH_OUR_KEY, preferencias.getString(MATCH_OUR_KEY, null));
        dados.put(MATCH_VIEW_AVATAR_KEY, preferencias.getString(MATCH_VIEW_AVATAR_KEY, null));
        return dados;
    }

    public void salvarPartida(String teamA, String teamAColor, String teamB, String teamBColor,
                              String matchName, String match_court, String matchLines, String periodTime,
                              int periodCount, String matchHour, String matchViewAvatars){

        editor.putString(TEAM_A_KEY, teamA);
        editor.putString(TEAM_A_COLOR_KEY, teamAColor);
        editor.putString(TEAM_B_KEY, teamB);
        editor.putString(TEAM_B_COLOR_KEY, teamBColor);
        editor.putString(MATCH_NAME_KEY, matchName);
        editor.putString(MATCH_COURT_KEY, match_court);
        editor.putString(MATCH_LINES_KEY, matchLines);
        editor.putString(PERIOD_TIME_KEY, periodTime);
        // Stored as a String so getMatch can read every match field with getString; reading this
        // key with getInt would throw ClassCastException.
        editor.putString(PERIOD_COUNT_KEY, Integer.toString(periodCount));
        editor.putString(MATCH_OUR_KEY, matchHour);
        editor.putString(MATCH_VIEW_AVATAR_KEY, matchViewAvatars);

        editor.commit();
    }

    public String getMatchViewAvatars(){
        return preferencias.getString(MATCH_VIEW_AVATAR_KEY, null);
    }

    /**
     * These public key getters give callers the strings that index the map returned by getMatch.
     */
    public String getAreaKey() {
        return "area";
    }

    public String getCountryKey() {
        return "country";
    }

    public String getHasSmartCoachKey() {
        return "hsc";
    }

    public String getMatchCourtKey() {
        return "match_court";
    }

    public String getMatchLinesKey() {
        return "match_lines";
    }

    public String getMatchNameKey() {
        return "match_name";
    }

    public String getMatchOurKey() {
        return "match_hour";
    }

    public String getMatchViewAvatarKey() {
        return "view_avatar";
    }

    public String getNameKey() {
        return "title";
    }

    public String getPeriodCountKey() {
        return "period_count";
    }

    public String getPeriodTimeKey() {
        return "period_time";
    }

    public String getPhoneKey() {
        return "phone";
    }

    public String getTeamAColor() {
        return "team_A_color";
    }

    public String getTeamAKey() {
        return "team_1";
    }

    public String getTeamBColor() {
        return "team_B_color";
    }

    public String getTeamBKey() {
        return "team_2";
    }

    public String getTokenKey() {
        return "tkn";
    }
}
