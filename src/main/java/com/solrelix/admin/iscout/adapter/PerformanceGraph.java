/*
 * Draws a performance chart in a RecyclerView, one row per PerformanceLine, with the value as
 * text, a bar whose layout weight is the value divided by maxLine, and a victory marker. Callers
 * set maxLine, and isInteger if values should be rounded, before rows are bound, since both are
 * read at bind time. Tapping a row opens ViewMatch for that line's match id with this profile id,
 * then finishes the current activity.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.ViewMatch;
import com.solrelix.admin.iscout.helper.PerformanceLine;

import java.util.ArrayList;

public class PerformanceGraph extends RecyclerView.Adapter<PerformanceGraph.ViewHolder> {

    private ArrayList<PerformanceLine> lines;
    private Activity activity;
    private float maxLine = 0;
    private float minLine = 0;
    /**
     * When true, values are shown rounded to whole numbers with Math.round; otherwise in the
     * float's default string form, such as 7.0.
     */
    private boolean isInteger = false;
    private String profileId;

    public PerformanceGraph(ArrayList<PerformanceLine> lines, Activity activity, String profileId) {
        this.lines = lines;
        this.activity = activity;
        this.profileId = profileId;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; views are looked up
     * once here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView value;
        public ImageView line;
        public ImageView victory;
        public LinearLayout item;

        public ViewHolder(View v) {
            super(v);
            item = (LinearLayout) v.findViewById(R.id.lnt_performance_item);
            value = (TextView) v.findViewById(R.id.txv_performance_value);
            line = (ImageView) v.findViewById(R.id.img_performance_line);
            victory = (ImageView) v.findViewById(R.id.img_performance_victory);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lnt_item_performance, parent, false);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if(isInteger())
            holder.value.setText(String.valueOf(Math.round(lines.get(position).getValue())));
        else
            holder.value.setText(String.valueOf(lines.get(position).getValue()));

        // Edits the existing LinearLayout params in place and sets them back so the view lays out
        // again with the new weight.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
        lp.weight = getLineWeight(lines.get(position).getValue());
        holder.line.setLayoutParams(lp);

        if(lines.get(position).isVictory())
            holder.victory.setVisibility(View.VISIBLE);
        else
            holder.victory.setVisibility(View.GONE);

        // position is captured as final at bind time, so the listener uses the index from that
        // bind.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewMatch = new Intent(activity,ViewMatch.class);
                viewMatch.putExtra("matchId", lines.get(position).getId());
                viewMatch.putExtra("participationType", "0");

                viewMatch.putExtra("fromActivity", "profile");
                viewMatch.putExtra("profileId", profileId);

                activity.startActivity(viewMatch);
                // Finishing closes this screen, so going back from ViewMatch does not return here.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * Same as value / maxLine: with maxLine 20 and value 15, 1500 / 20 = 75 and 75 / 100 = 0.75.
     * With the default maxLine of 0 the float division gives infinity or NaN instead of throwing.
     */
    public float getLineWeight(float value) {
        float weight = (value * 100) / getMaxLine();
        return weight / 100;
    }

    public float getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(float maxLine) {
        this.maxLine = maxLine;
    }


    public boolean isInteger() {
        return isInteger;
    }

    public void setInteger(boolean aInteger) {
        isInteger = aInteger;
    }

    public float getMinLine() {
        return minLine;
    }

    public void setMinLine(float minLine) {
        this.minLine = minLine;
    }
}
