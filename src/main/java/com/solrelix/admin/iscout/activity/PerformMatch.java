/*
 * Runs the live scoring screen for a single match. onCreate wires the views and builds three
 * Firebase listeners, and onStart attaches them. The match listener repaints the header, scores
 * and team colours. The on-court child listener draws one item per athlete into ten court slots,
 * five per team, and the off-court listener fills the two bench lists. Tapping an on-court athlete
 * opens a scout panel whose buttons write each event to that athlete's and that team's per-period
 * Scout, then persist both. Dragging moves athletes between slots, teams and the bench.
 * finishMatch reads every participation once and writes winners, MVP, double digits, scouts,
 * ratings, conquests, notifications and credits.
 */
package com.solrelix.admin.iscout.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.OffCourtAthletes;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.ConquestGenerator;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Notificacao;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.solrelix.admin.iscout.model.Scout;
import com.solrelix.admin.iscout.model.Seguidor;
import com.solrelix.admin.iscout.model.Usuario;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Activity that holds the whole match state in fields shared by the Firebase callbacks, the click
 * and drag listeners it creates, and the end-of-match pipeline. Every callback runs on the main
 * thread, so the fields are read and written without locking.
 */
public class PerformMatch extends AppCompatActivity {
    /**
     * Kept as a string and parsed with new Integer in genCredits, so it must stay a valid integer;
     * each personal-conquest award adds this many credits.
     */
    private final String PERSONAL_CONQUEST_CREDIT_COUNT = "1";
    //Layouts and contens
    public LinearLayout lntTeamAStats, lntTeamAScore, lntTeamAScout;
    /**
     * Score, fouls and timeouts text for team A, refreshed from every match snapshot.
     */
    public TextView txvTeamAName, txvTeamAScore, txvTeamAFouls, txvTeamATimes;
    /**
     * Team B header containers, recoloured with team B's dark and transparent colours on each
     * match snapshot.
     */
    public LinearLayout lntTeamBStats, lntTeamBScore, lntTeamBScout;
    public TextView txvTeamBName, txvTeamBScore, txvTeamBFouls, txvTeamBTimes;
    /**
     * Court background and the two half-court containers; a half-court is hidden while the other
     * team's scout panel is open.
     */
    public LinearLayout lntCourt, lntTeamACourt, lntTeamBCourt;
    /**
     * Loading overlay, shown from onCreate until the first live match snapshot, and again while a
     * finish is being processed.
     */
    public LinearLayout lntLoading;
    /**
     * Court slots for team A; renderParticipant keeps at most one athlete item in each slot.
     */
    public RelativeLayout rltTeamAPos1, rltTeamAPos2, rltTeamAPos3, rltTeamAPos4, rltTeamAPos5;
    /**
     * Court slots for team B, addressed by posQuadra values "1" to "5".
     */
    public RelativeLayout rltTeamBPos1, rltTeamBPos2, rltTeamBPos3, rltTeamBPos4, rltTeamBPos5;
    /**
     * Score and scout areas; defineSpecialEventListeners gives them drop handlers with a null
     * team, so drops on them are always rejected and the dragged view is shown again.
     */
    public RelativeLayout rltTeamAScore, rltTeamBScore, rltTeamAScout, rltTeamBScout;
    /**
     * Bench drop zones; dropping an on-court athlete here sends them off court on that team.
     */
    private FrameLayout frlTeamAOffCourt, frlTeamBOffCourt;

    //Users and Athletes
    private String id;
    /**
     * Replaced wholesale by each snapshot in getMatch, so any closure that reads match sees the
     * latest server state.
     */
    private Partida match;
    /**
     * Mirror of the on-court participations currently drawn; the child listener looks entries up
     * here by telefone to replace or remove them.
     */
    private ArrayList<Atleta> onCourtAthletes;
    /**
     * Bench list backing offCourtAdapterTeamA; it is mutated in place, so the adapter must be
     * notified after each change.
     */
    private ArrayList<Atleta> offCourtAthletesTeamA;
    private ArrayList<Atleta> offCourtAthletesTeamB;
    /**
     * Adapters bound to the two bench lists; onChildRemoved asks both to drop a key, because only
     * one of them holds it.
     */
    private OffCourtAthletes offCourtAdapterTeamA;
    private OffCourtAthletes offCourtAdapterTeamB;
    private LayoutInflater inflater = null;
    /**
     * Built from the match's team colour values in getMatch and read when items are drawn and
     * styled, so they must exist before any athlete is rendered.
     */
    private TeamColor teamAColors, teamBColors;

    //Preferences and stats
    private Preferencias prefs;
    /**
     * Index of the current period in every scout list. It is copied into each scout button
     * listener at bind time, not read on each click.
     */
    private int periodoAtual;
    /**
     * addingScout picks add or remove mode for the scout buttons; pinnedScout keeps the panel open
     * after a scout and persists across panels.
     */
    private Boolean addingScout, pinnedScout;
    /**
     * When true, the number badge is hidden on athlete items.
     */
    private Boolean viewAvatars;

    //Toolbar and title
    private Toolbar tbrMain;
    LinearLayoutCompat lntTitle;
    LinearLayoutCompat tbrBackIcon;
    /**
     * Toolbar title and subtitle, filled with the match name and "A vs B" from each snapshot.
     */
    private TextView txvMatchTitle, txvMatchSubTitle;
    private ImageView imgMatchAvatar;

    //Offcourt athletes
    private RecyclerView rcvOffCourtAthletesTeamA, rcvOffCourtAthletesTeamB;

    //Firebase Ref
    private DatabaseReference matchReference;
    /**
     * Queries for on-court and off-court participations of this match, each paired with its child
     * listener.
     */
    private Query onCourtAthletesRef, offCourtAthletesRef;
    private ChildEventListener offCourtAthletesListener, onCourtAthletesListener;
    private ValueEventListener matchEventListener;

    //Ads
    private InterstitialAd mInterstitialAd;

    //Control Vars
    private String participationType;
    /**
     * Debounce flag: false from a scout tap until 500 ms later, so fast repeated taps record only
     * one event.
     */
    private Boolean scoutAvaible = true;
    private boolean finished = false;
    /**
     * Count of participations whose type contains "0", recomputed in every finish and used as the
     * divisor for the rating average.
     */
    private int athletesParticipantCount = 0;
    /**
     * Rating totals computed in finishMatch and read later by updateAthleteRating through
     * totalRatingGenerated.
     */
    private float teamARatingGenerated, teamBRatingGenerated, ratingGeneratedAvg, totalRatingGenerated;

    /**
     * Wires views and state, and builds but does not attach the Firebase listeners; onStart
     * attaches them, so the screen shows only the loading overlay until the first callbacks
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perform_match);

        // Preloads an interstitial so it may be ready when a match is finished; finishMatch shows
        // it only if it has loaded.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //Find loading layout reference
        lntLoading = findViewById(R.id.lnt_content_load);
        // Stays visible until getMatch receives a snapshot of an unfinished match and fades it
        // out.
        lntLoading.setVisibility(View.VISIBLE);

        //Find teams layouts references
        txvTeamAName = findViewById(R.id.txv_teamA_name);
        txvTeamAScore = findViewById(R.id.txv_teamA_score);
        txvTeamAFouls = findViewById(R.id.txv_teamA_fouls);
        txvTeamATimes = findViewById(R.id.txv_teamA_times);
        lntCourt = findViewById(R.id.lnt_court);
        frlTeamAOffCourt = findViewById(R.id.frl_teamA_off_court);
        frlTeamBOffCourt = findViewById(R.id.frl_teamB_off_court);
        rcvOffCourtAthletesTeamA = findViewById(R.id.rcv_teamA_off_court_athletes);
        rcvOffCourtAthletesTeamB = findViewById(R.id.rcv_teamB_off_court_athletes);

        lntTeamAScore = findViewById(R.id.lnt_teamA_score);
        lntTeamAStats = findViewById(R.id.lnt_teamA_stats);
        rltTeamAPos5 = findViewById(R.id.rlt_teamA_pos5);
        rltTeamAPos4 = findViewById(R.id.rlt_teamA_pos4);
        rltTeamAPos3 = findViewById(R.id.rlt_teamA_pos3);
        rltTeamAPos2 = findViewById(R.id.rlt_teamA_pos2);
        rltTeamAPos1 = findViewById(R.id.rlt_teamA_pos1);
        rltTeamAScore = findViewById(R.id.rlt_teamA_score);
        rltTeamAScout = findViewById(R.id.rlt_teamA_scout);
        txvTeamBName = findViewById(R.id.txv_teamB_name);
        txvTeamBScore = findViewById(R.id.txv_teamB_score);
        txvTeamBFouls = findViewById(R.id.txv_teamB_fouls);
        txvTeamBTimes = findViewById(R.id.txv_teamB_times);

        lntTeamBScore = findViewById(R.id.lnt_teamB_score);
        lntTeamBStats = findViewById(R.id.lnt_teamB_stats);
        rltTeamBPos5 = findViewById(R.id.rlt_teamB_pos5);
        rltTeamBPos4 = findViewById(R.id.rlt_teamB_pos4);
        rltTeamBPos3 = findViewById(R.id.rlt_teamB_pos3);
        rltTeamBPos2 = findViewById(R.id.rlt_teamB_pos2);
        rltTeamBPos1 = findViewById(R.id.rlt_teamB_pos1);
        rltTeamBScout = findViewById(R.id.rlt_teamB_scout);
        rltTeamBScore = findViewById(R.id.rlt_teamB_score);

        lntTeamBScout = findViewById(R.id.lnt_athleteB_scout);
        lntTeamAScout = findViewById(R.id.lnt_athleteA_scout);

        lntTeamACourt = findViewById(R.id.lnt_teamA_court);
        lntTeamBCourt = findViewById(R.id.lnt_teamB_court);

        //Find toolbar layout and title
        lntTitle = findViewById(R.id.lnt_match_title);

        //Get inflater
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Find toolbar layout
        tbrMain = findViewById(R.id.base_activity_toolbar);
        // Custom toolbar layout: the default title, home and up views are turned off and replaced
        // by the back area and the title area found below.
        setSupportActionBar(tbrMain);

        //Disable Toolbar Title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        //Find toolbar back icon and text
        tbrBackIcon = tbrMain.findViewById(R.id.lnt_match_back);
        txvMatchTitle = tbrMain.findViewById(R.id.txv_match_title);
        txvMatchSubTitle = tbrMain.findViewById(R.id.txv_match_sub_title);
        imgMatchAvatar = tbrMain.findViewById(R.id.img_match_back_avatar);

        //Get Match Id Bundle
        id = getIntent().getExtras().getString("matchId");
        participationType = getIntent().getExtras().getString("participationType");

        //Load preferences
        prefs = new Preferencias(getApplicationContext());
        // Placeholder match used only to reach the database helpers by id until the first snapshot
        // replaces it.
        match = new Partida();
        match.setId(id);
        onCourtAthletes = new ArrayList<>();
        offCourtAthletesTeamA = new ArrayList<>();
        offCourtAthletesTeamB = new ArrayList<>();
        // The adapters keep references to the lists, so the lists are cleared and filled in place
        // and never reassigned.
        offCourtAdapterTeamA = new OffCourtAthletes(this, offCourtAthletesTeamA);
        offCourtAdapterTeamB = new OffCourtAthletes(this, offCourtAthletesTeamB);
        // Bench lists scroll vertically in landscape and horizontally in portrait, following the
        // two layout variants.
        rcvOffCourtAthletesTeamA.setLayoutManager(new LinearLayoutManager(this, (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL), false));
        rcvOffCourtAthletesTeamB.setLayoutManager(new LinearLayoutManager(this, (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL), false));
        rcvOffCourtAthletesTeamA.setAdapter(offCourtAdapterTeamA);
        rcvOffCourtAthletesTeamB.setAdapter(offCourtAdapterTeamB);

        // Every session starts in add mode and unpinned; the real period is set from the first
        // match snapshot.
        periodoAtual = 0;
        addingScout = true;
        pinnedScout = false;
        // Only a stored value of exactly "1" turns avatars on; null or any other value leaves the
        // number badge visible.
        viewAvatars = ((prefs.getMatchViewAvatars() != null && prefs.getMatchViewAvatars().equals("1")) ? true : false);

        // References are built from the intent id before any snapshot arrives; they are attached
        // in onStart and detached in onStop or before navigation.
        matchReference = match.getById(id);
        onCourtAthletesRef = match.getOnCourtAthletesById(id);
        offCourtAthletesRef = match.getOffCourtAthletesById(id);
        matchEventListener = getMatch();
        onCourtAthletesListener = getOnCourtAthletes();
        offCourtAthletesListener = getOffCourtAthletes();

        // Drop targets depend on the participation type, so this runs once here and not on each
        // snapshot.
        defineSpecialEventListeners(participationType);

        // Full screen only in landscape; the flag is cleared in portrait because the window may
        // carry it from a rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Builds the listener for the match node. A missing node closes the screen, a finished match
     * redirects to ViewMatch, and otherwise the whole header, court and team styling is rebuilt
     * from the snapshot.
     */
    private ValueEventListener getMatch() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means the match node no longer exists.
                if (dataSnapshot.getValue() != null) {
                    match = dataSnapshot.getValue(Partida.class);
                    // getValue does not fill the node key, so the id is restored from the snapshot
                    // key.
                    match.setId(dataSnapshot.getKey());
                    if (match.getFinalizadaEm() == null) {
                        match.setId(dataSnapshot.getKey());
                        // The period is stored as a string; a non-numeric value throws
                        // NumberFormatException here.
                        periodoAtual = new Integer(match.getPeriodoAtual());
                        txvMatchTitle.setText(match.getNome());
                        txvMatchSubTitle.setText(match.getNomeEquipeA() + " vs " + match.getNomeEquipeB());

                        //Update match court layout
                        lntCourt.setBackgroundResource(getResources().getIdentifier("match_" + match.getPiso(), "drawable", getPackageName()));

                        //Get team's colors
                        teamAColors = new TeamColor(match.getCorEquipeA(), getApplicationContext());
                        teamBColors = new TeamColor(match.getCorEquipeB(), getApplicationContext());

                        //Update team's lines
                        lntTeamACourt.setBackgroundResource(getResources().getIdentifier("match_lines_a_" + match.getLinhas(), "drawable", getPackageName()));
                        lntTeamBCourt.setBackgroundResource(getResources().getIdentifier("match_lines_b_" + match.getLinhas(), "drawable", getPackageName()));

                        //Set team's infos and style
                        txvTeamAName.setText(resumedTeamName(match.getNomeEquipeA()));
                        txvTeamAScore.setText(String.valueOf(match.getPontosEquipeA()));
                        txvTeamAFouls.setText(String.valueOf(match.getFaltasEquipeA()));
                        txvTeamATimes.setText(String.valueOf(match.getTemposEquipeA()));
                        txvTeamBName.setText(resumedTeamName(match.getNomeEquipeB()));
                        txvTeamBScore.setText(String.valueOf(match.getPontosEquipeB()));
                        txvTeamBFouls.setText(String.valueOf(match.getFaltasEquipeB()));
                        txvTeamBTimes.setText(String.valueOf(match.getTemposEquipeB()));

                        //Set avatar
                        if (match.getAvatar() != null) {
                            String avatarId = match.getId() + ".png";
                            if (match.getAvatar().contains("MSI")) {
                                avatarId = match.getAvatar();
                            }

                            // The signature is the avatar value, so Glide reloads the image only
                            // when that value changes.
                            Glide.with(getApplicationContext())
                                    .using(new FirebaseImageLoader())
                                    .load(DbConfig.getStorageReference().child("avatars").child(avatarId))
                                    .dontAnimate()
                                    .skipMemoryCache(false)
                                    .signature(new StringSignature(match.getAvatar()))
                                    .error(R.drawable.ic_standard_match)
                                    .into(imgMatchAvatar);
                        } else {
                            imgMatchAvatar.setBackgroundResource(R.drawable.ic_standard_match);
                        }

                        // Team A header and scout panel use the dark and transparent variants of
                        // the team colour.
                        lntTeamAStats.setBackgroundColor(teamAColors.getDarkColor());
                        lntTeamAScore.setBackgroundColor(teamAColors.getDarkColor());
                        lntTeamAScout.setBackgroundColor(teamAColors.getTranspColor());

                        //verify if team has players on court and apply the team style to each of them
                        if (rltTeamAPos1.getChildCount() > 0) {
                            updateScoutStyle(rltTeamAPos1.findViewById(R.id.rlt_athlete_scout), "A");
                        }
                        if (rltTeamAPos2.getChildCount() > 0) {
                            updateScoutStyle(rltTeamAPos2.findViewById(R.id.rlt_athlete_scout), "A");
                        }
                        if (rltTeamAPos3.getChildCount() > 0) {
                            updateScoutStyle(rltTeamAPos3.findViewById(R.id.rlt_athlete_scout), "A");
                        }
                        if (rltTeamAPos4.getChildCount() > 0) {
                            updateScoutStyle(rltTeamAPos4.findViewById(R.id.rlt_athlete_scout), "A");
                        }
                        if (rltTeamAPos5.getChildCount() > 0) {
                            updateScoutStyle(rltTeamAPos5.findViewById(R.id.rlt_athlete_scout), "A");
                        }

                        lntTeamBScore.setBackgroundColor(teamBColors.getDarkColor());
                        lntTeamBScout.setBackgroundColor(teamBColors.getTranspColor());
                        lntTeamBStats.setBackgroundColor(teamBColors.getDarkColor());

                        //verify if team has players on court and apply the team style to each of them
                        if (rltTeamBPos1.getChildCount() > 0) {
                            updateScoutStyle(rltTeamBPos1.findViewById(R.id.rlt_athlete_scout), "B");
                        }
                        if (rltTeamBPos2.getChildCount() > 0) {
                            updateScoutStyle(rltTeamBPos2.findViewById(R.id.rlt_athlete_scout), "B");
                        }
                        if (rltTeamBPos3.getChildCount() > 0) {
                            updateScoutStyle(rltTeamBPos3.findViewById(R.id.rlt_athlete_scout), "B");
                        }
                        if (rltTeamBPos4.getChildCount() > 0) {
                            updateScoutStyle(rltTeamBPos4.findViewById(R.id.rlt_athlete_scout), "B");
                        }
                        if (rltTeamBPos5.getChildCount() > 0) {
                            updateScoutStyle(rltTeamBPos5.findViewById(R.id.rlt_athlete_scout), "B");
                        }

                        // Hide the overlay only on the first snapshot; later snapshots leave it
                        // alone.
                        if (lntLoading.getVisibility() == View.VISIBLE) {
                            AppAnimation.fadeOutAndHide(lntLoading);
                        }

                        // Re-registered on every snapshot; listeners are detached before leaving
                        // so no callback reaches a finished activity, and the user's visualisation
                        // is recorded.
                        tbrBackIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeMatchListener();
                                match.updateVisualizacaoByUserId(prefs.getUserPhone());
                                finish();
                            }
                        });

                        // Title tap opens participant management with the header values it needs,
                        // and this screen finishes.
                        lntTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeMatchListener();
                                Intent intent = new Intent(PerformMatch.this, ManageParticipants.class);
                                intent.putExtra("matchId", match.getId());
                                intent.putExtra("participationType", participationType);
                                intent.putExtra("matchName", match.getNome());
                                intent.putExtra("teamAName", match.getNomeEquipeA());
                                intent.putExtra("teamBName", match.getNomeEquipeB());
                                intent.putExtra("teamAColor", match.getCorEquipeA());
                                intent.putExtra("teamBColor", match.getCorEquipeB());
                                intent.putExtra("matchCreateDate", match.getCadastradaEm());
                                intent.putExtra("creatorId", match.getCriadorId());
                                intent.putExtra("playersCount", match.getMaxParticipantesCount());
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        // A finished match cannot be scored here: listeners are detached first so
                        // no further snapshot arrives, then the read-only ViewMatch opens.
                        removeMatchListener();
                        finish();
                        Intent intent = new Intent(PerformMatch.this, ViewMatch.class);
                        intent.putExtra("matchId", id);
                        intent.putExtra("participationType", participationType);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), getString(R.string.perform_mat_finished), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Match was deleted; close without opening another screen.
                    removeMatchListener();
                    finish();
                    Toast.makeText(getApplicationContext(), getString(R.string.perform_mat_deleted_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Builds the listener for on-court participations. It keeps onCourtAthletes and the court
     * slots in step, drawing on add, redrawing on change and clearing on remove.
     */
    private ChildEventListener getOnCourtAthletes() {
        return new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Atleta atleta = dataSnapshot.getValue(Atleta.class);
                atleta.setTelefone(dataSnapshot.getKey());
                // Only participations whose type contains "0" are drawn on court.
                if (atleta.getTipoParticipacao().contains("0")) {
                    // An athlete without a team is put on A and written back, which fires
                    // onChildChanged for the same key.
                    if (TextUtils.isEmpty(atleta.getEquipe())) {
                        atleta.setEquipe("A");
                        atleta.updateParticipacao(id);
                    }
                    onCourtAthletes.add(atleta);
                    renderParticipant(atleta, false);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Atleta atletaNovo = dataSnapshot.getValue(Atleta.class);
                atletaNovo.setTelefone(dataSnapshot.getKey());
                // The list is modified during the loop, so the loop must break right after to
                // avoid ConcurrentModificationException.
                for (Atleta atleta : onCourtAthletes) {
                    if (atleta.getTelefone().equals(atletaNovo.getTelefone())) {
                        onCourtAthletes.remove(atleta);
                        onCourtAthletes.add(atletaNovo);
                        // In a swap the partner moves into this athlete's old slot, so the old
                        // slot is cleared only when the swap flag is null; otherwise the partner's
                        // new item could be wiped.
                        if(atletaNovo.getSwapped() == null) {
                            renderParticipant(atleta, true);
                        }
                        renderParticipant(atletaNovo, false);
                        break;
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Atleta atleta = dataSnapshot.getValue(Atleta.class);
                atleta.setTelefone(dataSnapshot.getKey());
                for (Atleta atl : onCourtAthletes) {
                    if (atl.getTelefone().equals(atleta.getTelefone())) {
                        //Remove atleta render
                        renderParticipant(atleta, true);
                        onCourtAthletes.remove(atl);
                        break;
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Builds the listener for bench participations, sorting each athlete into the team A or team B
     * list by team.
     */
    private ChildEventListener getOffCourtAthletes() {
        return new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Atleta atleta = dataSnapshot.getValue(Atleta.class);
                atleta.setTelefone(dataSnapshot.getKey());
                // Bench athletes without a team default to B, unlike the court default of A, and
                // the default is written back.
                if (TextUtils.isEmpty(atleta.getEquipe())) {
                    atleta.setEquipe("B");
                    atleta.updateParticipacao(id);
                }
                // Participations whose type lacks "0", or whose team is neither A nor B, go to
                // neither list.
                if (atleta.getTipoParticipacao().contains("0") && atleta.getEquipe().equals("A")) {
                    offCourtAthletesTeamA.add(atleta);
                    offCourtAdapterTeamA.notifyDataSetChanged();
                } else if (atleta.getTipoParticipacao().contains("0") && atleta.getEquipe().equals("B")) {
                    offCourtAthletesTeamB.add(atleta);
                    offCourtAdapterTeamB.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Atleta atleta = dataSnapshot.getValue(Atleta.class);
                atleta.setTelefone(dataSnapshot.getKey());
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The key alone does not tell which team held the athlete, so both adapters are
                // asked to remove it.
                offCourtAdapterTeamA.removeById(dataSnapshot.getKey());
                offCourtAdapterTeamB.removeById(dataSnapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Long press starts a drag of the athlete item. The view itself is the drag's local state, so
     * the drop handlers can read the Atleta from its tag.
     */
    private View.OnLongClickListener changeAthletePositionOrTeamLongClick() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                // startDragAndDrop exists from API 24; older versions use startDrag with the same
                // arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v.startDragAndDrop(ClipData.newPlainText("", ""), shadowBuilder, v, 0);
                } else {
                    v.startDrag(ClipData.newPlainText("", ""), shadowBuilder, v, 0);
                }
                // The item is hidden while dragged; rejected drops make it visible again, and
                // accepted ones replace it through the database listener.
                v.setVisibility(View.GONE);
                return true;
            }
        };
    }

    /**
     * Drop handler for a court slot of the given team and position. An accepted drop writes the
     * new team, position and on-court flag, and swaps with any occupant; the database listeners
     * redraw the court.
     */
    private View.OnDragListener changeAthletePositionOrTeamOnDrag(final String team, final String pos) {
        return new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Only the drop is handled; returning true for every action keeps this view
                // receiving the rest of the drag.
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    View draggedView = (View) event.getLocalState();
                    Atleta athlete = (Atleta) draggedView.getTag();
                    // Score and scout areas pass a null team, which is always rejected.
                    if (!TextUtils.isEmpty(team)) {
                        // Accepted when the target team differs, when the athlete has a different
                        // position, or when they are not yet on court. For example, an A athlete
                        // at position 2 dropped on A slot 2 is rejected, while the same athlete
                        // dropped on A slot 4 is accepted.
                        if (!athlete.getEquipe().equals(team) || ((!TextUtils.isEmpty(athlete.getPosQuadra()) && !athlete.getPosQuadra().equals(pos)) || (TextUtils.isEmpty(athlete.getEmQuadra()) || athlete.getEmQuadra().equals("0")))) {
                            ((ViewGroup) draggedView.getParent()).removeView(draggedView);

                            ViewGroup relativeLayout = (ViewGroup) v;
                            View change = relativeLayout.findViewById(R.id.rlt_athlete_scout);

                            // An occupied target means a swap: the occupant takes the dragged
                            // athlete's old team, position and on-court flag, and both are marked
                            // as swapped.
                            if(change != null){
                                Atleta athleteToChange = (Atleta) change.getTag();
                                athleteToChange.setSwapped("1");
                                athlete.setSwapped("1");
                                athleteToChange.setEquipe(athlete.getEquipe());
                                athleteToChange.setPosQuadra(athlete.getPosQuadra());
                                athleteToChange.setEmQuadra(athlete.getEmQuadra());
                                athleteToChange.updateParticipacao(match.getId());
                            } else {
                                // A move into an empty slot clears the swap flag, so
                                // onChildChanged will clear the athlete's old slot.
                                athlete.setSwapped(null);
                            }

                            // The dragged athlete's old values are copied to the partner above
                            // before they are overwritten here.
                            athlete.setEquipe(team);
                            athlete.setEmQuadra("1");
                            athlete.setPosQuadra(pos);
                            athlete.updateParticipacao(match.getId());
                        } else {
                            draggedView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        draggedView.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Drop handler for bench zones. An on-court athlete dropped here becomes off court on the
     * zone's team; any other drop is rejected and the dragged view shown again.
     */
    private View.OnDragListener removeAthleteFromCourt(final String team) {
        return new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    View draggedView = (View) event.getLocalState();
                    Atleta athlete = (Atleta) draggedView.getTag();
                    if (!TextUtils.isEmpty(athlete.getEmQuadra()) && athlete.getEmQuadra().equals("1")) {
                        athlete.setEquipe(team);
                        athlete.setEmQuadra("0");
                        athlete.updateParticipacao(match.getId());
                    } else {
                        draggedView.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Builds the listener for one scout button. The periodoAtual parameter hides the field, so the
     * period is fixed when the button is bound and changes only when the panel is rebuilt.
     */
    private View.OnClickListener makeScout(final Atleta athlete, final String addScoutMethod, final int periodoAtual) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the delayed reset below, so one event is recorded per 500 ms
                // window.
                if (scoutAvaible) {
                    scoutAvaible = false;
                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scout_item_clicked));
                    if (athlete.getEquipe().equals("A")) {
                        // The athlete's and the team's scout lists must both hold an entry at this
                        // period index, or get throws IndexOutOfBoundsException.
                        makeScout(athlete.getScouts().get(periodoAtual), match.getScoutEquipeA().get(periodoAtual), addScoutMethod);
                        // After each event the team's period scout is passed the opponent's
                        // current points.
                        match.getScoutEquipeA().get(periodoAtual).addMaiorLiderancaFrom(match.getPontosEquipeB());
                    } else {
                        makeScout(athlete.getScouts().get(periodoAtual), match.getScoutEquipeB().get(periodoAtual), addScoutMethod);
                        match.getScoutEquipeB().get(periodoAtual).addMaiorLiderancaFrom(match.getPontosEquipeA());
                    }
                    // The athlete is persisted first and then the whole match; the match listener
                    // then refreshes the header scores.
                    athlete.updateParticipacao(id);
                    match.update();
                    // Short 50 ms vibration confirms the tap.
                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);

                    // After 500 ms the panel closes, unless it is pinned, and taps are accepted
                    // again.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeScoutPanel(athlete);
                            scoutAvaible = true;
                        }
                    }, 500);
                }
            }
        };
    }

    /**
     * Entry point of the finish flow. It requires unequal scores and at least one athlete on
     * court, confirms with a dialog, then runs a one-shot read of all participations that writes
     * every end-of-match result.
     */
    private void finishMatch() {
        // A tie cannot be finished; this and the empty-court case share the same error toast.
        if (match.getPontosEquipeA() != match.getPontosEquipeB()) {
            if (onCourtAthletes.size() >= 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
                builder.setMessage(R.string.menu_finish_message);
                builder.setPositiveButton(R.string.menu_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Listeners are detached first so the writes below do not trigger live
                        // redraws or the finished-match redirect in getMatch.
                        removeMatchListener();
                        lntLoading.setVisibility(View.VISIBLE);
                        // One-shot read of every participation, including bench athletes.
                        match.getParticipationsById(match.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String teamWon;
                                // Scores are known to differ, so anything not won by A is won by
                                // B.
                                if (match.getPontosEquipeA() > match.getPontosEquipeB()) {
                                    teamWon = "A";
                                } else {
                                    teamWon = "B";
                                }
                                // Field reset because the dialog may be confirmed more than once
                                // in one session.
                                athletesParticipantCount = 0;
                                ArrayList<Atleta> athletes = new ArrayList<>();
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    Atleta athlete = child.getValue(Atleta.class);
                                    athlete.setTelefone(child.getKey());
                                    // The nested profile also needs the key, since later profile
                                    // writes use it.
                                    athlete.getPerfil().setTelefone(child.getKey());
                                    // Only participations whose type contains "0" count as players
                                    // and have their last match updated.
                                    if (athlete.getTipoParticipacao().contains("0")) {
                                        athletesParticipantCount++;
                                        athlete.getPerfil().setUltimaPartida(match.getId());
                                        athlete.getPerfil().updateUltimaPartida(match.getId());
                                        athletes.add(athlete);
                                    }
                                }

                                teamARatingGenerated = match.getEquipeAPartRating();
                                teamBRatingGenerated = match.getEquipeBPartRating();
                                // Average rating per participant. For example, team ratings 300
                                // and 200 over 10 participants give an average of 50.
                                ratingGeneratedAvg = (teamARatingGenerated + teamBRatingGenerated) / (float) athletesParticipantCount;

                                // The total is padded as if there were 20 participants. For
                                // example, 500 plus 50 times 10 gives 1000; with 20 or more
                                // participants the total is just the two team ratings.
                                totalRatingGenerated = teamARatingGenerated + teamBRatingGenerated + ((athletesParticipantCount < 20) ? (ratingGeneratedAvg * (20 - athletesParticipantCount)) : 0);

                                // Drill matches have no MVP, so the MVP flag below is skipped for
                                // them too.
                                if(!Constants.drill5x5type.equals(match.getModalidade())) {
                                    //Set match mvp
                                    match.setMvpId(generateMvp(teamWon, athletes));
                                }

                                // Results are written per athlete; the ones without a team are
                                // skipped entirely.
                                for (Atleta athlete : athletes) {
                                    if (athlete.getEquipe() != null) {
                                        // Double digits are computed only for athletes with scout
                                        // data and written only when two or more categories reach
                                        // 10.
                                        if (athlete.getScouts().size() > 0) {
                                            generateDoubleDigits(athlete);

                                            if (athlete.getDigitosDuplos() != null) {
                                                athlete.updateDigitosDuplosParticipacao(match.getId());
                                            }
                                        }

                                        // Every member of the winning team is flagged as a winner.
                                        if (athlete.getEquipe().equals(teamWon)) {
                                            athlete.setIsVencedor("1");
                                            athlete.updateIsVencedorParticipacao(match.getId());
                                        }

                                        if(!Constants.drill5x5type.equals(match.getModalidade())) {
                                            // Compared by telefone, the id that generateMvp
                                            // returns.
                                            if (athlete.getTelefone().equals(match.getMvpId())) {
                                                athlete.setIsMvp("1");
                                                athlete.updateIsMvpParticipacao(match.getId());
                                            }
                                        }

                                        // An empty or "0" fake flag marks a real athlete; only
                                        // real athletes get profile scouts, conquests and ratings.
                                        if (TextUtils.isEmpty(athlete.getFake()) || athlete.getFake().equals("0")) {
                                            updateAthleteScout(athlete, match.getId(), match.getModalidade());
                                            generateConquests(athlete, match.getId(), match.getOcorridaEm(), match.getModalidade());
                                            updateAthleteRating(athlete, match.getModalidade());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Premium users never see the ad, and an ad that has not loaded yet is
                        // skipped.
                        if (!prefs.isPremium() && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }

                        // Opens the result screen with finished=1 on a 4000 ms timer started at
                        // confirmation, separate from the read callback above.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(PerformMatch.this, ViewMatch.class);
                                intent.putExtra("matchId", match.getId());
                                intent.putExtra("participationType", participationType);
                                intent.putExtra("finished", "1");
                                startActivity(intent);
                                finish();
                            }
                        }, 4000);
                    }
                });
                builder.setNegativeButton(R.string.menu_no, null);
                builder.show();
            } else {
                Toast.makeText(PerformMatch.this, getString(R.string.perform_mat_finish_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(PerformMatch.this, getString(R.string.perform_mat_finish_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After confirmation, empties all scouting: the team scout lists and every participation's
     * scouts become one fresh Scout, the period returns to "0", and the screen reattaches its
     * listeners.
     */
    private void resetMatch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setMessage(R.string.menu_reset_message);
        builder.setPositiveButton(R.string.menu_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                match.getParticipationsById(match.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Listeners are detached before the writes and reattached by onStart
                        // below.
                        removeMatchListener();
                        ArrayList<Scout> scouts = new ArrayList<>();
                        // A single fresh Scout is the period-0 entry that makeScout indexes into.
                        scouts.add(new Scout());
                        match.setScoutEquipeA(scouts);
                        match.setScoutEquipeB(scouts);
                        match.setPeriodoAtual("0");
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Atleta athlete = child.getValue(Atleta.class);
                            athlete.setTelefone(child.getKey());
                            // Each participation's scouts are replaced and written back one by
                            // one.
                            athlete.setScouts(scouts);
                            athlete.updateScoutsParticipacao(match.getId());
                        }
                        match.update();
                        // Calling onStart directly reattaches the three listeners and clears the
                        // local lists before they refill.
                        onStart();
                        Toast.makeText(PerformMatch.this, getString(R.string.menu_reset_completed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.menu_no, null);
        builder.show();
    }

    /**
     * Awards conquests to one athlete. It loads the profile's scouts and existing conquests for
     * the match's modality, runs ConquestGenerator, then writes conquests, credits and
     * notifications; drill matches are skipped.
     */
    private void generateConquests(final Atleta athlete, final String partidaId, final String conquistaDate, final String modalidade) {
        if(!Constants.drill5x5type.equals(modalidade)) {
            Query getScouts;
            // Game matches read the game history; every other non-drill modality reads the general
            // one.
            if(Constants.game5x5type.equals(modalidade)){
                getScouts = Perfil.getGameScoutsById(athlete.getTelefone());
            } else {
                getScouts = Perfil.getScoutsById(athlete.getTelefone());
            }

            getScouts.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A profile with no scout history gets no conquests, credits or notifications
                    // from this path.
                    if (dataSnapshot.getValue() != null) {
                        // Nested lists: one inner list of Scout per child node of the history.
                        ArrayList<ArrayList<Scout>> scouts = new ArrayList<>();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            ArrayList<Scout> scoutsItem = new ArrayList<>();
                            for (DataSnapshot childChild : child.getChildren()) {
                                scoutsItem.add(childChild.getValue(Scout.class));
                            }
                            scouts.add(scoutsItem);
                        }
                        athlete.getPerfil().setScouts(scouts);

                        //Get performer athletes conquests
                        Query athletesConquestReference;
                        // Conquests come from the store matching the scouts loaded above.
                        if(Constants.game5x5type.equals(modalidade)) {
                            athletesConquestReference = Perfil.getGameConquestsById(athlete.getTelefone());
                        }
                        else {
                            athletesConquestReference = Perfil.getConquestsById(athlete.getTelefone());
                        }

                        // keepSynced keeps this query's data cached and updated locally by the
                        // Firebase client.
                        athletesConquestReference.keepSynced(true);
                        athletesConquestReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Conquests are flattened from two levels of children into one
                                // list; an empty node leaves the list empty.
                                ArrayList<Conquista> conquistas = new ArrayList<>();
                                if (dataSnapshot.getValue() != null) {
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        for (DataSnapshot conquistaSnap : child.getChildren()) {
                                            conquistas.add(conquistaSnap.getValue(Conquista.class));
                                        }
                                    }
                                }
                                athlete.getPerfil().setConquistas(conquistas);
                                ConquestGenerator conquistaGenerator = new ConquestGenerator();
                                // The generator reads the profile set up above and may set
                                // personal conquests on the athlete.
                                conquistaGenerator.generate(athlete, conquistaDate);

                                // Personal conquests are written to the participation, and credits
                                // are granted only while the match is not yet flagged as finished.
                                if (athlete.getConquistasPessoais() != null) {
                                    athlete.updateConquistasParticipacao(partidaId);

                                    if (match.getFinalizada() == null) {
                                        genCredits(athlete.getTelefone(), athlete.getConquistasPessoais());
                                    }
                                }

                                // The profile's conquest list is written back only when it is not
                                // empty.
                                if (athlete.getPerfil().getConquistas().size() > 0) {
                                    if(Constants.game5x5type.equals(modalidade)) {
                                        athlete.getPerfil().insertGameConquests(partidaId);
                                    } else {
                                        athlete.getPerfil().insertMatchConquests(partidaId);
                                    }
                                }

                                // Followers are notified only when the athlete has MVP, double
                                // digits or personal conquests.
                                if (athlete.getIsMvp() != null || athlete.getDigitosDuplos() != null || athlete.getConquistasPessoais() != null) {
                                    generateNotifications(athlete);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Writes one rating record for the athlete in this match and season, split by modality into
     * the drill, game or general store.
     */
    private void updateAthleteRating(Atleta athlete, String modalidade){
        Rating rating = new Rating();
        rating.setPartidaId(match.getId());
        rating.setPerfilId(athlete.getTelefone());
        // The season is stored as a string; a non-numeric value throws NumberFormatException.
        rating.setTemporada(Integer.valueOf(match.getTemporada()));
        rating.setGeradoEm(SeasonHelper.getNowDateTime());

        // Score derived from the athlete's data and the padded match total from finishMatch, so
        // finishMatch must set totalRatingGenerated first.
        float ratingValue = PerformanceLine.getProfileRatingXp(athlete, totalRatingGenerated);
        // Capped at maxRating before the game bonus, so a game rating can reach maxRating plus
        // game5x5PlusRating.
        if(ratingValue > Constants.maxRating){
            ratingValue = Constants.maxRating;
        }

        if(Constants.drill5x5type.equals(modalidade)){
            rating.setValor(ratingValue);
            rating.insertDrill();
        } else if(Constants.game5x5type.equals(modalidade)){
            rating.setValor(ratingValue + Constants.game5x5PlusRating);
            rating.insertGame();
        } else {
            rating.setValor(ratingValue);
            rating.insertMatch();
        }
    }

    /**
     * Copies the athlete's per-period scouts into the profile history for drill, match or game;
     * any other modality, or an empty scout list, writes nothing.
     */
    private void updateAthleteScout(Atleta athlete, String partidaId, String modalidade) {
        if (athlete.getScouts().size() > 0) {
            if(Constants.drill5x5type.equals(modalidade)) {
                athlete.getPerfil().insertDrillScouts(partidaId, athlete.getScouts());
            } else if(Constants.match5x5type.equals(modalidade)) {
                athlete.getPerfil().insertMatchScouts(partidaId, athlete.getScouts());
            } else if(Constants.game5x5type.equals(modalidade)){
                athlete.getPerfil().insertGameScouts(partidaId, athlete.getScouts());
            }
        }
    }

    /**
     * Sends one notification to each follower of the athlete, with the type picked from the
     * athlete's results.
     */
    private void generateNotifications(final Atleta athlete) {
        Seguidor.getByProfileId(athlete.getTelefone()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Seguidor seguidor = child.getValue(Seguidor.class);
                    seguidor.setTelefone(child.getKey());

                    Notificacao notificacao = new Notificacao();
                    notificacao.setPartidaName(match.getNome());
                    notificacao.setPartidaId(match.getId());
                    notificacao.setPerfilId(athlete.getTelefone());
                    notificacao.setPerfilName(athlete.getNome());

                    // Priority order: MVP, then victory, personal conquest, double digits, and
                    // plain participation when none is set.
                    if (!TextUtils.isEmpty(athlete.getIsMvp())) {
                        notificacao.setTipo(Constants.notTypeConquestMvp);
                    } else if (!TextUtils.isEmpty(athlete.getIsVencedor())) {
                        notificacao.setTipo(Constants.notTypeConquestVictory);
                    } else if (!TextUtils.isEmpty(athlete.getConquistasPessoais())) {
                        notificacao.setTipo(Constants.notTypeConquestPersonal);
                    } else if (!TextUtils.isEmpty(athlete.getDigitosDuplos())) {
                        notificacao.setTipo(Constants.notTypeConquestDoubleDigits);
                    } else {
                        notificacao.setTipo(Constants.notTypeMatchParticipation);
                    }

                    // Inserted under each follower's key.
                    notificacao.insert(seguidor.getTelefone());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Inflates the menu with configure, finish, reset, manage and resume actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_perform_match, menu);
        return true;
    }

    /**
     * Configure, finish and reset need a participation type containing "1"; manage and resume are
     * open to everyone.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_config_match:
                // Configuring leaves this screen, so the listeners are detached first.
                if (participationType.contains("1")) {
                    removeMatchListener();
                    Intent intent = new Intent(PerformMatch.this, ConfigMatch.class);
                    intent.putExtra("matchId", match.getId());
                    intent.putExtra("participationType", participationType);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PerformMatch.this, getString(R.string.perform_mat_config_perm_error), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_finish_match:
                if (participationType.contains("1")) {
                    finishMatch();
                } else {
                    Toast.makeText(PerformMatch.this, getString(R.string.perform_mat_finish_perm_error), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_reset_match:
                if (participationType.contains("1")) {
                    resetMatch();
                } else {
                    Toast.makeText(PerformMatch.this, getString(R.string.perform_mat_config_perm_error), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_manage_part:
                // Same hand-off as the title tap in getMatch.
                removeMatchListener();
                Intent intent = new Intent(PerformMatch.this, ManageParticipants.class);
                intent.putExtra("matchId", match.getId());
                intent.putExtra("participationType", participationType);
                intent.putExtra("matchName", match.getNome());
                intent.putExtra("teamAName", match.getNomeEquipeA());
                intent.putExtra("teamBName", match.getNomeEquipeB());
                intent.putExtra("teamAColor", match.getCorEquipeA());
                intent.putExtra("teamBColor", match.getCorEquipeB());
                intent.putExtra("matchCreateDate", match.getCadastradaEm());
                intent.putExtra("creatorId", match.getCriadorId());
                intent.putExtra("playersCount", match.getMaxParticipantesCount());
                startActivity(intent);
                finish();
                return true;
            // Both resume ids open the read-only match view, marked as coming from this screen.
            case R.id.menu_action_resume:
            case R.id.action_resume:
                removeMatchListener();
                Intent intent1 = new Intent(PerformMatch.this, ViewMatch.class);
                intent1.putExtra("matchId", match.getId());
                intent1.putExtra("participationType", participationType);
                intent1.putExtra("fromActivity", "perform");
                startActivity(intent1);
                finish();
                return true;
        }

        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * Records the user's visualisation and attaches the three listeners. The lists are cleared
     * first because Firebase replays onChildAdded for every existing child on attach, which would
     * otherwise add duplicates.
     */
    @Override
    public void onStart() {
        match.updateVisualizacaoByUserId(prefs.getUserPhone());
        matchReference.addValueEventListener(matchEventListener);
        onCourtAthletes.clear();
        onCourtAthletesRef.addChildEventListener(onCourtAthletesListener);
        offCourtAthletesTeamA.clear();
        offCourtAthletesTeamB.clear();
        offCourtAthletesRef.addChildEventListener(offCourtAthletesListener);
        super.onStart();
    }

    /**
     * Detaching in onStop pairs with attaching in onStart, so a restarted activity never holds two
     * copies of a listener.
     */
    @Override
    public void onStop() {
        removeMatchListener();
        super.onStop();
    }

    /**
     * Back press uses the same exit as the toolbar back icon.
     */
    @Override
    public void onBackPressed() {
        backPrevioslyActivity();
    }

    /**
     * Detaches listeners and records the user's visualisation before closing.
     */
    private void backPrevioslyActivity() {
        removeMatchListener();
        match.updateVisualizacaoByUserId(prefs.getUserPhone());
        finish();
    }

    /**
     * Maps an athlete's team and posQuadra to one of the ten slots. Each slot is emptied first, so
     * it holds at most one item; remove=true only empties it. An empty position or unknown team
     * leaves the court unchanged.
     */
    private void renderParticipant(Atleta athlete, boolean remove) {
        if (athlete.getEquipe().equals("A") && !TextUtils.isEmpty(athlete.getPosQuadra())) {
            if (athlete.getPosQuadra().equals("1")) {
                rltTeamAPos1.removeAllViews();
                if (!remove) {
                    rltTeamAPos1.addView(getScoutAthleteItem(athlete));
                }
            } else if (athlete.getPosQuadra().equals("2")) {
                rltTeamAPos2.removeAllViews();
                if (!remove) {
                    rltTeamAPos2.addView(getScoutAthleteItem(athlete));
                }
            } else if (athlete.getPosQuadra().equals("3")) {
                rltTeamAPos3.removeAllViews();
                if (!remove) {
                    rltTeamAPos3.addView(getScoutAthleteItem(athlete));
                }
            } else if (athlete.getPosQuadra().equals("4")) {
                rltTeamAPos4.removeAllViews();
                if (!remove) {
                    rltTeamAPos4.addView(getScoutAthleteItem(athlete));
                }
            } else if (athlete.getPosQuadra().equals("5")) {
                rltTeamAPos5.removeAllViews();
                if (!remove) {
                    rltTeamAPos5.addView(getScoutAthleteItem(athlete));
                }
            }
        } else {
            if (athlete.getEquipe().equals("B") && !TextUtils.isEmpty(athlete.getPosQuadra())) {
                if (athlete.getPosQuadra().equals("1")) {
                    rltTeamBPos1.removeAllViews();
                    if (!remove) {
                        rltTeamBPos1.addView(getScoutAthleteItem(athlete));
                    }
                } else if (athlete.getPosQuadra().equals("2")) {
                    rltTeamBPos2.removeAllViews();
                    if (!remove) {
                        rltTeamBPos2.addView(getScoutAthleteItem(athlete));
                    }
                } else if (athlete.getPosQuadra().equals("3")) {
                    rltTeamBPos3.removeAllViews();
                    if (!remove) {
                        rltTeamBPos3.addView(getScoutAthleteItem(athlete));
                    }
                } else if (athlete.getPosQuadra().equals("4")) {
                    rltTeamBPos4.removeAllViews();
                    if (!remove) {
                        rltTeamBPos4.addView(getScoutAthleteItem(athlete));
                    }
                } else if (athlete.getPosQuadra().equals("5")) {
                    rltTeamBPos5.removeAllViews();
                    if (!remove) {
                        rltTeamBPos5.addView(getScoutAthleteItem(athlete));
                    }
                }
            }
        }
    }

    /**
     * Inflates one court item for an athlete with name, position, stats, number and avatar,
     * applies team styling, and tags the tappable container with the Atleta for the scout and drag
     * handlers.
     */
    private View getScoutAthleteItem(Atleta athlete) {
        // An empty name leaves this array empty, so all three name views are hidden below.
        String[] athleteNomeSplitted = {};
        if (!TextUtils.isEmpty(athlete.getNome())) {
            athleteNomeSplitted = athlete.getNome().split("\\s+");
        }
        final View view = inflater.inflate(R.layout.rlt_athlete, null);
        RelativeLayout scoutContainer = view.findViewById(R.id.rlt_athlete_scout);
        CircleImageView imgAvatar = view.findViewById(R.id.img_athlete_scout_avatar);

        CircleImageView imgPosition = view.findViewById(R.id.img_ath_position);
        // Position ring uses the plain colour of the athlete's team.
        imgPosition.setBorderColor(((athlete.getEquipe().equals("A") ? teamAColors.getColor() : teamBColors.getColor())));

        TextView txvPts = view.findViewById(R.id.txv_ath_pts);
        TextView txvPosition = view.findViewById(R.id.txv_ath_position);
        TextView txvFirstName = view.findViewById(R.id.txv_ath_first_name);
        TextView txvLastName = view.findViewById(R.id.txv_ath_last_name);
        TextView txvUniqueName = view.findViewById(R.id.txv_ath_unique_name);
        TextView txvAssists = view.findViewById(R.id.txv_ath_assists);
        TextView txvBlocks = view.findViewById(R.id.txv_ath_blocks);
        TextView txvRebounds = view.findViewById(R.id.txv_ath_rebounds);
        TextView txvSteals = view.findViewById(R.id.txv_ath_steals);
        TextView txvAthleteScoutNumber = view.findViewById(R.id.txv_athlete_scout_number);

        txvPosition.setText(athlete.getCourtPositionShortName());

        // The avatar is read from "avatars/<telefone>.png" without the memory cache; a missing
        // file shows the standard athlete icon.
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(DbConfig.getStorageReference().child("avatars").child(athlete.getTelefone() + ".png"))
                .skipMemoryCache(true)
                .error(R.drawable.ic_standard_athlete)
                .into(imgAvatar);

        txvPts.setText(String.valueOf(athlete.getPartPontos()));
        txvAssists.setText(String.valueOf(athlete.getPartAssistencias()));
        txvRebounds.setText(String.valueOf(athlete.getPartRebotes()));
        txvSteals.setText(String.valueOf(athlete.getPartRoubos()));
        txvBlocks.setText(String.valueOf(athlete.getPartBloqueios()));
        txvAthleteScoutNumber.setText((!TextUtils.isEmpty(athlete.getNumero()) ? athlete.getNumero() : ""));

        // With several words the first is upper-cased and the last is capitalised after being cut
        // to 8 characters. For example, "ana maria fernandesi" gives "ANA" and "Fernande".
        if (athleteNomeSplitted.length > 1) {
            if (athleteNomeSplitted[athleteNomeSplitted.length - 1].length() > 8) {
                athleteNomeSplitted[athleteNomeSplitted.length - 1] = athleteNomeSplitted[athleteNomeSplitted.length - 1].substring(0, 8);
            }

            txvLastName.setText(athleteNomeSplitted[athleteNomeSplitted.length - 1].substring(0, 1).toUpperCase() + athleteNomeSplitted[athleteNomeSplitted.length - 1].substring(1));
            txvFirstName.setText(athleteNomeSplitted[0].toUpperCase());

        } else if (athleteNomeSplitted.length == 1) {
            txvFirstName.setVisibility(View.GONE);
            txvLastName.setVisibility(View.GONE);
            txvUniqueName.setVisibility(View.VISIBLE);

            if (athleteNomeSplitted[0].length() > 8) {
                athleteNomeSplitted[0] = athleteNomeSplitted[0].substring(0, 8);
            }

            txvUniqueName.setText(athleteNomeSplitted[0].substring(0, 1).toUpperCase() + athleteNomeSplitted[0].substring(1));
        } else {
            txvFirstName.setVisibility(View.GONE);
            txvLastName.setVisibility(View.GONE);
            txvUniqueName.setVisibility(View.GONE);
        }

        //Apply the team background and text colors to the athlete item
        updateScoutStyle(view, athlete.getEquipe());

        // Only types containing "1" or "2" can open the scout panel or drag athletes; other
        // viewers see a static item.
        if (participationType.contains("1") || participationType.contains("2")) {
            scoutContainer.setOnClickListener(openScoutPanel(athlete, imgAvatar));
            scoutContainer.setOnLongClickListener(changeAthletePositionOrTeamLongClick());
        }

        // The drag and drop handlers read this tag back to find the athlete being moved or
        // swapped.
        scoutContainer.setTag(athlete);

        return view;
    }

    /**
     * Builds the scout panel for one athlete: name, avatar, pin toggle, close button, add/remove
     * mode toggle and fourteen event buttons, bound to add or remove actions according to the
     * current addingScout.
     */
    private View getScoutItems(final Atleta athlete, ImageView imgAvatar, final LinearLayout lntScout) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final LinearLayout lntLine = (LinearLayout) inflater.inflate(R.layout.lnt_scout, lntScout, false);
        // Trimmed so a leading space cannot make the first token empty; a null name becomes "" and
        // the isEmpty check below skips it.
        String[] athleteNomeSplitted = (athlete.getNome() != null ? athlete.getNome().trim() : "").split("\\s+");
        final TextView txvAdding = lntLine.findViewById(R.id.txv_adding_scout);
        final ImageView imgAdding = lntLine.findViewById(R.id.img_adding_scout);
        final TextView txvRemoving = lntLine.findViewById(R.id.txv_removing_scout);
        final ImageView imgRemoving = lntLine.findViewById(R.id.img_removing_scout);
        final ImageView imgScoutPinned = lntLine.findViewById(R.id.img_scout_pinned);
        final ImageView imgScoutUnpinned = lntLine.findViewById(R.id.img_scout_unpinned);

        TextView txvName = lntLine.findViewById(R.id.txv_athlete_name_scout);
        if (!athleteNomeSplitted[0].isEmpty()) {
            txvName.setText(athleteNomeSplitted[0].substring(0, 1).toUpperCase() + athleteNomeSplitted[0].substring(1));
        }

        ImageView imgAthScout = lntLine.findViewById(R.id.img_scout_avatar);
        // Reuses the drawable already loaded into the court item instead of loading the avatar
        // again.
        imgAthScout.setImageDrawable(imgAvatar.getDrawable());

        ImageView imgClose = lntLine.findViewById(R.id.img_scout_close);
        final ImageView imgFoul = lntLine.findViewById(R.id.img_scout_foul);
        final ImageView imgTurnOver = lntLine.findViewById(R.id.img_scout_turnover);
        final ImageView imgFirstThrow = lntLine.findViewById(R.id.img_scout_free_throw);
        final ImageView imgTwoPoints = lntLine.findViewById(R.id.img_scout_two_point);
        final ImageView imgDunk = lntLine.findViewById(R.id.img_scout_dunk);
        final ImageView imgThreePoints = lntLine.findViewById(R.id.img_scout_three_point);
        final ImageView imgFirstThrowMissed = lntLine.findViewById(R.id.img_scout_free_throw_missed);
        final ImageView imgTwoPointsMissed = lntLine.findViewById(R.id.img_scout_two_point_missed);
        final ImageView imgDunkMissed = lntLine.findViewById(R.id.img_scout_dunk_missed);
        final ImageView imgThreePointsMissed = lntLine.findViewById(R.id.img_scout_three_point_missed);
        final ImageView imgAssist = lntLine.findViewById(R.id.img_scout_assist);
        final ImageView imgBlock = lntLine.findViewById(R.id.img_scout_block);
        final ImageView imgRebound = lntLine.findViewById(R.id.img_scout_rebound);
        final ImageView imgSteal = lntLine.findViewById(R.id.img_scout_steal);

        // The pin state is shared by all panels, so a newly opened panel shows the state left by
        // the previous one.
        if (pinnedScout) {
            imgScoutPinned.setVisibility(View.VISIBLE);
            imgScoutUnpinned.setVisibility(View.GONE);
        } else {
            imgScoutPinned.setVisibility(View.GONE);
            imgScoutUnpinned.setVisibility(View.VISIBLE);
        }

        // Pinning keeps the panel open after each scout, since closeScoutPanel does nothing while
        // pinnedScout is true.
        imgScoutUnpinned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinnedScout = true;
                imgScoutUnpinned.setVisibility(View.GONE);
                imgScoutPinned.setVisibility(View.VISIBLE);
            }
        });

        imgScoutPinned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinnedScout = false;
                imgScoutPinned.setVisibility(View.GONE);
                imgScoutUnpinned.setVisibility(View.VISIBLE);
            }
        });

        // Closing always hides the panel, pinned or not, and restores the other team's half-court
        // and bench.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scout_item_clicked));
                if (athlete.getEquipe().equals("A")) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(350);
                    fadeOut.setRepeatMode(Animation.REVERSE);
                    lntTeamAScout.startAnimation(fadeOut);
                    lntTeamAScout.setVisibility(View.GONE);
                    lntTeamBCourt.setVisibility(View.VISIBLE);
                    rcvOffCourtAthletesTeamB.setVisibility(View.VISIBLE);
                } else if (athlete.getEquipe().equals("B")) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(350);
                    fadeOut.setRepeatMode(Animation.REVERSE);
                    lntTeamBScout.startAnimation(fadeOut);
                    lntTeamBScout.setVisibility(View.GONE);
                    lntTeamACourt.setVisibility(View.VISIBLE);
                    rcvOffCourtAthletesTeamA.setVisibility(View.VISIBLE);
                }
            }
        });

        // Switching to remove mode rebinds all fourteen buttons to the "rem" actions; the text and
        // icon toggles do the same thing.
        txvAdding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addingScout = false;
                defineRemovingScoutListeners(athlete, imgFirstThrow, imgFirstThrowMissed, imgTwoPoints, imgTwoPointsMissed, imgDunk, imgDunkMissed, imgThreePoints, imgThreePointsMissed, imgFoul, imgTurnOver, imgAssist, imgRebound, imgBlock, imgSteal);
                txvAdding.setVisibility(View.GONE);
                imgAdding.setVisibility(View.GONE);
                imgRemoving.setVisibility(View.VISIBLE);
                txvRemoving.setVisibility(View.VISIBLE);
            }
        });

        imgAdding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addingScout = false;
                defineRemovingScoutListeners(athlete, imgFirstThrow, imgFirstThrowMissed, imgTwoPoints, imgTwoPointsMissed, imgDunk, imgDunkMissed, imgThreePoints, imgThreePointsMissed, imgFoul, imgTurnOver, imgAssist, imgRebound, imgBlock, imgSteal);
                txvAdding.setVisibility(View.GONE);
                imgAdding.setVisibility(View.GONE);
                imgRemoving.setVisibility(View.VISIBLE);
                txvRemoving.setVisibility(View.VISIBLE);
            }
        });

        // Switching back to add mode rebinds all fourteen buttons to the "add" actions.
        txvRemoving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addingScout = true;
                defineAddingScoutListeners(athlete, imgFirstThrow, imgFirstThrowMissed, imgTwoPoints, imgTwoPointsMissed, imgDunk, imgDunkMissed, imgThreePoints, imgThreePointsMissed, imgFoul, imgTurnOver, imgAssist, imgRebound, imgBlock, imgSteal);
                txvRemoving.setVisibility(View.GONE);
                imgRemoving.setVisibility(View.GONE);
                imgAdding.setVisibility(View.VISIBLE);
                txvAdding.setVisibility(View.VISIBLE);
            }
        });

        imgRemoving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addingScout = true;
                defineAddingScoutListeners(athlete, imgFirstThrow, imgFirstThrowMissed, imgTwoPoints, imgTwoPointsMissed, imgDunk, imgDunkMissed, imgThreePoints, imgThreePointsMissed, imgFoul, imgTurnOver, imgAssist, imgRebound, imgBlock, imgSteal);
                txvRemoving.setVisibility(View.GONE);
                imgRemoving.setVisibility(View.GONE);
                imgAdding.setVisibility(View.VISIBLE);
                txvAdding.setVisibility(View.VISIBLE);
            }
        });

        // Initial binding follows the mode, which openScoutPanel resets to add before building.
        if (addingScout) {
            defineAddingScoutListeners(athlete, imgFirstThrow, imgFirstThrowMissed, imgTwoPoints, imgTwoPointsMissed, imgDunk, imgDunkMissed, imgThreePoints, imgThreePointsMissed, imgFoul, imgTurnOver, imgAssist, imgRebound, imgBlock, imgSteal);
        } else {
            defineRemovingScoutListeners(athlete, imgFirstThrow, imgFirstThrowMissed, imgTwoPoints, imgTwoPointsMissed, imgDunk, imgDunkMissed, imgThreePoints, imgThreePointsMissed, imgFoul, imgTurnOver, imgAssist, imgRebound, imgBlock, imgSteal);
        }

        return lntLine;
    }

    /**
     * Binds each button to an "add" action name that makeScout(Scout, Scout, String) dispatches
     * on; the period is the one current when this runs.
     */
    private void defineAddingScoutListeners(Atleta athlete, View imgFirstThrow, View imgFirstThrowMissed, View imgTwoPoints, View imgTwoPointsMissed, View imgDunk, View imgDunkMissed, View imgThreePoints, View imgThreePointsMissed, View imgFoul, View imgTurnOver, View imgAssist, View imgRebound, View imgBlock, View imgSteal) {
        imgFirstThrow.setOnClickListener(makeScout(athlete, "add1pt", periodoAtual));
        imgFirstThrowMissed.setOnClickListener(makeScout(athlete, "add1ptTento", periodoAtual));
        imgTwoPoints.setOnClickListener(makeScout(athlete, "add2pt", periodoAtual));
        imgTwoPointsMissed.setOnClickListener(makeScout(athlete, "add2ptTento", periodoAtual));
        imgDunk.setOnClickListener(makeScout(athlete, "addDunk", periodoAtual));
        imgDunkMissed.setOnClickListener(makeScout(athlete, "addDunkTento", periodoAtual));
        imgThreePoints.setOnClickListener(makeScout(athlete, "add3pt", periodoAtual));
        imgThreePointsMissed.setOnClickListener(makeScout(athlete, "add3ptTento", periodoAtual));
        imgFoul.setOnClickListener(makeScout(athlete, "addFalta", periodoAtual));
        imgTurnOver.setOnClickListener(makeScout(athlete, "addTurnOver", periodoAtual));
        imgAssist.setOnClickListener(makeScout(athlete, "addAssist", periodoAtual));
        imgRebound.setOnClickListener(makeScout(athlete, "addRebound", periodoAtual));
        imgBlock.setOnClickListener(makeScout(athlete, "addBloqueio", periodoAtual));
        imgSteal.setOnClickListener(makeScout(athlete, "addSteal", periodoAtual));
    }

    /**
     * Remove-mode counterpart with the matching "rem" names, so a wrong tap can be undone for the
     * same period.
     */
    private void defineRemovingScoutListeners(Atleta athlete, View imgFirstThrow, View imgFirstThrowMissed, View imgTwoPoints, View imgTwoPointsMissed, View imgDunk, View imgDunkMissed, View imgThreePoints, View imgThreePointsMissed, View imgFoul, View imgTurnOver, View imgAssist, View imgRebound, View imgBlock, View imgSteal) {
        imgFirstThrow.setOnClickListener(makeScout(athlete, "rem1pt", periodoAtual));
        imgFirstThrowMissed.setOnClickListener(makeScout(athlete, "rem1ptTento", periodoAtual));
        imgTwoPoints.setOnClickListener(makeScout(athlete, "rem2pt", periodoAtual));
        imgTwoPointsMissed.setOnClickListener(makeScout(athlete, "rem2ptTento", periodoAtual));
        imgDunk.setOnClickListener(makeScout(athlete, "remDunk", periodoAtual));
        imgDunkMissed.setOnClickListener(makeScout(athlete, "remDunkTento", periodoAtual));
        imgThreePoints.setOnClickListener(makeScout(athlete, "rem3pt", periodoAtual));
        imgThreePointsMissed.setOnClickListener(makeScout(athlete, "rem3ptTento", periodoAtual));
        imgFoul.setOnClickListener(makeScout(athlete, "remFalta", periodoAtual));
        imgTurnOver.setOnClickListener(makeScout(athlete, "remTurnOver", periodoAtual));
        imgAssist.setOnClickListener(makeScout(athlete, "remAssist", periodoAtual));
        imgRebound.setOnClickListener(makeScout(athlete, "remRebound", periodoAtual));
        imgBlock.setOnClickListener(makeScout(athlete, "remBloqueio", periodoAtual));
        imgSteal.setOnClickListener(makeScout(athlete, "remSteal", periodoAtual));
    }

    /**
     * Called 500 ms after each scout. It hides the athlete's team panel and brings back the other
     * team's half-court and bench unless the panel is pinned.
     */
    private void closeScoutPanel(Atleta athlete) {
        if (!pinnedScout) {
            if (athlete.getEquipe().equals("A")) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(250);
                fadeOut.setRepeatMode(Animation.REVERSE);
                lntTeamAScout.startAnimation(fadeOut);
                lntTeamAScout.setVisibility(View.GONE);
                lntTeamBCourt.setVisibility(View.VISIBLE);
                rcvOffCourtAthletesTeamB.setVisibility(View.VISIBLE);
            } else {
                if (athlete.getEquipe().equals("B")) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(250);
                    fadeOut.setRepeatMode(Animation.REVERSE);
                    lntTeamBScout.startAnimation(fadeOut);
                    lntTeamBScout.setVisibility(View.GONE);
                    lntTeamACourt.setVisibility(View.VISIBLE);
                    rcvOffCourtAthletesTeamA.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Opens the scout panel on the athlete's team side and hides the other team's half-court and
     * bench. Only one athlete's panel exists at a time, because the container is emptied before
     * the new panel is added.
     */
    private View.OnClickListener openScoutPanel(final Atleta athlete, final ImageView imgAvatar) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every open starts in add mode, whatever mode the last panel was left in.
                addingScout = true;
                if (athlete.getEquipe().equals("B")) {
                    // When pinned, the panel is already showing, so the slide and fade animations
                    // are skipped and only the content is replaced.
                    if (!pinnedScout) {
                        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_top);
                        lntTeamBScout.startAnimation(slideIn);
                        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                        fadeOut.setDuration(250);
                        fadeOut.setRepeatMode(Animation.REVERSE);
                        lntTeamACourt.startAnimation(fadeOut);
                    }
                    lntTeamACourt.setVisibility(View.GONE);
                    rcvOffCourtAthletesTeamA.setVisibility(View.GONE);
                    // Empties the container so the new athlete's panel replaces the old one and
                    // does not stack under it.
                    lntTeamBScout.removeAllViewsInLayout();
                    lntTeamBScout.setVisibility(View.VISIBLE);
                    lntTeamBScout.addView(getScoutItems(athlete, imgAvatar, lntTeamBScout));
                } else {
                    if (athlete.getEquipe().equals("A")) {
                        if (!pinnedScout) {
                            Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);
                            lntTeamAScout.startAnimation(slideIn);
                            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                            fadeOut.setDuration(250);
                            fadeOut.setRepeatMode(Animation.REVERSE);
                            lntTeamBCourt.startAnimation(fadeOut);
                        }
                        lntTeamBCourt.setVisibility(View.GONE);
                        rcvOffCourtAthletesTeamB.setVisibility(View.GONE);
                        lntTeamAScout.removeAllViewsInLayout();
                        lntTeamAScout.addView(getScoutItems(athlete, imgAvatar, lntTeamAScout));
                        lntTeamAScout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Styles an athlete item for a team: its background drawable is named from the team colour
     * value, and text colours flip depending on whether the colour counts as white, so text stays
     * visible against the background.
     */
    private void updateScoutStyle(View view, String team) {
        final View llt_ath_scout = view.findViewById(R.id.llt_ath_scout_bg);
        llt_ath_scout.setBackgroundResource(getResources().getIdentifier("match_athlete_" + (team.equals("A") ? match.getCorEquipeA() : match.getCorEquipeB()), "drawable", getPackageName()));
        TextView txvPts = view.findViewById(R.id.txv_pts);
        TextView txvAthFirstName = view.findViewById(R.id.txv_ath_first_name);
        TextView txvAssistA = view.findViewById(R.id.txv_ath_assists_a);
        TextView txvReboundsR = view.findViewById(R.id.txv_ath_rebounds_r);
        TextView txvBlocksB = view.findViewById(R.id.txv_ath_blocks_b);
        TextView txvStealsS = view.findViewById(R.id.txv_ath_steals_s);
        LinearLayout lntNumber = view.findViewById(R.id.lnt_athlete_scout_number);
        CircleImageView imgNumber = view.findViewById(R.id.img_athlete_scout_number);
        TextView txvAthPts = view.findViewById(R.id.txv_ath_pts);
        TextView txvAthLastName = view.findViewById(R.id.txv_ath_last_name);
        TextView txvAthUniqueName = view.findViewById(R.id.txv_ath_unique_name);
        TextView txvAthPosition = view.findViewById(R.id.txv_ath_position);
        TextView txvAthRebounds = view.findViewById(R.id.txv_ath_rebounds);
        TextView txvAthAssists = view.findViewById(R.id.txv_ath_assists);
        TextView txvAthSteals = view.findViewById(R.id.txv_ath_steals);
        TextView txvAthBlocks = view.findViewById(R.id.txv_ath_blocks);

        // Non-white team: the label texts take the team colour and the value texts are white.
        // White team: the values take the team colour and the labels use dark gray.
        if ((team.equals("A") && !teamAColors.hasWhite()) || (team.equals("B") && !teamBColors.hasWhite())) {
            txvPts.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAssistA.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvReboundsR.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvBlocksB.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvStealsS.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthFirstName.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthPts.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            txvAthLastName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            txvAthPosition.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            txvAthRebounds.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            txvAthAssists.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            txvAthSteals.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            txvAthBlocks.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            txvAthUniqueName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else if ((team.equals("A") && teamAColors.hasWhite()) || (team.equals("B") && teamBColors.hasWhite())) {
            txvAthPts.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthLastName.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthPosition.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthRebounds.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthAssists.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthSteals.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthBlocks.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvAthUniqueName.setTextColor((team.equals("A") ? teamAColors.getColor() : teamBColors.getColor()));
            txvPts.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textDarkGray));
            txvAssistA.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textDarkGray));
            txvReboundsR.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textDarkGray));
            txvBlocksB.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textDarkGray));
            txvStealsS.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textDarkGray));
            txvAthFirstName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textDarkGray));
        }

        // Avatar mode hides the number badge; number mode shows it.
        if (viewAvatars) {
            lntNumber.setVisibility(View.GONE);
            imgNumber.setVisibility(View.GONE);
        } else {
            lntNumber.setVisibility(View.VISIBLE);
            imgNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Abbreviates a team name to first, middle and last characters, upper-cased. For example,
     * "Lakers" takes 'L' at 0, jumps to index 3 for 'e' and to index 5 for 's', giving "LES". An
     * empty name gives "" and a null name throws.
     */
    private String resumedTeamName(String name) {
        String subName = "";
        int counter = 0;
        for (int i = 0; i < name.length(); i++) {

            // The space check applies to the character at i before any jump, so a jumped-to
            // character is taken even if it is a space.
            if (name.charAt(i) != ' ' && counter <= 3) {
                if (counter == 1) {
                    i = name.length() / 2;
                }
                if (counter == 2) {
                    i = name.length() - 1;
                }
                subName += name.charAt(i);
                counter++;
            }
        }
        return subName.toUpperCase();
    }

    /**
     * Type "0" clears every drop target. A type containing "1" or "2" installs court, score, scout
     * and bench handlers. Other types leave targets untouched.
     */
    private void defineSpecialEventListeners(String participationType) {
        if (participationType.equals("0")) {
            rltTeamAPos5.setOnDragListener(null);
            rltTeamAPos4.setOnDragListener(null);
            rltTeamAPos3.setOnDragListener(null);
            rltTeamAPos2.setOnDragListener(null);
            rltTeamAPos1.setOnDragListener(null);
            rltTeamAScore.setOnDragListener(null);
            rltTeamAScout.setOnDragListener(null);
            rltTeamBPos1.setOnDragListener(null);
            rltTeamBPos2.setOnDragListener(null);
            rltTeamBPos3.setOnDragListener(null);
            rltTeamBPos4.setOnDragListener(null);
            rltTeamBPos5.setOnDragListener(null);
            rltTeamBScore.setOnDragListener(null);
            rltTeamBScout.setOnDragListener(null);
        } else if (participationType.contains("1") || participationType.contains("2")) {
            rltTeamAPos5.setOnDragListener(changeAthletePositionOrTeamOnDrag("A", "5"));
            rltTeamAPos4.setOnDragListener(changeAthletePositionOrTeamOnDrag("A", "4"));
            rltTeamAPos3.setOnDragListener(changeAthletePositionOrTeamOnDrag("A", "3"));
            rltTeamAPos2.setOnDragListener(changeAthletePositionOrTeamOnDrag("A", "2"));
            rltTeamAPos1.setOnDragListener(changeAthletePositionOrTeamOnDrag("A", "1"));
            // Score and scout areas use a null team, so drops there are rejected and the athlete
            // reappears in place.
            rltTeamAScore.setOnDragListener(changeAthletePositionOrTeamOnDrag(null, "1"));
            rltTeamAScout.setOnDragListener(changeAthletePositionOrTeamOnDrag(null, "1"));
            rltTeamBPos1.setOnDragListener(changeAthletePositionOrTeamOnDrag("B", "1"));
            rltTeamBPos2.setOnDragListener(changeAthletePositionOrTeamOnDrag("B", "2"));
            rltTeamBPos3.setOnDragListener(changeAthletePositionOrTeamOnDrag("B", "3"));
            rltTeamBPos4.setOnDragListener(changeAthletePositionOrTeamOnDrag("B", "4"));
            rltTeamBPos5.setOnDragListener(changeAthletePositionOrTeamOnDrag("B", "5"));
            rltTeamBScore.setOnDragListener(changeAthletePositionOrTeamOnDrag(null, "5"));
            rltTeamBScout.setOnDragListener(changeAthletePositionOrTeamOnDrag(null, "5"));
            // The toolbar also counts as team A's bench for drops.
            frlTeamAOffCourt.setOnDragListener(removeAthleteFromCourt("A"));
            tbrMain.setOnDragListener(removeAthleteFromCourt("A"));
            frlTeamBOffCourt.setOnDragListener(removeAthleteFromCourt("B"));
        }
    }

    /**
     * Picks the winning-team athlete with the highest participation rating. Only a strictly higher
     * rating replaces the current pick, so ties keep the first found. If nobody rates above 0 the
     * result is "", which matches no athlete.
     */
    private String generateMvp(String teamWon, ArrayList<Atleta> athletes) {
        String mvpId = "";
        float rating = 0;
        for (Atleta athlete : athletes) {
            if (athlete.getEquipe().equals(teamWon)) {
                float partRating = athlete.getPartRating();
                if (partRating > rating) {
                    rating = partRating;
                    mvpId = athlete.getTelefone();
                }
            }
        }
        return mvpId;
    }

    /**
     * Counts stat categories at 10 or more and records the count only when at least two qualify.
     * For example, 12 points, 10 rebounds and 4 assists give "2"; one qualifying category leaves
     * the athlete unchanged and returns null.
     */
    private String generateDoubleDigits(Atleta athlete) {
        int digits = 0;
        String digitsString = null;
        if (athlete.getPartPontos() >= 10) {
            digits++;
        }
        if (athlete.getPartRebotes() >= 10) {
            digits++;
        }
        if (athlete.getPartAssistencias() >= 10) {
            digits++;
        }
        if (athlete.getPartBloqueios() >= 10) {
            digits++;
        }
        if (athlete.getPartRoubos() >= 10) {
            digits++;
        }
        if (digits > 1) {
            digitsString = String.valueOf(digits);
            athlete.setDigitosDuplos(digitsString);
        }
        return digitsString;
    }

    /**
     * Depth-first collection of every descendant whose tag equals the given tag; a child group's
     * matches are added before the group itself.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }
        return views;
    }

    /**
     * Adds PERSONAL_CONQUEST_CREDIT_COUNT credits to the user's stored balance and records a type
     * "3" movement of "1" referencing the conquest; a missing user record changes nothing.
     */
    private void genCredits(final String userId, final String conquestId) {
        new Usuario().getById(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Usuario user = dataSnapshot.getValue(Usuario.class);
                    user.setTelefone(dataSnapshot.getKey());

                    // Credits are stored as a string; a non-numeric value throws
                    // NumberFormatException and neither write happens.
                    Integer credits = new Integer(user.getCreditos());
                    credits += new Integer(PERSONAL_CONQUEST_CREDIT_COUNT);
                    user.setCreditos(credits.toString());
                    user.updateCreditos();

                    Movimentacao movimentacao = new Movimentacao();
                    movimentacao.setTipo("3");
                    movimentacao.setItemId(conquestId);
                    movimentacao.setValor("1");
                    movimentacao.insertToUser(dataSnapshot.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Detaches all three listeners. Every exit path and finish or reset calls this so that later
     * snapshots cannot redraw or redirect this activity.
     */
    private void removeMatchListener() {
        if (matchEventListener != null) {
            matchReference.removeEventListener(matchEventListener);
        }
        if (onCourtAthletesListener != null) {
            onCourtAthletesRef.removeEventListener(onCourtAthletesListener);
        }
        if (offCourtAthletesListener != null) {
            offCourtAthletesRef.removeEventListener(offCourtAthletesListener);
        }
    }

    /**
     * Applies one named scout event to both the athlete's and the team's Scout for the same
     * period, so the two records always move together. There are 28 names, an add and a rem for
     * each of 14 events; an unknown name changes nothing.
     */
    private void makeScout(Scout athleteScout, Scout teamScout, String scoutMethod) {
        if (scoutMethod.equals("add1pt")) {
            athleteScout.add1pt();
            teamScout.add1pt();
        } else {
            if (scoutMethod.equals("rem1pt")) {
                athleteScout.rem1pt();
                teamScout.rem1pt();
            } else {
                if (scoutMethod.equals("add1ptTento")) {
                    athleteScout.add1ptTento();
                    teamScout.add1ptTento();
                } else {
                    if (scoutMethod.equals("rem1ptTento")) {
                        athleteScout.rem1ptTento();
                        teamScout.rem1ptTento();
                    } else {
                        if (scoutMethod.equals("add2pt")) {
                            athleteScout.add2pt();
                            teamScout.add2pt();
                        } else {
                            if (scoutMethod.equals("rem2pt")) {
                                athleteScout.rem2pt();
                                teamScout.rem2pt();
                            } else {
                                if (scoutMethod.equals("add2ptTento")) {
                                    athleteScout.add2ptTento();
                                    teamScout.add2ptTento();
                                } else {
                                    if (scoutMethod.equals("rem2ptTento")) {
                                        athleteScout.rem2ptTento();
                                        teamScout.rem2ptTento();
                                    } else {
                                        if (scoutMethod.equals("addDunk")) {
                                            athleteScout.addDunk();
                                            teamScout.addDunk();
                                        } else {
                                            if (scoutMethod.equals("remDunk")) {
                                                athleteScout.remDunk();
                                                teamScout.remDunk();
                                            } else {
                                                if (scoutMethod.equals("addDunkTento")) {
                                                    athleteScout.addDunkTento();
                                                    teamScout.addDunkTento();
                                                } else {
                                                    if (scoutMethod.equals("remDunkTento")) {
                                                        athleteScout.remDunkTento();
                                                        teamScout.remDunkTento();
                                                    } else {
                                                        if (scoutMethod.equals("add3pt")) {
                                                            athleteScout.add3pt();
                                                            teamScout.add3pt();
                                                        } else {
                                                            if (scoutMethod.equals("rem3pt")) {
                                                                athleteScout.rem3pt();
                                                                teamScout.rem3pt();
                                                            } else {
                                                                if (scoutMethod.equals("add3ptTento")) {
                                                                    athleteScout.add3ptTento();
                                                                    teamScout.add3ptTento();
                                                                } else {
                                                                    if (scoutMethod.equals("rem3ptTento")) {
                                                                        athleteScout.rem3ptTento();
                                                                        teamScout.rem3ptTento();
                                                                    } else {
                                                                        if (scoutMethod.equals("addAssist")) {
                                                                            athleteScout.addAssist();
                                                                            teamScout.addAssist();
                                                                        } else {
                                                                            if (scoutMethod.equals("remAssist")) {
                                                                                athleteScout.remAssist();
                                                                                teamScout.remAssist();
                                                                            } else {
                                                                                if (scoutMethod.equals("addRebound")) {
                                                                                    athleteScout.addRebound();
                                                                                    teamScout.addRebound();
                                                                                } else {
                                                                                    if (scoutMethod.equals("remRebound")) {
                                                                                        athleteScout.remRebound();
                                                                                        teamScout.remRebound();
                                                                                    } else {
                                                                                        if (scoutMethod.equals("addTurnOver")) {
                                                                                            athleteScout.addTurnOver();
                                                                                            teamScout.addTurnOver();
                                                                                        } else {
                                                                                            if (scoutMethod.equals("remTurnOver")) {
                                                                                                athleteScout.remTurnOver();
                                                                                                teamScout.remTurnOver();
                                                                                            } else {
                                                                                                if (scoutMethod.equals("addSteal")) {
                                                                                                    athleteScout.addSteal();
                                                                                                    teamScout.addSteal();
                                                                                                } else {
                                                                                                    if (scoutMethod.equals("remSteal")) {
                                                                                                        athleteScout.remSteal();
                                                                                                        teamScout.remSteal();
                                                                                                    } else {
                                                                                                        if (scoutMethod.equals("addFalta")) {
                                                                                                            athleteScout.addFalta();
                                                                                                            teamScout.addFalta();
                                                                                                        } else {
                                                                                                            if (scoutMethod.equals("remFalta")) {
                                                                                                                athleteScout.remFalta();
                                                                                                                teamScout.remFalta();
                                                                                                            } else {
                                                                                                                if (scoutMethod.equals("addBloqueio")) {
                                                                                                                    athleteScout.addBloqueio();
                                                                                                                    teamScout.addBloqueio();
                                                                                                                } else {
                                                                                                                    if (scoutMethod.equals("remBloqueio")) {
                                                                                                                        athleteScout.remBloqueio();
                                                                                                                        teamScout.remBloqueio();
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
