/*
 * Shows the summary of one basketball match held in a Partida: team names and scores in each
 * team's colors, a victory icon, bars comparing the two teams on ten stats and up to two ratings,
 * and, for a finished match, up to three featured athletes per team. onCreateView draws everything
 * that comes straight from the match object. For a finished match it also starts a one-time
 * Firebase read of participations, then reads each qualifying athlete's profile into
 * athletesFeatures and the team leader trackers, and draws the feature columns once the last
 * profile has arrived. Feature selection picks leaders from that shared pool and removes them from
 * it, so later picks for the same team don't repeat an athlete. The share button renders a
 * separate layout to a bitmap, stores it and hands it to a share intent; one of the two options
 * borrows the on-screen features view for this.
 */
package com.solrelix.admin.iscout.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.AppDate;
import com.solrelix.admin.iscout.helper.Fundamental;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.ScoutLeader;
import com.solrelix.admin.iscout.helper.Sharer;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ViewMatchResume extends Fragment {
    /**
     * Participations of this match, read once in onCreateView and only when the match is finished.
     */
    private DatabaseReference athletesRef;
    /**
     * Reassigned for every qualifying athlete in the participation loop, so it holds the reference
     * of the last profile read that was started.
     */
    private DatabaseReference profileReference;

    private LinearLayout lntResumeAttrs;
    private LinearLayout lntRatingAttrs;
    /**
     * Saved from onCreateView so the render methods can inflate rows and feature cards; null until
     * then.
     */
    private LayoutInflater inflater = null;
    /**
     * The whole features section. It is hidden for an unfinished match, and getShareLayout moves
     * it into the share layout for a while.
     */
    private LinearLayout lntFeatures;
    private LinearLayout lntTeamAFeatures;
    private LinearLayout lntTeamBFeatures;
    private ImageView teamAVictory;
    private ImageView teamBVictory;
    private ImageView btnShare;

    private TextView txvTeamAName;
    private TextView txvTeamBName;
    private TextView txvTeamAPts;
    private TextView txvTeamBPts;
    /**
     * Leader trackers per team, fed every loaded athlete of that team. Their values are compared
     * with each athlete's stats to pick and highlight leaders.
     */
    private ScoutLeader teamAHighs;
    private ScoutLeader teamBHighs;

    private TeamColor teamAColor;
    private TeamColor teamBColor;
    private ScoutLeader matchHighs;

    private FrameLayout frlAdView;
    private Preferencias prefs;
    /**
     * Source of every value shown. Only the one-argument constructor sets it, and onCreateView
     * reads it without a null check.
     */
    private Partida match;

    /**
     * Pool of athletes whose profiles have loaded. Its size is compared with the count of
     * qualifying athletes to tell when loading is done, and renderMatchFeatures later removes the
     * picked athletes from it.
     */
    private ArrayList<Atleta> athletesFeatures;

    public ViewMatchResume() {
    }

    /**
     * Lint's ValidFragment check is suppressed because this constructor takes a parameter; the
     * match lives only in the field, not in the fragment's arguments.
     */
    @SuppressLint("ValidFragment")
    public ViewMatchResume(Partida match) {
        this.match = match;
    }

    /**
     * Builds the listener for the participation read. count is a one-element array so the inner
     * profile callbacks can read the number the outer loop increments. Only participations whose
     * tipoParticipacao contains "0" are counted and loaded. If none qualify, or any profile read
     * fails, the size never matches the count and the feature columns stay empty, since both
     * cancellation handlers do nothing.
     */
    private ValueEventListener getMatchFeatures() {
        final int[] count = {0};
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshotAthletes) {
                for (DataSnapshot athleteSnap : snapshotAthletes.getChildren()) {
                    final Atleta atleta = athleteSnap.getValue(Atleta.class);

                    // The loop counts every qualifying athlete before it returns, and the profile
                    // callbacks arrive afterwards on the main thread, so the completion check
                    // below compares against the final count.
                    if (atleta.getTipoParticipacao().contains("0")) {
                        count[0] += 1;
                        profileReference = new Perfil().getById(athleteSnap.getKey());
                        profileReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshotProfile) {
                                // The participation key becomes the athlete's telefone. Feature
                                // selection, removal and the profile screen all identify the
                                // athlete by it.
                                atleta.setTelefone(athleteSnap.getKey());
                                atleta.setPerfil(snapshotProfile.getValue(Perfil.class));

                                matchHighs.setFundamentalsHighs(atleta);
                                athletesFeatures.add(atleta);

                                // An athlete whose equipe is neither "A" nor "B" still enters the
                                // pool and counts toward completion. It updates no team tracker
                                // and is never featured, because every selector filters by team.
                                if (atleta.getEquipe().equals("A")) {
                                    teamAHighs.setFundamentalsHighs(atleta);
                                } else if (atleta.getEquipe().equals("B")) {
                                    teamBHighs.setFundamentalsHighs(atleta);
                                }
                                // Rendering waits until every counted athlete's profile has
                                // arrived and been added. Team leaders and the feature pool are
                                // only complete at that point. A screen already left renders
                                // nothing.
                                if (count[0] == athletesFeatures.size() && isAdded()) {
                                    renderMatchFeatures("A", teamAHighs, lntTeamAFeatures, teamAColor);
                                    renderMatchFeatures("B", teamBHighs, lntTeamBFeatures, teamBColor);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Returns the share button listener, which is attached only for a finished match that has a
     * profile. Options 0 and 1 add the final-score or features label and ".jpg" to the file name.
     * Any other index keeps only the match name and date, with no extension.
     */
    private View.OnClickListener shareMatchResults() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
                builder.setCancelable(true);
                builder.setItems(R.array.resume_match_share_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String imgName = match.getNome() + "_" + AppDate.getFullDateText(match.getOcorridaEm(), getActivity());
                        if (which == 0) {
                            imgName += " " + getString(R.string.resume_match_final) + ".jpg";
                        } else if (which == 1) {
                            imgName += " " + getString(R.string.resume_match_features) + ".jpg";
                        }
                        // The share view is rendered to a bitmap and stored before the share
                        // intent refers to the image by name. The features view lent to it goes
                        // back to its place on screen afterwards.
                        ViewGroup featuresParent = (ViewGroup) lntFeatures.getParent();
                        // Parent and index are captured before getShareLayout runs. For option 1
                        // that call moves lntFeatures into the share layout, and getParent would
                        // then return the share container instead.
                        int featuresIndex = featuresParent.indexOfChild(lntFeatures);
                        Sharer.store(Sharer.getBitmapFromView(getShareLayout(which)), imgName);
                        // At this point lntFeatures' parent is the share container. Removing it
                        // there and re-adding it at the saved index restores the original
                        // on-screen order. For option 0 the view never moved.
                        if (which == 1) {
                            ((ViewGroup) lntFeatures.getParent()).removeView(lntFeatures);
                            featuresParent.addView(lntFeatures, featuresIndex);
                        }
                        Sharer.shareImage(imgName, getActivity(), "@demo_handle", "#" + getString(R.string.app_name) + " " + match.getNome());
                    }
                });
                builder.create().show();
            }
        };
    }

    /**
     * Binds views, creates fresh leader trackers and an empty feature pool, and draws what comes
     * straight from the match. The team colors must exist before renderMatchRating and
     * renderMatchResume, because renderResumeAttribute tints its bars with them. The trackers and
     * pool must exist before the participation read starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.fragment_resume_match, container, false);
        frlAdView = (FrameLayout) v.findViewById(R.id.frl_ad_view);
        lntFeatures = (LinearLayout) v.findViewById(R.id.lnt_match_features);
        lntResumeAttrs = (LinearLayout) v.findViewById(R.id.lnt_resume_attributes);
        lntRatingAttrs = (LinearLayout) v.findViewById(R.id.lnt_rating_attributes);
        lntTeamAFeatures = (LinearLayout) v.findViewById(R.id.lnt_teamA_features);
        lntTeamBFeatures = (LinearLayout) v.findViewById(R.id.lnt_teamB_features);
        txvTeamAName = (TextView) v.findViewById(R.id.txv_resume_teamA_name);
        txvTeamBName = (TextView) v.findViewById(R.id.txv_resume_teamB_name);
        txvTeamAPts = (TextView) v.findViewById(R.id.txv_resume_teamA_pts);
        txvTeamBPts = (TextView) v.findViewById(R.id.txv_resume_teamB_pts);
        teamAVictory = (ImageView) v.findViewById(R.id.img_teamA_victory);
        teamBVictory = (ImageView) v.findViewById(R.id.img_teamB_victory);
        btnShare = (ImageView) v.findViewById(R.id.btn_share_match);

        // onStart reads prefs, which works because the fragment lifecycle runs onCreateView first.
        prefs = new Preferencias(getActivity().getApplicationContext());
        athletesFeatures = new ArrayList<>();
        matchHighs = new ScoutLeader();
        teamAHighs = new ScoutLeader();
        teamBHighs = new ScoutLeader();

        teamAColor = new TeamColor(match.getCorEquipeA(), getActivity().getApplicationContext());
        txvTeamAName.setTextColor(teamAColor.getBgColor());
        txvTeamAName.setText(match.getNomeEquipeA().toUpperCase());
        txvTeamAPts.setBackgroundTintList(ColorStateList.valueOf(teamAColor.getDarkColor()));
        txvTeamAPts.setText(String.valueOf(match.getPontosEquipeA()));

        teamBColor = new TeamColor(match.getCorEquipeB(), getActivity().getApplicationContext());
        txvTeamBName.setTextColor(teamBColor.getBgColor());
        txvTeamBName.setText(match.getNomeEquipeB().toUpperCase());
        txvTeamBPts.setBackgroundTintList(ColorStateList.valueOf(teamBColor.getDarkColor()));
        txvTeamBPts.setText(String.valueOf(match.getPontosEquipeB()));

        // Athlete features exist only for a finished match. Otherwise the whole section is hidden
        // and no database read is made.
        if (match.getFinalizadaEm() != null) {
            athletesRef = match.getParticipationsById(match.getId());
            athletesRef.addListenerForSingleValueEvent(getMatchFeatures());
        } else {
            lntFeatures.setVisibility(View.GONE);
        }

        renderMatchRating(container);

        renderMatchResume(container);

        // A finished match with a profile gets the share dialog, and a finished match without one
        // shows a toast instead. For an unfinished match the button's visibility and click
        // handling are left as the layout defines them.
        if (match.getProfile() != null && match.getFinalizadaEm() != null) {
            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnClickListener(shareMatchResults());
        } else if (match.getFinalizadaEm() != null) {
            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getString(R.string.resume_match_share_empty), Toast.LENGTH_LONG).show();
                }
            });
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is loaded on every start unless the user is premium.
        if (!prefs.isPremium())
            AdHelper.loadBanner(frlAdView, getActivity());
    }

    /**
     * Shows the victory icons and ten stat rows in a fixed order. Turnovers and fouls pass isDark
     * false, so their bars use each team's regular color instead of the dark one used for the
     * other eight stats.
     */
    private void renderMatchResume(ViewGroup container) {
        renderVictory(teamAVictory, teamBVictory);

        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.rebounds), match.getRebotesEquipeA(), match.getRebotesEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.assists), match.getAssistenciasEquipeA(), match.getAssistenciasEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.steals), match.getRoubosEquipeA(), match.getRoubosEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.blocks), match.getBloqueiosEquipeA(), match.getBloqueiosEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.biggestLead), match.getMaiorLiderancaEquipeA(), match.getMaiorLiderancaEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.threePoints), match.getTresPontosEquipeA(), match.getTresPontosEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.dropShots), match.getArremessosEquipeA(), match.getArremessosEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.freeThrows), match.getLancesLivresEquipeA(), match.getLancesLivresEquipeB(), true));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.turnovers), match.getTurnOversEquipeA(), match.getTurnOversEquipeB(), false));
        lntResumeAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.fouls), match.getFaltasEquipeA(), match.getFaltasEquipeB(), false));
    }

    /**
     * Adds up to two rows: the team ratings, only when both are set, and the match participation
     * ratings, only for a finished match. The team ratings are strings parsed with
     * Float.parseFloat, which throws NumberFormatException on text that is not a number.
     */
    private void renderMatchRating(ViewGroup container) {
        if (match.getRatingEquipeA() != null && match.getRatingEquipeB() != null) {
            lntRatingAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.resume_match_teams), Float.parseFloat(match.getRatingEquipeA()), Float.parseFloat(match.getRatingEquipeB()), true));
        }
        if (match.getFinalizadaEm() != null) {
            lntRatingAttrs.addView(renderResumeAttribute(inflater.inflate(R.layout.lnt_item_resume_match, container, false), getString(R.string.resume_match_match), match.getEquipeAPartRating(), match.getEquipeBPartRating(), true));
        }
    }

    /**
     * Takes the target icons as parameters so the same logic serves the screen and the share
     * layout. For a finished match, team A's icon shows only when A scored strictly more; any
     * other result, a tie included, shows team B's. An unfinished match hides both.
     */
    private void renderVictory(ImageView teamAVictory, ImageView teamBVictory) {
        if (match.getFinalizadaEm() != null) {
            if (match.getPontosEquipeA() > match.getPontosEquipeB()) {
                teamAVictory.setVisibility(View.VISIBLE);
                teamBVictory.setVisibility(View.GONE);
            } else {
                teamAVictory.setVisibility(View.GONE);
                teamBVictory.setVisibility(View.VISIBLE);
            }
        } else {
            teamBVictory.setVisibility(View.GONE);
            teamAVictory.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one inflated comparison row and returns it cast to LinearLayout, so lnt must be one.
     * Each value is shown as the text before the decimal point of String.valueOf: 12.0 shows "12"
     * and 7.85 shows "7". Each bar's layout weight is that team's share of the total, rounded to
     * two places: A=30, B=10 gives 0.75 and 0.25.
     */
    private LinearLayout renderResumeAttribute(final View lnt, final String text, final float valueA, final float valueB, boolean isDark) {
        ImageView imgTeamA = (ImageView) lnt.findViewById(R.id.img_resume_attrA_line);
        ImageView imgTeamB = (ImageView) lnt.findViewById(R.id.img_resume_attrB_line);
        TextView txvTeamA = (TextView) lnt.findViewById(R.id.txv_resume_attrA_value);
        TextView txvTeamB = (TextView) lnt.findViewById(R.id.txv_resume_attrB_value);
        TextView txvAttribute = (TextView) lnt.findViewById(R.id.txv_resume_attr_name);
        float heightTeamA;
        float heightTeamB;

        txvAttribute.setText(text);
        txvTeamA.setText(String.valueOf(valueA).split("\\.")[0]);
        txvTeamB.setText(String.valueOf(valueB).split("\\.")[0]);

        // When both values are zero or less, neither bar is touched and the division is never
        // reached. A 0-0 row keeps the layout's default bars.
        if (valueA > 0 || valueB > 0) {
            // A side with a value of zero or less is hidden, and the other side's share is 1.0:
            // A=4, B=0 gives A a weight of 1.0 alone.
            if (valueA > 0) {
                // isDark picks the team's dark color over its regular one. SRC_OVER draws that
                // color over the bar's background drawable.
                imgTeamA.getBackground().setColorFilter(isDark ? teamAColor.getDarkColor() : teamAColor.getColor(), PorterDuff.Mode.SRC_OVER);
                heightTeamA = round(valueA / (valueA + valueB), 2);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgTeamA.getLayoutParams();
                params.weight = heightTeamA;
                imgTeamA.setLayoutParams(params);
            } else {
                imgTeamA.setVisibility(View.GONE);
            }

            if (valueB > 0) {
                imgTeamB.getBackground().setColorFilter(isDark ? teamBColor.getDarkColor() : teamBColor.getColor(), PorterDuff.Mode.SRC_OVER);
                heightTeamB = round(valueB / (valueA + valueB), 2);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgTeamB.getLayoutParams();
                params.weight = heightTeamB;
                imgTeamB.setLayoutParams(params);
            } else {
                imgTeamB.setVisibility(View.GONE);
            }
        }
        return (LinearLayout) lnt;
    }

    /**
     * Picks up to three featured athletes for one team: the points leader, the assists leader and
     * the rebounds leader. All three are chosen from the full pool before any is removed, so one
     * athlete can lead several stats. A repeated athlete is replaced by the highest-rated athlete
     * of the team still in the pool. Example: X leads points and assists, Y leads rebounds and Z
     * is the best-rated of the rest, so the cards show X, Z and Y.
     */
    private void renderMatchFeatures(String team, final ScoutLeader teamHighs, LinearLayout lnt, final TeamColor teamColor) {
        // Selectors filter the shared pool by team, so the removals made for team A never change
        // team B's picks.
        Atleta firstAtleta = getMaxPoint(team, teamHighs);
        Atleta secondAtleta = getMaxAssist(team, teamHighs);
        Atleta thirdAtleta = getMaxRebound(team, teamHighs);

        // If a selector found no one, its Atleta was never given a telefone here. When that
        // telefone is null, removeFromFeatures matches no pool entry, because each entry's
        // telefone came from a snapshot key.
        removeFromFeatures(firstAtleta.getTelefone());
        removeFromFeatures(secondAtleta.getTelefone());
        removeFromFeatures(thirdAtleta.getTelefone());

        // A null telefone marks an empty pick, which is never treated as a duplicate. The picks
        // are removed before this check, so the replacement from getMaxRating can't be an athlete
        // already shown.
        if (firstAtleta.getTelefone() != null && secondAtleta.getTelefone() != null && firstAtleta.getTelefone().equals(secondAtleta.getTelefone())) {
            secondAtleta = getMaxRating(team);
            removeFromFeatures(secondAtleta.getTelefone());
        }

        if (firstAtleta.getTelefone() != null && thirdAtleta.getTelefone() != null && firstAtleta.getTelefone().equals(thirdAtleta.getTelefone())) {
            thirdAtleta = getMaxRating(team);
            removeFromFeatures(thirdAtleta.getTelefone());
        }

        // Runs after second may have been replaced, so it only catches a second and third who led
        // their stats independently.
        if (secondAtleta.getTelefone() != null && thirdAtleta.getTelefone() != null && secondAtleta.getTelefone().equals(thirdAtleta.getTelefone())) {
            thirdAtleta = getMaxRating(team);
            removeFromFeatures(thirdAtleta.getTelefone());
        }

        // An empty pick draws no card, so a team can show fewer than three athletes.
        if (firstAtleta.getTelefone() != null) {
            lnt.addView(
                    renderFeatureAthlete(
                            firstAtleta,
                            getFeatureFundamentals(firstAtleta),
                            teamColor,
                            teamHighs));
        }

        if (secondAtleta.getTelefone() != null) {
            lnt.addView(
                    renderFeatureAthlete(
                            secondAtleta,
                            getFeatureFundamentals(secondAtleta),
                            teamColor,
                            teamHighs));
        }

        if (thirdAtleta.getTelefone() != null) {
            lnt.addView(
                    renderFeatureAthlete(
                            thirdAtleta,
                            getFeatureFundamentals(thirdAtleta),
                            teamColor,
                            teamHighs));
        }
    }

    /**
     * Collects this team's athletes whose points equal the team high. Ties go to
     * getMaxRattingIndex, and no match yields an empty Atleta. The assist and rebound selectors
     * below follow the same pattern.
     */
    private Atleta getMaxPoint(String team, ScoutLeader teamHighs) {
        ArrayList<Atleta> athletes = new ArrayList<>();
        for (Atleta athlete : athletesFeatures) {
            if (athlete.getPartPontos() == teamHighs.getPontos()
                    && athlete.getEquipe().equals(team)) {
                athletes.add(athlete);
            }
        }
        if (athletes.size() > 1) {
            return athletes.get(getMaxRattingIndex(athletes));
        } else if (athletes.size() > 0) {
            return athletes.get(0);
        } else {
            return new Atleta();
        }
    }

    /**
     * Same selection using assists. The size == 1 branch acts like size > 0, since larger sizes
     * are handled first.
     */
    private Atleta getMaxAssist(String team, ScoutLeader teamHighs) {
        ArrayList<Atleta> athletes = new ArrayList<>();
        for (Atleta athlete : athletesFeatures) {
            if (athlete.getPartAssistencias() == teamHighs.getAssitencia()
                    && athlete.getEquipe().equals(team)) {
                athletes.add(athlete);
            }
        }
        if (athletes.size() > 1) {
            return athletes.get(getMaxRattingIndex(athletes));
        } else if (athletes.size() == 1) {
            return athletes.get(0);
        } else {
            return new Atleta();
        }
    }

    /**
     * Same selection using rebounds.
     */
    private Atleta getMaxRebound(String team, ScoutLeader teamHighs) {
        ArrayList<Atleta> athletes = new ArrayList<>();
        for (Atleta athlete : athletesFeatures) {
            if (athlete.getPartRebotes() == teamHighs.getRebote()
                    && athlete.getEquipe().equals(team)) {
                athletes.add(athlete);
            }
        }
        if (athletes.size() > 1) {
            return athletes.get(getMaxRattingIndex(athletes));
        } else if (athletes.size() > 0) {
            return athletes.get(0);
        } else {
            return new Atleta();
        }
    }

    /**
     * Finds the team's highest partRating above zero. rating holds the running maximum, and an
     * athlete is added only when strictly higher, so the last entry is the maximum and ties keep
     * the earlier athlete. Ratings 5, 8, 8 add the first two and return the first athlete rated 8.
     * If every remaining athlete rates zero or less, an empty Atleta is returned.
     */
    private Atleta getMaxRating(String team) {
        ArrayList<Atleta> athletes = new ArrayList<>();
        float rating = 0;
        for (Atleta athlete : athletesFeatures) {
            if (athlete.getPartRating() > rating && athlete.getEquipe().equals(team)) {
                rating = athlete.getPartRating();
                athletes.add(athlete);
            }
        }
        if (athletes.size() > 0) {
            return athletes.get(athletes.size() - 1);
        } else {
            return new Atleta();
        }
    }

    /**
     * Pairs six stats with their labels. renderFeatureAthlete shows the first three entries after
     * orderFundamentalsByValue has reordered the list. Each label is also the name
     * renderFeatureNumbers passes to getValueByName to look up the team high.
     */
    private ArrayList<Fundamental> getFeatureFundamentals(Atleta atleta) {
        ArrayList<Fundamental> fundamentals = new ArrayList<>();
        fundamentals.add(new Fundamental(atleta.getPartPontos(), getString(R.string.pts)));
        fundamentals.add(new Fundamental(atleta.getPartBloqueios(), getString(R.string.blo)));
        fundamentals.add(new Fundamental(atleta.getPartTresPontos(), getString(R.string.pt3)));
        fundamentals.add(new Fundamental(atleta.getPartAssistencias(), getString(R.string.ass)));
        fundamentals.add(new Fundamental(atleta.getPartRoubos(), getString(R.string.stl)));
        fundamentals.add(new Fundamental(atleta.getPartRebotes(), getString(R.string.reb)));
        orderFundamentalsByValue(fundamentals);
        return fundamentals;
    }

    /**
     * Removes every entry with that telefone, going through the iterator so removal during
     * traversal doesn't throw ConcurrentModificationException. Every pool entry has a non-null
     * telefone, so a null argument removes nothing.
     */
    private void removeFromFeatures(String athlete) {
        Iterator<Atleta> it = athletesFeatures.iterator();
        while (it.hasNext()) {
            Atleta atleta = it.next();
            if (atleta.getTelefone().equals(athlete)) {
                it.remove();
            }
        }
    }

    /**
     * Returns the index of the first athlete with the highest partRating above zero. If every
     * rating is zero or less it returns 0, so the first athlete in the list wins. Ratings 0, 6, 6
     * give index 1.
     */
    public int getMaxRattingIndex(ArrayList<Atleta> athletes) {
        float maxRating = 0;
        int max = 0;
        for (int i = 0; i < athletes.size(); i++) {
            if (athletes.get(i).getPartRating() > maxRating) {
                maxRating = athletes.get(i).getPartRating();
                max = i;
            }
        }
        return max;
    }

    /**
     * Inflates one feature card. Clicking it opens ViewProfile with the telefone as profileId,
     * unless the athlete's fake field holds anything other than empty or "0", in which case a
     * warning toast shows. fundamentals needs at least three entries, and getFeatureFundamentals
     * supplies six.
     */
    private View renderFeatureAthlete(final Atleta atleta, ArrayList<Fundamental> fundamentals, final TeamColor teamColor, final ScoutLeader teamHigh) {
        View lntFeature = inflater.inflate(R.layout.lnt_athlete_feature, null);
        LinearLayoutCompat lntWrapper = (LinearLayoutCompat) lntFeature.findViewById(R.id.lnt_athlete_feature);
        lntWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(atleta.getFake()) || atleta.getFake().equals("0")) {
                    Intent activity = new Intent(getActivity(), ViewProfile.class);
                    activity.putExtra("profileId", atleta.getTelefone());
                    startActivity(activity);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.resume_match_fake_athlete_warnning), Toast.LENGTH_LONG).show();
                }
            }
        });
        FrameLayout frlAvatarAthlete = (FrameLayout) lntFeature.findViewById(R.id.frl_athlete_resume_avatar);
        CircleImageView imgAvatarBorder = (CircleImageView) frlAvatarAthlete.findViewById(R.id.img_athlete_resume_avatar);
        imgAvatarBorder.setBorderWidth((int) getResources().getDimension(R.dimen.avatar_border_width));
        imgAvatarBorder.setBorderColor(teamColor.getDarkColor());
        TextView txvName = (TextView) lntFeature.findViewById(R.id.txv_feature_athlete_name);
        TextView txvNumber = (TextView) lntFeature.findViewById(R.id.txv_feature_athlete_number);
        LinearLayout lntFund1 = (LinearLayout) lntFeature.findViewById(R.id.lnt_first_fundamental);
        LinearLayout lntFund2 = (LinearLayout) lntFeature.findViewById(R.id.lnt_second_fundamental);
        LinearLayout lntFund3 = (LinearLayout) lntFeature.findViewById(R.id.lnt_third_fundamental);
        TextView txvFund1 = (TextView) lntFeature.findViewById(R.id.txv_first_fundamental);
        TextView txvFundVal1 = (TextView) lntFeature.findViewById(R.id.txv_first_fundamental_value);
        TextView txvFund2 = (TextView) lntFeature.findViewById(R.id.txv_second_fundamental);
        TextView txvFundVal2 = (TextView) lntFeature.findViewById(R.id.txv_second_fundamental_value);
        TextView txvFund3 = (TextView) lntFeature.findViewById(R.id.txv_third_fundamental);
        TextView txvFundVal3 = (TextView) lntFeature.findViewById(R.id.txv_third_fundamental_value);

        txvName.setText(atleta.getNome());
        txvNumber.setText(atleta.getNumero());

        renderFeatureConquestsAvatar(atleta, frlAvatarAthlete, teamColor);
        renderFeatureNumbers(fundamentals.get(0), lntFund1, txvFund1, txvFundVal1, teamHigh, teamColor);
        renderFeatureNumbers(fundamentals.get(1), lntFund2, txvFund2, txvFundVal2, teamHigh, teamColor);
        renderFeatureNumbers(fundamentals.get(2), lntFund3, txvFund3, txvFundVal3, teamHigh, teamColor);

        return lntFeature;
    }

    /**
     * Starts from the standard athlete background, then uses Glide to load avatars/<telefone>.png
     * from Firebase Storage. The signature is the avatar field, or the telefone when that is null,
     * so Glide's cache key changes when the avatar value changes. The standard image shows on
     * error.
     */
    private void renderFeatureConquestsAvatar(Atleta atleta, FrameLayout frlAvatar, TeamColor teamColor) {
        frlAvatar.findViewById(R.id.img_athlete_resume_avatar)
                .setBackgroundResource(R.drawable.ic_standard_athlete);

        // Load profile photo from fireBaseStorage
        Glide
                .with(getActivity().getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(DbConfig.getStorageReference().child("avatars").child(atleta.getTelefone() + ".png"))
                .skipMemoryCache(false)
                .signature(new StringSignature((atleta.getAvatar() != null) ? atleta.getAvatar() : atleta.getTelefone()))
                .error(R.drawable.ic_standard_athlete)
                .into((ImageView) frlAvatar.findViewById(R.id.img_athlete_resume_avatar));

        // The MVP badge shows when isMvp contains "1" anywhere in the string.
        if (atleta.getIsMvp() != null && atleta.getIsMvp().contains("1")) {
            frlAvatar.findViewById(R.id.img_athlete_resume_mvp).setVisibility(View.VISIBLE);
        } else {
            frlAvatar.findViewById(R.id.img_athlete_resume_mvp).setVisibility(View.GONE);
        }

        // The double-digit badge is tinted with the team's colors. digitosDuplos is parsed into an
        // Integer, so non-numeric text throws NumberFormatException.
        if (atleta.getDigitosDuplos() != null) {
            frlAvatar.findViewById(R.id.lnt_athlete_resume_double_digits_border).setVisibility(View.VISIBLE);
            frlAvatar.findViewById(R.id.lnt_athlete_resume_double_digits_border).setBackgroundTintList(ColorStateList.valueOf(teamColor.getBgColor()));
            frlAvatar.findViewById(R.id.lnt_athlete_resume_double_digits_bg).setBackgroundTintList(ColorStateList.valueOf(teamColor.getDarkColor()));
            ((TextView) frlAvatar.findViewById(R.id.txv_double_digit_conquest)).setTextColor(teamColor.getLigthColor());
            ((TextView) frlAvatar.findViewById(R.id.txv_double_digit_conquest)).setText(Conquista.getDoubleDigitText(new Integer(atleta.getDigitosDuplos())));
        } else {
            frlAvatar.findViewById(R.id.lnt_athlete_resume_double_digits_border).setVisibility(View.GONE);
        }

        if (atleta.getConquistasPessoais() != null) {
            frlAvatar.findViewById(R.id.lnt_athlete_resume_personal_conquest).setVisibility(View.VISIBLE);
            // Personal conquests are comma-separated. A single entry shows its text followed by
            // "+", and two or more entries collapse to "++".
            String[] pointArr = atleta.getConquistasPessoais().split(",");
            if (pointArr.length == 1) {
                ((TextView) frlAvatar.findViewById(R.id.txv_personal_conquest)).setText(Conquista.getPersonalText(pointArr[0]) + "+");
            } else {
                ((TextView) frlAvatar.findViewById(R.id.txv_personal_conquest)).setText("++");
            }
        } else {
            frlAvatar.findViewById(R.id.lnt_athlete_resume_personal_conquest).setVisibility(View.GONE);
        }
    }

    /**
     * Shows a stat only when its value is positive and hides its row otherwise. A value equal to
     * the team high for that stat is drawn bold in the team's dark color; any other value is gray.
     */
    private void renderFeatureNumbers(Fundamental fund, LinearLayout lnt, TextView txvFund, TextView txvFundVal, ScoutLeader teamHigh, TeamColor teamColor) {
        if (fund.getValue() > 0) {
            txvFund.setText(fund.getName());
            txvFundVal.setText(String.valueOf(fund.getValue()));
            if (fund.getValue() == teamHigh.getValueByName(fund.getName(), getActivity())) {
                txvFund.setTextColor(teamColor.getDarkColor());
                txvFundVal.setTextColor(teamColor.getDarkColor());
                txvFundVal.setTypeface(null, Typeface.BOLD);
            } else {
                txvFund.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
                txvFundVal.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
            }
        } else {
            lnt.setVisibility(View.GONE);
        }
    }

    private void orderFundamentalsByValue(ArrayList<Fundamental> arr) {
        Collections.sort(arr, new Comparator<Fundamental>() {
            @Override
            public int compare(Fundamental o1, Fundamental o2) {
                if (o1.getValue() > o2.getValue()) {
                    return -1;
                } else if (o2.getValue() < o1.getValue()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Rounds half up to the given number of decimals. Going through Float.toString makes
     * BigDecimal start from the float's short decimal text instead of its exact binary value. So
     * 0.125f rounds to 0.13, and 2/3 as a float, printed as 0.6666667, rounds to 0.67.
     */
    private static float round(float d, int decimal) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }


    /**
     * Builds the off-screen view that Sharer turns into a bitmap: title, date, both scores with
     * team tints, and the victory icons. Any option other than 1 produces this score-only image.
     */
    private View getShareLayout(int shareOption) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.share_resume_match, null);
        ((TextView) layout.findViewById(R.id.txv_title_share)).setText(match.getNome());
        ((TextView) layout.findViewById(R.id.txv_sub_title_share)).setText(AppDate.getFullDateText(match.getOcorridaEm(), getActivity().getApplicationContext()));
        layout.findViewById(R.id.txv_resume_teamA_pts_share).setBackgroundTintList(ColorStateList.valueOf(teamAColor.getDarkColor()));
        ((TextView) layout.findViewById(R.id.txv_resume_teamA_pts_share)).setText(String.valueOf(match.getPontosEquipeA()));
        layout.findViewById(R.id.txv_resume_teamB_pts_share).setBackgroundTintList(ColorStateList.valueOf(teamBColor.getDarkColor()));
        ((TextView) layout.findViewById(R.id.txv_resume_teamB_pts_share)).setText(String.valueOf(match.getPontosEquipeB()));

        ImageView teamAVictoryShare = (ImageView) layout.findViewById(R.id.img_teamA_victory_share);
        ImageView teamBVictoryShare = (ImageView) layout.findViewById(R.id.img_teamB_victory_share);
        renderVictory(teamAVictoryShare, teamBVictoryShare);

        // Both image views are looked up in the whole activity window, not in this fragment's
        // view. They must be in the current hierarchy when sharing starts, and their drawing-cache
        // bitmaps are copied into the share layout.
        ImageView imgProfileBg = (ImageView) getActivity().getWindow().getDecorView().findViewById(R.id.img_match_profile);
        ImageView imgProfile = (ImageView) getActivity().getWindow().getDecorView().findViewById(R.id.img_config_match_avatar);
        imgProfileBg.buildDrawingCache(true);
        imgProfile.buildDrawingCache(true);
        ((ImageView) layout.findViewById(R.id.img_profile_share)).setImageBitmap(imgProfileBg.getDrawingCache(true));
        ((ImageView) layout.findViewById(R.id.img_avatar_share)).setImageBitmap(imgProfile.getDrawingCache(true));

        // For the features option, the existing features view is detached from this fragment and
        // moved into the share layout; the caller puts it back once the bitmap is drawn.
        if (shareOption == 1) {
            ((ViewGroup) lntFeatures.getParent()).removeView(lntFeatures);
            ((LinearLayout) layout.findViewById(R.id.lnt_share_match_resume)).addView(lntFeatures);
        }
        return layout;
    }
}
