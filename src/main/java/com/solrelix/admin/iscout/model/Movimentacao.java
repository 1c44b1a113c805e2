/*
 * Models one credit movement for a user, stored in the Firebase Realtime Database at
 * movimentacao/userId/id. insertToUser stamps a fresh id and creation time and then writes the
 * whole object. updateVisualizacaoByUser later patches only the viewed time, so it needs an object
 * whose id already matches a stored node, such as one read back through getByUser. The @Exclude
 * getters turn tipo and valor into drawable and string resource ids for display, and keep those
 * derived values out of the stored node.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Movimentacao {
    private String id;
    private String tipo;
    private String valor;
    private String itemId;
    private String geradaEm;
    private String visualizadaEm;

    private String orderId;
    private String orderToken;
    private String orderTime;

    public void insertToUser(String userId){
        // The key is the current epoch milliseconds. Two inserts for the same user in the same
        // millisecond get the same key, and the second write replaces the first.
        setId(String.valueOf(System.currentTimeMillis()));
        // Formatted as day-month-year then hour:minute:second in the device's default time zone.
        setGeradaEm(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));
        // setValue replaces the whole node with the non-excluded bean properties. id is not among
        // them, so it is kept only as the node key.
        DbConfig.getDb().child("movimentacao").child(userId).child(getId()).setValue(this);
    }

    /**
     * Only builds the reference to all of a user's movements; the caller attaches the listener or
     * does the read.
     */
    public DatabaseReference getByUser(String user){
        return DbConfig.getDb().child("movimentacao").child(user);
    }

    public void updateVisualizacaoByUser(String userId) {
        Map<String, Object> updates = new HashMap<>();

        updates.put("visualizadaEm", new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));

        // updateChildren changes only visualizadaEm and leaves the other stored fields as they
        // are. getId must be set, because it forms the last path segment.
        DbConfig.getDb().child("movimentacao").child(userId).child(this.getId()).updateChildren(updates);
    }

    @Exclude
    public int getAvatar() {
        // valor is parsed on each check, and a null or non-numeric value throws
        // NumberFormatException. For example, "150" fails the first check and passes the second,
        // giving the coins_100 icon; 500 and above gives coins_500.
        if (new Integer(getValor()) < 100) return R.drawable.ic_credits_coins_1;
        if (new Integer(getValor()) < 200) return R.drawable.ic_credits_coins_100;
        if (new Integer(getValor()) < 500) return R.drawable.ic_credits_coins_200;
        return R.drawable.ic_credits_coins_500;
    }

    @Exclude
    public String getItem() {
        // Returns either a drawable id as a decimal string or, for tipo "3", a drawable name built
        // from the first comma-separated part of itemId (itemId "7,2" gives "ic_conquest_7_full").
        // A null tipo throws NullPointerException, and "-1", "4" and unknown codes fall back to
        // the splash logo.
        if (getTipo().equals("-10")) return String.valueOf(R.drawable.ic_smart_coach);
        else if (getTipo().equals("1")) return String.valueOf(R.drawable.ic_logo_ball_splash);
        else if (getTipo().equals("2")) return String.valueOf(R.drawable.ic_money_bag);
        else if (getTipo().equals("3")) return "ic_conquest_"+getItemId().split(",")[0]+"_full";
        return String.valueOf(R.drawable.ic_logo_ball_splash);
    }

    @Exclude
    public int getTitle() {
        // Uses the same tipo codes as getDescription and also maps "-1" and "4"; any other code
        // gets app_name.
        if (getTipo().equals("-10")) return R.string.view_profile_smart_coach;
        else if (getTipo().equals("-1")) return R.string.view_credits_new_1_match;
        else if (getTipo().equals("1")) return R.string.view_credits_welcome;
        else if (getTipo().equals("2")) return R.string.view_credits_buy;
        else if (getTipo().equals("3")) return R.string.view_credits_personal_conquest;
        else if (getTipo().equals("4")) return R.string.view_credits_personal_bonification_desc;
        return R.string.app_name;
    }

    @Exclude
    public int getDescription() {
        if (getTipo().equals("-10")) return R.string.view_profile_smart_coach_mov_desc;
        else if (getTipo().equals("-1")) return R.string.view_credits_new_match_desc;
        else if (getTipo().equals("1")) return R.string.view_credits_welcome_desc;
        else if (getTipo().equals("2")) return R.string.view_credits_buy_desc;
        else if (getTipo().equals("3")) return R.string.view_credits_personal_conquest_desc;
        else if (getTipo().equals("4")) return R.string.view_credits_personal_bonification_desc;
        return R.string.app_name;
    }

    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getGeradaEm() {
        return geradaEm;
    }

    public void setGeradaEm(String geradaEm) {
        this.geradaEm = geradaEm;
    }

    public String getVisualizadaEm() {
        return visualizadaEm;
    }

    public void setVisualizadaEm(String visualizadaEm) {
        this.visualizadaEm = visualizadaEm;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
