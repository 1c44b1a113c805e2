/*
 * Fills each row of a team's stats summary list with one athlete's game numbers and marks the
 * values that match the team leader's. getView reuses a row's ViewHolder, writes counts or
 * made/attempted pairs into its text views, then styles each one. A matching positive value gets
 * the team colour, and any other value is reset to the plain style. The leader used for the
 * comparison starts as a new ScoutLeader and is swapped through setLeader; the colours come from
 * the TeamColor given at construction.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.ScoutLeader;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;

import java.util.ArrayList;

/**
 * @apiNote Adapter para o resumo de estatisticas dos atletas da equipe
 */

public class ResumeTeamScout extends ArrayAdapter<Atleta> {
    private Activity activity;
    /**
     * Same list handed to the superclass; getCount and getView read it directly, so its size and
     * order define the rows.
     */
    private ArrayList<Atleta> athletes;
    /**
     * Taken from this adapter's own activity in the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Source of the per-stat top values that getView compares against; replaced as a whole by
     * setLeader.
     */
    private ScoutLeader leader;
    /**
     * Gives the dark colour used for bold highlights and the base colour used for the italic
     * turnover and foul highlights.
     */
    private TeamColor color;

    /**
     * Static class with design elements
     */
    public static class ViewHolder {
        public LinearLayout layout;
        public TextView points, assistis, rebounds, steals, blocks, threePoints, freeThrows, fieldGoals, fouls, turnOvers;
    }

    /**
     * Construtor padrao do adapter
     * @param activity atividade pai
     * @param textViewResourceId layout
     * @param athletes lista dos atletas
     * @param color cor padrao do adapter
     */
    public ResumeTeamScout(Activity activity, int textViewResourceId, ArrayList<Atleta> athletes, TeamColor color) {
        super(activity, textViewResourceId, athletes);
        try {
            this.activity = activity;
            this.athletes = athletes;
            this.color = color;
            this.leader = new ScoutLeader();
            // Inflater used by getView to build new rows; if anything in this block throws, the
            // stack trace is printed and the fields not yet assigned stay unset.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return athletes.size();
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the index, so ids shift when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its stat views are
        // cached in a ViewHolder so later binds skip findViewById.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_resume_scout, null);
            //Assign views
            holder.layout = (LinearLayout) rowView.findViewById(R.id.lnt_scout_resume);
            holder.points = (TextView) rowView.findViewById(R.id.txv_resume_scout_pts);
            holder.assistis = (TextView) rowView.findViewById(R.id.txv_resume_scout_ass);
            holder.rebounds = (TextView) rowView.findViewById(R.id.txv_resume_scout_reb);
            holder.steals = (TextView) rowView.findViewById(R.id.txv_resume_scout_st);
            holder.blocks = (TextView) rowView.findViewById(R.id.txv_resume_scout_bl);
            holder.threePoints = (TextView) rowView.findViewById(R.id.txv_resume_scout_3p);
            holder.freeThrows = (TextView) rowView.findViewById(R.id.txv_resume_scout_ft);
            holder.fieldGoals = (TextView) rowView.findViewById(R.id.txv_resume_scout_fg);
            holder.fouls = (TextView) rowView.findViewById(R.id.txv_resume_scout_fs);
            holder.turnOvers = (TextView) rowView.findViewById(R.id.txv_resume_scout_to);

            rowView.setTag(holder);
        } else {
            // Recycled rows carry the holder that was set as their tag when they were first
            // inflated.
            holder = (ViewHolder) rowView.getTag();
        }
        // Positions at or past the list size skip binding, leaving the row's previous text and
        // styles.
        if (position < getCount()) {
            //Populating the view
            holder.points.setText(String.valueOf(athletes.get(position).getPartPontos()));
            holder.rebounds.setText(String.valueOf(athletes.get(position).getPartRebotes()));
            holder.assistis.setText(String.valueOf(athletes.get(position).getPartAssistencias()));
            holder.steals.setText(String.valueOf(athletes.get(position).getPartRoubos()));
            holder.blocks.setText(String.valueOf(athletes.get(position).getPartBloqueios()));
            // Shown as made/attempted: with 3 made and 2 missed threes the text is 3/5.
            holder.threePoints.setText(athletes.get(position).getPartTresPontos() + "/" + (athletes.get(position).getPartTresPontos() + athletes.get(position).getPartTresPontosErrados()));
            // Attempts are misses plus hits, so 4 hits and 6 misses show 4/10.
            holder.fieldGoals.setText(athletes.get(position).getPartAcertos() + "/" + (athletes.get(position).getPartErros() + athletes.get(position).getPartAcertos()));
            holder.freeThrows.setText(athletes.get(position).getPartLancesLivres() + "/" + (athletes.get(position).getPartLancesLivres() + athletes.get(position).getPartLancesLivresErrados()));
            holder.turnOvers.setText(String.valueOf(athletes.get(position).getPartTurnOvers()));
            holder.fouls.setText(String.valueOf(athletes.get(position).getPartFouls()));

            // highlight leaders
            //show only positive results - where player scored 0 points etc shouldn't count
            if (athletes.get(position).getPartPontos() == this.leader.getPontos() && athletes.get(position).getPartPontos() > 0)
                highLigthText(holder.points);
            else
                normalizeText(holder.points);

            // Each stat needs an explicit else because a recycled row may still carry the
            // highlight of the athlete it showed before. The > 0 test keeps a leader value of 0
            // from lighting up every zero.
            if (athletes.get(position).getPartRebotes() == this.leader.getRebote() && athletes.get(position).getPartRebotes() > 0)
                highLigthText(holder.rebounds);
            else
                normalizeText(holder.rebounds);

            if (athletes.get(position).getPartAssistencias() == this.leader.getAssitencia() && athletes.get(position).getPartAssistencias() > 0)
                highLigthText(holder.assistis);
            else
                normalizeText(holder.assistis);

            if (athletes.get(position).getPartRoubos() == this.leader.getRoubo() && athletes.get(position).getPartRoubos() > 0)
                highLigthText(holder.steals);
            else
                normalizeText(holder.steals);

            if (athletes.get(position).getPartBloqueios() == this.leader.getBloqueio() && athletes.get(position).getPartBloqueios() > 0)
                highLigthText(holder.blocks);
            else
                normalizeText(holder.blocks);

            if (athletes.get(position).getPartTresPontos() == this.leader.getTresPt() && athletes.get(position).getPartTresPontos() > 0)
                highLigthText(holder.threePoints);
            else
                normalizeText(holder.threePoints);

            // The highlight test uses getPartFieldGoals, while the text above is built from
            // getPartAcertos and getPartErros.
            if (athletes.get(position).getPartFieldGoals() == this.leader.getFieldGoals() && athletes.get(position).getPartFieldGoals() > 0)
                highLigthText(holder.fieldGoals);
            else
                normalizeText(holder.fieldGoals);

            if (athletes.get(position).getPartLancesLivres() == this.leader.getUmPt() && athletes.get(position).getPartLancesLivres() > 0)
                highLigthText(holder.freeThrows);
            else
                normalizeText(holder.freeThrows);

            // Turnovers and fouls get the base team colour in italic instead of the dark bold
            // style. normalizeText resets the typeface to NORMAL, which clears italic as well as
            // bold.
            if (athletes.get(position).getPartTurnOvers() == this.leader.getTurnOver() && athletes.get(position).getPartTurnOvers() > 0) {
                holder.turnOvers.setTextColor(this.color.getColor());
                holder.turnOvers.setTypeface(null, Typeface.ITALIC);
            } else
                normalizeText(holder.turnOvers);

            if (athletes.get(position).getPartFouls() == this.leader.getFalta() && athletes.get(position).getPartFouls() > 0) {
                holder.fouls.setTextColor(this.color.getColor());
                holder.fouls.setTypeface(null, Typeface.ITALIC);
            } else
                normalizeText(holder.fouls);
        }
        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Metodo para setar o leader wdo time
     * @param leader
     */
    public void setLeader(ScoutLeader leader) {
        // Takes effect for rows bound after this call; rows already on screen keep their styles
        // until getView runs for them again.
        this.leader = leader;
    }

    /**
     * Muda a cor do texto para o tema
     * @param textView Textview
     */
    private void highLigthText(TextView textView) {
        // Dark team colour plus bold marks a leading value; normalizeText undoes both.
        textView.setTextColor(this.color.getDarkColor());
        textView.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Padroniza a cor do texto
     * @param textView Textview
     */
    private void normalizeText(TextView textView) {
        // Restores the bgTint colour from the activity's resources so a reused view loses any team
        // colour.
        textView.setTextColor(this.activity.getResources().getColor(R.color.bgTint));
        textView.setTypeface(null, Typeface.NORMAL);

    }
}
