/*
 * Stores teams under equipe/<id>, with athletes nested under atletas/<phone>, and links users to
 * teams under atletaEquipe/<user>/<teamId>. insert stamps the creation time, takes a push key,
 * writes the team and then each athlete. The atletas getter is excluded, so athletes are written
 * one by one, keyed by phone. insertToUser needs id and criadaEm, so it runs only after insert or
 * after loading a team.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Equipe {
    private String id;
    private String criadaEm;
    private String atualizadaEm;
    private String nome;
    private String cidade;
    private String corPrincipal;
    private ArrayList<Atleta> atletas = new ArrayList<>();
    private String criadorId;
    private String avatar;
    private String selecionado;

    public void insert() {
        setCriadaEm(SeasonHelper.getNowDateTime());
        // The id must exist before the next line, which uses it as the node name.
        setId(DbConfig.getDb().child("equipe").push().getKey());

        DbConfig.getDb().child("equipe").child(getId()).setValue(this);

        // Each athlete needs a non-null phone as its key; two athletes with the same phone share
        // one node, and the later one wins.
        for (Atleta atleta : getAtletas()) {
            DbConfig.getDb().child("equipe").child(getId()).child("atletas").child(atleta.getTelefone()).setValue(atleta);
        }
    }

    /**
     * setValue with atletas excluded replaces the whole node and clears the atletas child; the
     * loop then writes each athlete back whole, as insert does.
     */
    public void update() {
        // Needs a set id; null fields on this object are dropped from the node, because setValue
        // replaces it.
        DbConfig.getDb().child("equipe").child(getId()).setValue(this);

        for (Atleta atleta : getAtletas()) {
            DbConfig.getDb().child("equipe").child(getId()).child("atletas").child(atleta.getTelefone()).setValue(atleta);
        }
    }

    /**
     * Returns the user's index of team ids, not the teams; each id is looked up through getById.
     */
    public static DatabaseReference getByUser(String usuario_id) {
        return DbConfig.getDb().child("atletaEquipe").child(usuario_id);
    }

    public static DatabaseReference getById(String equipe_id) {
        return DbConfig.getDb().child("equipe").child(equipe_id);
    }

    public void insertToUser(String usuario_id) {
        // The link holds only the team's creation time.
        Map teamMap = new HashMap();
        teamMap.put("criadaEm", getCriadaEm());

        DbConfig.getDb().child("atletaEquipe").child(usuario_id).child(getId()).setValue(teamMap);
    }

    /**
     * Excluded because the id is the node key under equipe.
     */
    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCriadaEm() {
        return criadaEm;
    }

    public void setCriadaEm(String criadaEm) {
        this.criadaEm = criadaEm;
    }

    public String getAtualizadaEm() { return atualizadaEm; }

    public void setAtualizadaEm(String atualizadaEm) { this.atualizadaEm = atualizadaEm; }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCorPrincipal() {
        return corPrincipal;
    }

    public void setCorPrincipal(String corPrincipal) {
        this.corPrincipal = corPrincipal;
    }

    @Exclude
    public ArrayList<Atleta> getAtletas() {
        return atletas;
    }

    public void setAtletas(ArrayList<Atleta> atletas) {
        this.atletas = atletas;
    }

    public String getCriadorId() {
        return criadorId;
    }

    public void setCriadorId(String criadorId) {
        this.criadorId = criadorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSelecionado() {
        return selecionado;
    }

    public void setSelecionado(String selecionado) {
        this.selecionado = selecionado;
    }
}
