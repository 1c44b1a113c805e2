/*
 * Keeps a user record in the Firebase database at usuario/{telefone}. The phone number is the key
 * and, through its @Exclude getter, is not a stored field. insert stamps cadastradoEm and
 * ultimoLog and then writes the whole object. Each update method instead passes a map of only the
 * named children to updateChildren, leaving other fields untouched. Instance updates take the key
 * and values from this object's fields, so telefone and those fields must be set first; the static
 * ones take them as arguments. Timestamps use the pattern dd-MM-yyyy-HH:mm:ss in the runtime's
 * default time zone.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Usuario {

    private String telefone;
    private String nome;
    private String cadastradoEm;
    /**
     * creditos, satisfacao and smartCoach are held and stored as Strings, not numbers.
     */
    private String creditos;
    private String satisfacao;
    private String ultimoLog;
    private String versaoApp;
    private String email;
    private String smartCoach;
    private String uid;
    private String fcmId;
    private String premiumOrderId;
    private String premiumToken;
    private String premiumTime;

    /**
     * setValue replaces the entire node, so children this object leaves null end up absent. The
     * two stamps come from separate Calendar calls and can differ if a second boundary passes
     * between them.
     */
    public void insert() {
        this.setCadastradoEm(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));
        this.setUltimoLog(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(this.getTelefone());

        usuarioRef.setValue(this);
    }

    /**
     * Touches only the nome child. In updateChildren a null value deletes that child, so getNome()
     * must be set.
     */
    public void updateNome() {
        Map<String, Object> dados = new HashMap<>();
        dados.put("nome", this.getNome());

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(this.getTelefone());

        usuarioRef.updateChildren(dados);
    }

    /**
     * Both children go in one updateChildren call, so they are applied together rather than as two
     * separate writes.
     */
    public void updateSmartCoach() {
        Map<String, Object> dados = new HashMap<>();
        dados.put("smartCoach", this.getSmartCoach());
        dados.put("creditos", this.getCreditos());

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(this.getTelefone());

        usuarioRef.updateChildren(dados);
    }

    public void updateCreditos() {
        Map<String, Object> dados = new HashMap<>();
        dados.put("creditos", this.getCreditos());

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(this.getTelefone());

        usuarioRef.updateChildren(dados);
    }

    /**
     * Static, so a premium purchase can be recorded by phone number without loading a Usuario. The
     * three premium children are written together.
     */
    public static void updatePremium(String telefone, String time, String orderid, String token) {
        Map<String, Object> dados = new HashMap<>();
        dados.put("premiumOrderId", orderid);
        dados.put("premiumToken", token);
        dados.put("premiumTime", time);

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(telefone);

        usuarioRef.updateChildren(dados);
    }

    /**
     * Sets a fresh ultimoLog together with the uid and fcmId supplied for this login, in one call.
     */
    public static void updateLogin(String telefone, String uid, String fcmid) {
        Map<String, Object> dados = new HashMap<>();
        dados.put("ultimoLog", new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));
        dados.put("uid", uid);
        dados.put("fcmId", fcmid);

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(telefone);

        usuarioRef.updateChildren(dados);
    }

    /**
     * Reads the telefone field directly, which is the same value getTelefone returns. It writes
     * nome and uid from this object along with a fresh ultimoLog.
     */
    public void updateLog() {
        Map<String, Object> dados = new HashMap<>();
        dados.put("nome", this.getNome());
        dados.put("uid", this.getUid());
        dados.put("ultimoLog", new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(this.telefone);

        usuarioRef.updateChildren(dados);
    }

    public void updateSatisfacao() {
        Map<String, Object> dados = new HashMap<>();
        dados.put("satisfacao", this.getSatisfacao());

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(this.telefone);

        usuarioRef.updateChildren(dados);
    }

    public static void updateFCMID(String telefone, String FCMID) {
        Map<String, Object> dados = new HashMap<>();
        dados.put("fcmId", FCMID);

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(telefone);

        usuarioRef.updateChildren(dados);
    }

    public void updateEmail() {
        Map<String, Object> dados = new HashMap<>();
        dados.put("email", this.getEmail());

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(this.getTelefone());

        usuarioRef.updateChildren(dados);
    }

    /**
     * Uses only its argument and none of this object's fields, and returns a reference that reads
     * nothing until a listener is attached.
     */
    public DatabaseReference getById(String telefone) {
        return DbConfig.getDb().child("usuario")
                .child(telefone);
    }

    /**
     * Keys by the telefone argument, not by this object's telefone.
     */
    public void updateUidByPhone(String telefone, String uid) {
        Map<String, Object> dados = new HashMap<>();
        dados.put("uid", uid);

        DatabaseReference usuarioRef = DbConfig.getDb().child("usuario")
                .child(telefone);

        usuarioRef.updateChildren(dados);
    }

    /**
     * Excluded so the phone number is not duplicated inside the node it already names.
     */
    @Exclude
    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCadastradoEm() {
        return cadastradoEm;
    }

    public void setCadastradoEm(String cadastradoEm) {
        this.cadastradoEm = cadastradoEm;
    }

    public String getCreditos() {
        return creditos;
    }

    public void setCreditos(String creditos) {
        this.creditos = creditos;
    }

    public String getSatisfacao() {
        return satisfacao;
    }

    public void setSatisfacao(String satisfacao) {
        this.satisfacao = satisfacao;
    }

    public String getUltimoLog() {
        return ultimoLog;
    }

    public void setUltimoLog(String ultimoLog) {
        this.ultimoLog = ultimoLog;
    }

    public String getVersaoApp() {
        return versaoApp;
    }

    public void setVersaoApp(String versaoApp) {
        this.versaoApp = versaoApp;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSmartCoach() {
        return smartCoach;
    }

    public void setSmartCoach(String smartCoach) {
        this.smartCoach = smartCoach;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public String getPremiumOrderId() {
        return premiumOrderId;
    }

    public void setPremiumOrderId(String premiumOrderId) {
        this.premiumOrderId = premiumOrderId;
    }

    public String getPremiumToken() {
        return premiumToken;
    }

    public void setPremiumToken(String premiumToken) {
        this.premiumToken = premiumToken;
    }

    public String getPremiumTime() {
        return premiumTime;
    }

    public void setPremiumTime(String premiumTime) {
        this.premiumTime = premiumTime;
    }
}
