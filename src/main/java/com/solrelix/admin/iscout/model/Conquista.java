/*
 * Holds an achievement and derives name strings from its type, fundamento and count.
 * getMinDrawable and getFullDrawable build the short and full names, and the static helpers turn a
 * full personal name or a double-digit count into a one-character label. Derived getters are
 * excluded, so only the raw fields are stored.
 */
package com.solrelix.admin.iscout.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

public class Conquista implements Serializable {
    private String adquiridaEm;
    private String temporada;
    private String tipo;
    private String fundamento;
    private int count;
    private String partidaId;

    /**
     * "personal" gives the fundamento, "doubleDigit" gives count plus "_double", e.g. 3 gives
     * "3_double", and any other type gives itself; a null tipo throws.
     */
    @Exclude
    public String getMinDrawable() {
        if (getTipo().equals("personal")) {
            return getFundamento();
        } else if (getTipo().equals("doubleDigit")) {
            return String.valueOf(getCount()) + "_double";
        }

        return getTipo();
    }

    /**
     * A personal achievement with count 2 and fundamento "rebote" gives "2_rebote_full"; other
     * types add "_full".
     */
    @Exclude
    public String getFullDrawable() {
        if (getTipo().equals("personal")) {
            return String.valueOf(getCount()) + "_" + getFundamento() + "_full";
        } else if (getTipo().equals("doubleDigit")) {
            return String.valueOf(getCount()) + "_double_full";
        }

        return getTipo() + "_full";
    }

    /**
     * Upper-cases the first character of the second underscore part, so "2_rebote_full" gives "R";
     * a name with no underscore or an empty second part throws.
     */
    @Exclude
    public static String getPersonalText(String drawable) {
        String[] splitDrawable = drawable.split("_");

        return String.valueOf(splitDrawable[1].charAt(0)).toUpperCase();
    }

    /**
     * 2 gives "D", 3 gives "T", 4 and 5 give the digit, and any other count gives "".
     */
    @Exclude
    public static String getDoubleDigitText(int count) {
        String drawable = "";

        if (count == 2) {
            drawable = "D";
        } else if (count == 3) {
            drawable = "T";
        } else if (count == 4) {
            drawable = "4";
        } else if (count == 5) {
            drawable = "5";
        }

        return drawable;
    }

    public String getAdquiridaEm() {
        return adquiridaEm;
    }

    public void setAdquiridaEm(String adquiridaEm) {
        this.adquiridaEm = adquiridaEm;
    }

    public String getTemporada() {
        return temporada;
    }

    public void setTemporada(String temporada) {
        this.temporada = temporada;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getFundamento() {
        return fundamento;
    }

    public void setFundamento(String fundamento) {
        this.fundamento = fundamento;
    }

    @Exclude
    public String getPartidaId() {
        return partidaId;
    }

    public void setPartidaId(String partidaId) {
        this.partidaId = partidaId;
    }

    @Exclude
    public String getName() {
        return null;
    }

    @Exclude
    public String getDescription() {
        return null;
    }
}
