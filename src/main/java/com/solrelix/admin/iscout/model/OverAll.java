/*
 * Stores and reads leaderboard entries at overAll/category/tipo/perfilId. Here tipo is a sort code
 * from Constants: victorySort, ratingSort or allStarSort. The Top queries order a board by the
 * stored position and keep the first N entries. The per-user getters and removers address one
 * profile's entry by its id.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class OverAll implements Serializable {
    /**
     * perfilId is not stored inside the node, because its getter is excluded; the path key holds
     * it.
     */
    private String perfilId, valor, valorSecundario;

    /*
        1 : Vitorias
        8 : Rating
        10 : All Star
     */

    private int position;

    /**
     * Writes to overAll/category/tipo/perfilId. getPerfilId must be non-null because it forms the
     * last path segment.
     */
    public void insert(String category, String tipo) {
        // tipo should be the String.valueOf form of one of the Constants sort codes, or the entry
        // lands in a node that none of the readers here query.
        DbConfig.getDb().child("overAll").child(category).child(tipo).child(getPerfilId()).setValue(this);
    }

    public static Query getVictoryTop(String category, int limit) {
        // Entries come back in ascending position order. position is an int and always serialized,
        // so an entry never given a position is stored as 0 and sorts ahead of position 1.
        return DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.victorySort)).orderByChild("position").limitToFirst(limit);
    }

    public static DatabaseReference getUserVictoryPosition(String category, String userId) {
        // Reads through this reference give an empty snapshot when the user has no entry on that
        // board.
        return DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.victorySort)).child(userId);
    }

    public static DatabaseReference getUserRatingPosition(String category, String userId) {
        return DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.ratingSort)).child(userId);
    }

    public static DatabaseReference getUserAllStarPosition(String category, String userId) {
        return DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.allStarSort)).child(userId);
    }

    /**
     * Same query shape as getVictoryTop, applied to the rating board; first is the maximum number
     * of entries returned.
     */
    public static Query getRatingTop(String category, int first) {
        return DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.ratingSort)).orderByChild("position").limitToFirst(first);
    }

    public static Query getAllStarTop(String category, int first) {
        return DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.allStarSort)).orderByChild("position").limitToFirst(first);
    }

    public static void removeFromVictory(String category, String userId) {
        // Deletes only this user's entry. The positions of the other entries are not changed.
        DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.victorySort)).child(userId).removeValue();
    }

    public static void removeFromAllStar(String category, String userId) {
        DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.allStarSort)).child(userId).removeValue();
    }

    public static void removeFromRating(String category, String userId) {
        DbConfig.getDb().child("overAll").child(category).child(String.valueOf(Constants.ratingSort)).child(userId).removeValue();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Exclude
    public String getPerfilId() {
        return perfilId;
    }

    public void setPerfilId(String perfilId) {
        this.perfilId = perfilId;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getValorSecundario() {
        return valorSecundario;
    }

    public void setValorSecundario(String valorSecundario) {
        this.valorSecundario = valorSecundario;
    }
}
