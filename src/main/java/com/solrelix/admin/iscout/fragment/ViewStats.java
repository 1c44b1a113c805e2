/*
 * Shows a player's season stats: per-match averages, season totals, matches played and victories,
 * and a mean rating drawn as a number and a progress bar. The profile comes from the arguments
 * Bundle set by newInstance and is read in onCreate. onCreateView finds the views and runs the
 * four fill methods only when the profile has at least one match rating, since each of them
 * divides by or counts that same list. Tapping the rating area opens a dialog with the rating
 * description.
 */
package com.solrelix.admin.iscout.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.helper.ProfileHelper;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;

public class ViewStats extends Fragment{

    private TextView txvPPG;
    private TextView txvRPG;
    private TextView txvAPG;

    private TextView txvSPG;
    private TextView txvBPG;

    private TextView txvTotalPoins;
    private TextView txvTotalAssists;
    private TextView txvTotalRebounds;
    private TextView txvTotalSteals;
    private TextView txvTotalBlocks;

    private TextView txvMatchesPlayed;
    private TextView txvVictoriesCount;
    private TextView txvVictoryPercentage;

    private TextView txvRatingXp;
    private ProgressBar pgbRating;

    private LinearLayout lntLoading;

    private RelativeLayout rltRating;
    private Perfil profile;

    /**
     * Each average is a season total divided by the number of match ratings, which serves as the
     * match count. The cast to float before dividing keeps the fraction, so 47 points over 10
     * ratings gives 4.7 before PerformanceLine.round is applied with one place. This method runs
     * only when the list is not empty.
     */
    private void viewAverrages(){
        float ppg = PerformanceLine.round((float) profile.getPontos() / profile.getMatchRatings().size(), 1);
        float apg = PerformanceLine.round((float) profile.getAssistencias() / profile.getMatchRatings().size(), 1);
        float rpg= PerformanceLine.round((float) profile.getRebotes() / profile.getMatchRatings().size(), 1);
        float spg = PerformanceLine.round((float) profile.getRoubos() / profile.getMatchRatings().size(), 1);
        float bpg = PerformanceLine.round((float) profile.getBloqueios() / profile.getMatchRatings().size(), 1);

        txvPPG.setText(String.valueOf(ppg));
        txvAPG.setText(String.valueOf(apg));
        txvRPG.setText(String.valueOf(rpg));
        txvSPG.setText(String.valueOf(spg));
        txvBPG.setText(String.valueOf(bpg));
    }
    /**
     * Each total counts up from 0 on its text view through AppAnimation.startCountAnimation.
     */
    private void viewSeasonScoutTotals(){
        AppAnimation.startCountAnimation(0, profile.getPontos(), txvTotalPoins);
        AppAnimation.startCountAnimation(0, profile.getAssistencias(), txvTotalAssists);
        AppAnimation.startCountAnimation(0, profile.getRebotes(), txvTotalRebounds);
        AppAnimation.startCountAnimation(0, profile.getRoubos(), txvTotalSteals);
        AppAnimation.startCountAnimation(0, profile.getBloqueios(), txvTotalBlocks);
    }
    private void viewVictoryCount(){
        // Matches played is the rating count, the same divisor the averages use.
        txvMatchesPlayed.setText(String.valueOf(profile.getMatchRatings().size()));
        txvVictoriesCount.setText(String.valueOf(profile.getVitoriasCount()));
        // The percentage text is a dot followed by whatever ProfileHelper returns for the profile
        // and the match count.
        txvVictoryPercentage.setText("."+ ProfileHelper.getVictoryPercentage(profile, profile.getMatchRatings().size()));
    }
    private void viewRating(){
        // Sums every rating value, then divides by the rating count to get the mean shown in the
        // text view.
        float xp = 0;

        for(Rating rating: profile.getMatchRatings())
            xp +=rating.getValor();

        xp = xp/profile.getMatchRatings().size();
        txvRatingXp.setText(String.valueOf(PerformanceLine.round(xp,1)));

        // The bar counts tenths of a rating point on a scale of 90, so a mean of 7.26 gives (int)
        // 72.6 = 72 of 90, and a mean of 9 fills the bar. The int cast drops the rest of the
        // fraction.
        pgbRating.setMax(90);
        pgbRating.setProgress((int)(xp*10));
    }
    public static ViewStats newInstance(Perfil profile){
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        ViewStats viewStats = new ViewStats();
        viewStats.setArguments(args);
        return viewStats;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, because getArguments is null
        // otherwise.
        profile = (Perfil) getArguments().getSerializable("profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_scouting, container, false);
        lntLoading = (LinearLayout) view.findViewById(R.id.lnt_content_load);
        // The overlay is shown while the views are filled and is faded out below, before the view
        // is returned.
        lntLoading.setVisibility(View.VISIBLE);

        rltRating = (RelativeLayout) view.findViewById(R.id.rlt_rating);

        txvPPG = (TextView) view.findViewById(R.id.txv_profile_points);
        txvRPG = (TextView) view.findViewById(R.id.txv_profile_rebounds);
        txvAPG = (TextView) view.findViewById(R.id.txv_profile_assists);
        txvSPG= (TextView) view.findViewById(R.id.txv_profile_steals);
        txvBPG= (TextView) view.findViewById(R.id.txv_profile_blocks);

        txvTotalPoins = (TextView) view.findViewById(R.id.txv_profile_total_points);
        txvTotalAssists = (TextView) view.findViewById(R.id.txv_profile_total_assists);
        txvTotalRebounds = (TextView) view.findViewById(R.id.txv_profile_total_rebounds);
        txvTotalSteals= (TextView) view.findViewById(R.id.txv_profile_total_steals);
        txvTotalBlocks= (TextView) view.findViewById(R.id.txv_profile_total_blocks);

        txvMatchesPlayed = (TextView) view.findViewById(R.id.txv_profile_matches_played);
        txvVictoriesCount = (TextView) view.findViewById(R.id.txv_profile_victories_count);
        txvVictoryPercentage = (TextView) view.findViewById(R.id.txv_profile_matches_percentage);

        pgbRating = (ProgressBar) view.findViewById(R.id.pgb_rating);
        txvRatingXp = (TextView) view.findViewById(R.id.txv_rating_value);

        // With no match ratings the fill methods are skipped, which avoids dividing by zero, and
        // the views keep what the layout gives them.
        if(profile.getMatchRatings().size()>0){
            viewAverrages();
            viewSeasonScoutTotals();
            viewVictoryCount();
            viewRating();
        }

        AppAnimation.fadeOutAndHide(lntLoading);

        // Each click builds and shows a new dialog holding only the rating description, with no
        // buttons.
        rltRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity(), R.style.alertDialog)
                        .setMessage(R.string.rating_desc)
                        .show();
            }
        });

        return view;
    }
}
