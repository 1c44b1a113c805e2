/*
 * Guides the user through creating a match in three steps: pick a match type, pay its credit cost,
 * then pick the athletes and up to two saved teams. In onCreate the activity starts one-shot
 * database reads for the user's credits, followed athletes and teams, which fill the shared
 * athletes and teams lists that back the two adapters. Type selection sets matchMaxAthletes and
 * matchCoast, which the credit check and createMatch then read. createMatch splits the selected
 * athletes into the teamA and teamB lists with splitEmptyTeams or splitTeam, stores the match and
 * a credit movement, and hands off to ConfigMatch.
 */
package com.solrelix.admin.iscout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.ManageAthletes;
import com.solrelix.admin.iscout.adapter.TeamAdapter;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.RecyclerItemClickListener;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Equipe;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Periodo;
import com.solrelix.admin.iscout.model.Rating;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Selection state lives on the model objects, not in the views: the Atleta selected flag and the
 * Equipe selecionado string ("1" or "0"). createMatch, setSubtitleSelected and the team click
 * handler all read these flags back out of the athletes and teams lists.
 */
public class CreateMatch extends AppCompatActivity {

    private ListView lsvAthletes;
    /**
     * Rebuilt on every createMatch call from the athletes whose selected flag is set. The split
     * methods then read it to place each athlete on a side.
     */
    private ArrayList<Atleta> selectedAthletes;
    private LinearLayout lnt5x5Match;
    private LinearLayout lnt5x5Drill;
    private LinearLayout lnt5x5Game;
    private FloatingActionButton btnCreateMatch;
    private FloatingActionButton btnChooseTypeNone;
    private FloatingActionButton btnChooseType;
    private FrameLayout frlChooseMatchType;
    private LinearLayout frlPickAthletes;
    private TextView txvMatch5x5Help;
    private TextView txvDrll5x5Help;
    private TextView txvGame5x5Help;
    private TextView txvMatch5x5Price;
    private TextView txvDrill5x5Price;
    private TextView txvGame5x5Price;
    private RecyclerView rcvTeams;
    private FloatingActionButton fabCreateTeam;
    private TextView txvEmptyTeam;
    private LinearLayout lntMainLayout;
    private LinearLayout lntUserCredits;
    private TextView txvNoResults;
    private TextView txvMyCredits;
    private TextView txvCred;
    private ImageView imgUserCredits;
    private LinearLayout lntLoading;
    private FrameLayout frlAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Stays 0 until a type card is tapped. Each type click handler replaces it and also passes it
     * to the athletes adapter, which caps how many rows can be checked.
     */
    private int matchMaxAthletes = 0;
    /**
     * Credit cost of the chosen type, set by the type click handlers (5, 1 or 10). The credit
     * check subtracts it from the balance, and createMatch records it on the movement.
     */
    private int matchCoast;
    /**
     * Set to "10" in createMatch when the creator's own phone is among the selected athletes.
     * Otherwise it stays null and openMatch sends "1" instead.
     */
    private String participationType;

    private Preferencias prefs;
    private Partida match;
    private Toolbar tbrMain;
    /**
     * Starts as an empty Usuario, so getCreditos() can be null until the credits listener replaces
     * the object. While it is null, the choose-type button sends the user to the purchase screen.
     */
    private Usuario user;
    private TeamAdapter teamAdapter;
    private ManageAthletes athletesAdapter;
    private SearchView actSearch;

    /**
     * Followed athletes loaded from the database, plus any fake or team-member athletes added
     * later by team selection. The same list instance is given to ManageAthletes, so changes here
     * show in the list after notifyDataSetChanged.
     */
    private ArrayList<Atleta> athletes;
    /**
     * The user's saved teams, plus one example team appended at the end by getTeams. The list
     * instance is shared with TeamAdapter.
     */
    private ArrayList<Equipe> teams;
    /**
     * Athletes placed on side A and side B by the split methods. These fields are separate from
     * the Equipe locals of the same names inside createMatch, and these lists are the ones stored
     * on the match.
     */
    private ArrayList<Atleta> teamA;
    private ArrayList<Atleta> teamB;
    private DatabaseReference userCreditsRef;
    private DatabaseReference athletesRef;
    private DatabaseReference teamsRef;
    private ValueEventListener creditsListener;
    private ValueEventListener athletesEventListener;
    private ValueEventListener teamsListener;

    /**
     * Wires the views and adapters, starts single-value reads for credits, athletes and teams, and
     * installs every click handler. The pick-athletes panel stays hidden until a type is chosen
     * and paid for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_match);

        //Init Ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // An interstitial is requested for every user. Only non-premium users get the listener
        // below that shows it once it has loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        frlAdView = findViewById(R.id.frl_ad_view);

        lntUserCredits = findViewById(R.id.lnt_user_credits);
        lntLoading = findViewById(R.id.lnt_content_load);
        // The loading overlay stays visible until getUserAthletes hides it: either when the
        // athlete list is empty or when the last athlete's ratings arrive.
        lntLoading.setVisibility(View.VISIBLE);
        lntMainLayout = findViewById(R.id.lnt_create_match_main_layout);
        frlPickAthletes = findViewById(R.id.frl_create_match_pick_athletes);
        frlChooseMatchType = findViewById(R.id.frl_create_match_choose_type);
        tbrMain = findViewById(R.id.tbr_base);
        lnt5x5Match = findViewById(R.id.lnt_create_5x5_match);
        lnt5x5Drill = findViewById(R.id.lnt_create_5x5_drill);
        lnt5x5Game = findViewById(R.id.lnt_create_5x5_game);
        btnCreateMatch = findViewById(R.id.btn_create_match);
        btnChooseTypeNone = findViewById(R.id.btn_create_match_choose_type_none);
        btnChooseType = findViewById(R.id.btn_create_match_choose_type);
        lsvAthletes = findViewById(R.id.lsv_select_athletes);
        txvMatch5x5Price = findViewById(R.id.txv_price_5x5_match);
        txvDrill5x5Price = findViewById(R.id.txv_price_5x5_drill);
        txvGame5x5Price = findViewById(R.id.txv_price_5x5_game);
        txvMatch5x5Help = findViewById(R.id.txv_help_create_5x5_match);
        txvGame5x5Help = findViewById(R.id.txv_help_create_5x5_game);
        txvDrll5x5Help = findViewById(R.id.txv_help_create_5x5_drill);
        txvNoResults = findViewById(R.id.txv_match_no_athlete_found);
        txvMyCredits = findViewById(R.id.txv_user_credits);
        txvCred = findViewById(R.id.txv_user_cred);
        imgUserCredits = findViewById(R.id.img_user_credits);

        rcvTeams = findViewById(R.id.rcv_teams);
        fabCreateTeam = findViewById(R.id.fab_create_team);

        teams = new ArrayList<>();
        txvEmptyTeam = findViewById(R.id.txv_empty_team);
        user = new Usuario();
        match = new Partida();
        athletes = new ArrayList<>();
        selectedAthletes = new ArrayList<>();
        teamA = new ArrayList<>();
        teamB = new ArrayList<>();

        TeamColor teamColor = new TeamColor();
        // The adapter gets this tint from the selectedItem color; ManageAthletes presumably uses
        // it to mark checked rows.
        teamColor.setTranspColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedItem));

        // The adapter holds the athletes list by reference, so later additions from the database
        // listeners appear after notifyDataSetChanged.
        athletesAdapter = new ManageAthletes(this, 0, athletes, true, teamColor);
        prefs = new Preferencias(getApplicationContext());

        // All three references are keyed by the phone number stored in preferences, which serves
        // as the user's id throughout this class.
        userCreditsRef = user.getById(prefs.getUserPhone());
        creditsListener = getCredits();

        athletesRef = new Atleta().getAllFollowedByUser(prefs.getUserPhone());
        athletesEventListener = getUserAthletes();

        teamsRef = Equipe.getByUser(prefs.getUserPhone());
        teamsListener = getTeams();

        lsvAthletes.setAdapter(athletesAdapter);

        setSupportActionBar(tbrMain);
        getSupportActionBar().setTitle(getString(R.string.create_mat_title));
        getSupportActionBar().setSubtitle(getString(R.string.create_mat_subTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // These labels are set apart from the costs. Each number here must match the matchCoast
        // value set in the matching type click handler below.
        txvMatch5x5Price.setText("5");
        txvDrill5x5Price.setText("1");
        txvGame5x5Price.setText("10");

        // Single-value listeners fire once, so later remote changes are not reflected while the
        // activity is open.
        athletesRef.addListenerForSingleValueEvent(athletesEventListener);
        userCreditsRef.addListenerForSingleValueEvent(creditsListener);
        teamsRef.addListenerForSingleValueEvent(teamsListener);

        // keepSynced keeps the teams node cached locally, so the teams read can be served from the
        // local cache.
        teamsRef.keepSynced(true);

        rcvTeams.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        teamAdapter = new TeamAdapter(this, teams, true);
        rcvTeams.setAdapter(teamAdapter);

        if (!prefs.isPremium()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mInterstitialAd.show();
                }
            });
        }

        // Each of the three type cards sets the match type, the athlete cap and the cost. It also
        // swaps the disabled "none" button for the real choose button and highlights only the
        // tapped card in blue.
        lnt5x5Match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                match.setModalidade(Constants.match5x5type);
                matchMaxAthletes = Constants.match5x5MaxAthletes;
                match.setMaxParticipantesCount(String.valueOf(matchMaxAthletes));
                // Cost 5 matches the "5" shown in txvMatch5x5Price.
                matchCoast = new Integer("5");
                athletesAdapter.setMaxAthletes(matchMaxAthletes);
                btnChooseTypeNone.setVisibility(View.GONE);
                btnChooseType.setVisibility(View.VISIBLE);
                lnt5x5Match.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blue));
                lnt5x5Game.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.backgroundCard));
                lnt5x5Drill.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.backgroundCard));
            }
        });

        lnt5x5Drill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                match.setModalidade(Constants.drill5x5type);
                matchMaxAthletes = Constants.drill5x5MaxAthletes;
                match.setMaxParticipantesCount(String.valueOf(matchMaxAthletes));
                // Cost 1 matches the "1" shown in txvDrill5x5Price.
                matchCoast = new Integer("1");
                athletesAdapter.setMaxAthletes(matchMaxAthletes);
                btnChooseTypeNone.setVisibility(View.GONE);
                btnChooseType.setVisibility(View.VISIBLE);
                lnt5x5Drill.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blue));
                lnt5x5Game.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.backgroundCard));
                lnt5x5Match.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.backgroundCard));
            }
        });

        lnt5x5Game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                match.setModalidade(Constants.game5x5type);
                matchMaxAthletes = Constants.game5x5MaxAthletes;
                match.setMaxParticipantesCount(String.valueOf(matchMaxAthletes));
                // Cost 10 matches the "10" shown in txvGame5x5Price.
                matchCoast = new Integer("10");
                athletesAdapter.setMaxAthletes(matchMaxAthletes);
                btnChooseTypeNone.setVisibility(View.GONE);
                btnChooseType.setVisibility(View.VISIBLE);
                lnt5x5Drill.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.backgroundCard));
                lnt5x5Match.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.backgroundCard));
                lnt5x5Game.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blue));
            }
        });

        // Visible until a type card is tapped. It only shows a hint asking the user to choose a
        // type.
        btnChooseTypeNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CreateMatch.this,
                        getString(R.string.create_mat_select_choose_type), Toast.LENGTH_SHORT).show();
            }
        });

        btnChooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is a string and is parsed on each use. For example, 12 credits with
                // a drill (cost 1) leaves 11 and proceeds, while 8 credits with a game (cost 10)
                // gives -2 and opens the purchase screen instead.
                if (user.getCreditos() != null &&
                        new Integer(user.getCreditos()) - matchCoast >= 0) {

                    // The button is hidden at once so it can't be tapped twice during the
                    // one-second delay below, which would charge the cost again.
                    btnChooseType.setVisibility(View.GONE);

                    int newCredits = new Integer(user.getCreditos()) - matchCoast;
                    // Animates the counter from the old balance to the new one. Only the in-memory
                    // balance changes here; createMatch later calls user.updateCreditos.
                    changeCredits(new Integer(user.getCreditos()), newCredits);
                    user.setCreditos(String.valueOf(newCredits));

                    // The one-second delay lets the credit count animation play before the type
                    // chooser is hidden and the athlete picker slides in.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frlChooseMatchType.setVisibility(View.GONE);
                            slideToLeft(frlPickAthletes);
                            setSubtitleSelected();
                        }
                    }, 1000);
                } else {
                    //Esgotou seus creditos.
                    Intent it = new Intent(CreateMatch.this, BuyProducts.class);
                    it.putExtra("purchaseType", "inapp");
                    startActivity(it);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);

                    Toast.makeText(CreateMatch.this,
                            getString(R.string.create_mat_insufficient_credits),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCreateMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMatch();
            }
        });


        // Tapping anywhere on a row clicks its checkbox, so the row and the box toggle selection
        // the same way.
        lsvAthletes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CheckBox chbConfirm = view.findViewById(R.id.chb_athleteConfirm);
                chbConfirm.performClick();
            }
        });

        txvMatch5x5Help.setOnClickListener(openMatch5x5Help());
        txvDrll5x5Help.setOnClickListener(openDrill5x5Help());
        txvGame5x5Help.setOnClickListener(openGame5x5Help());
        lntUserCredits.setOnClickListener(buyCredits());
        // The team strip uses a touch listener rather than an adapter click callback. The tapped
        // index is looked up in teams.
        rcvTeams.addOnItemTouchListener(selectTeam());

    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is loaded on every start for non-premium users, separately from the
        // interstitial set up in onCreate.
        if (!prefs.isPremium()) AdHelper.loadBanner(frlAdView, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        actSearch = (SearchView) menu.findItem(R.id.action_search).getActionView();
        actSearch.setQueryHint(getString(R.string.menu_search));
        actSearch.setSubmitButtonEnabled(false);
        actSearch.setIconified(false);
        actSearch.clearFocus();
        actSearch.setOnQueryTextListener(filterAthletes());
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back finishes the activity directly, the same as the toolbar up arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the credits listener is removed here. The other reads were added as single-value
        // listeners.
        if (creditsListener != null)
            userCreditsRef.removeEventListener(creditsListener);
    }

    /**
     * Passes the new match id to ConfigMatch and finishes, so back from configuration does not
     * return to this screen.
     */
    private void openMatch() {
        Intent it = new Intent(CreateMatch.this, ConfigMatch.class);
        it.putExtra("matchId", match.getId());
        it.putExtra("participationType", participationType != null ? participationType : "1");
        startActivity(it);
        finish();
    }

    /**
     * Counts the athletes with the selected flag and shows either a prompt or "count, the 'of'
     * text, the cap, the 'selected' text" (for example 3 of a cap of 10). It is public, so code
     * outside this class can refresh the subtitle when selections change.
     */
    public void setSubtitleSelected() {
        int countSelected = 0;
        for (Atleta atleta : athletes) {
            if (atleta.isSelecionado()) {
                countSelected++;
            }
        }

        if (countSelected == 0)
            tbrMain.setSubtitle(getString(R.string.create_mat_select_athletes));
        else
            tbrMain.setSubtitle(countSelected +
                    " " + getString(R.string.create_mat_subTitleOf) + " " + matchMaxAthletes + " " + getString(R.string.create_mat_subTitleSelected));
    }

    /**
     * Builds and stores the match from the current selections. It runs only when the selected
     * count is at most matchMaxAthletes; zero selected also passes this check. On success it saves
     * the match, updates credits, records the debit and opens configuration.
     */
    private void createMatch() {

        // A fresh list each time, so a second tap after a rejected attempt doesn't keep athletes
        // from the earlier pass.
        selectedAthletes = new ArrayList<>();
        int selecteds = 0;
        for (Atleta atleta : athletes) {
            if (atleta.isSelecionado()) {
                selecteds++;

                // Marks the creator as taking part when their own phone is among the selected
                // athletes.
                if (atleta.getTelefone().equals(prefs.getUserPhone()))
                    participationType = "10";

                // Every selected athlete's shirt number is reset to its profile's preferred
                // number. This requires getPerfil() to be non-null for each selected athlete;
                // splitTeam may later replace the number with the team's own.
                atleta.setNumero(atleta.getPerfil().getNumeroPreferido());

                // Real athletes (fake empty or "0") start off court. Fake example players keep the
                // court flag set when they were created.
                if (TextUtils.isEmpty(atleta.getFake()) || atleta.getFake().equals("0"))
                    atleta.setEmQuadra("0");

                // Only the first two selected teams in list order are used. The first becomes side
                // A, the second side B, and the loop stops at the second.
                selectedAthletes.add(atleta);
            }
        }

        if (selecteds <= matchMaxAthletes) {

            Equipe teamA = null;
            Equipe teamB = null;
            boolean selectedTeam = false;

            for (Equipe team : teams) {
                if (!TextUtils.isEmpty(team.getSelecionado())
                        && team.getSelecionado().equals("1")) {

                    if (!selectedTeam) {
                        teamA = team;
                        selectedTeam = true;
                    } else {
                        teamB = team;
                        break;
                    }
                }
            }


            // Stored match settings from preferences supply the names and colors for any side
            // without a chosen team, as well as the match name, court, lines, period count and
            // period length.
            HashMap<String, String> config = prefs.getMatch();
            ArrayList<Periodo> periodos = new ArrayList<>();

            // The id joins the type, a "+", the current time in milliseconds and the creator's
            // phone. For example, type T at time 1000 by phone P gives "T+1000P".
            match.setId(match.getModalidade() + "+" + System.currentTimeMillis() + prefs.getUserPhone());
            match.setNomeEquipeA(teamA != null ? teamA.getNome() : config.get(prefs.getTeamAKey()));
            match.setNomeEquipeB(teamB != null ? teamB.getNome() : config.get(prefs.getTeamBKey()));
            match.setCorEquipeA(teamA != null ? teamA.getCorPrincipal() : config.get(prefs.getTeamAColor()));
            match.setCorEquipeB(teamB != null ? teamB.getCorPrincipal() : config.get(prefs.getTeamBColor()));
            match.setEquipeAId(teamA != null ? teamA.getId() : null);
            match.setEquipeBId(teamB != null ? teamB.getId() : null);
            match.setNome(config.get(prefs.getMatchNameKey()));
            match.setPiso(config.get(prefs.getMatchCourtKey()));
            match.setLinhas(config.get(prefs.getMatchLinesKey()));
            match.setOcorridaEm(SeasonHelper.getNowDateTime());
            match.setCriadorId(prefs.getUserPhone());
            // Starters begin at "0"; the split methods below raise it as they place athletes on
            // court.
            match.setTipoRodizio("1");
            match.setTitularesCount("0");
            match.setPeriodoAtual("0");
            match.setTemporada(SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime()));

            // The bound is inclusive, so a stored period count of "4" creates five Periodo
            // objects, each with the same stored minute value. A missing or non-numeric count
            // throws here.
            for (int p = 0; p <= new Integer(config.get(prefs.getPeriodCountKey())); p++) {
                Periodo periodo = new Periodo();
                periodo.setMinutos(config.get(prefs.getPeriodTimeKey()));
                periodos.add(periodo);
            }

            match.setPeriodos(periodos);

            // With no team chosen the athletes alternate between sides. Otherwise each chosen team
            // pulls its members to its side. The flag passed is true only when both teams were
            // chosen.
            if (teamA == null && teamB == null) {
                splitEmptyTeams(match);
            } else {
                if (teamA != null) {
                    splitTeam(teamA, "A", (teamB != null));
                }

                if (teamB != null) {
                    splitTeam(teamB, "B", (teamA != null));
                }
            }

            // These are the Atleta lists filled by the split methods, not the Equipe locals above.
            match.setTeamA(this.teamA);
            match.setTeamB(this.teamB);
            match.setRatingEquipeA(getTeamRating(this.teamA));
            match.setRatingEquipeB(getTeamRating(this.teamB));

            match.insert();

            // Persists the balance that was reduced in memory when the type was paid for.
            user.updateCreditos();

            // Type "-1" with the match cost as its value records the debit, linked to the match by
            // id.
            Movimentacao movimentacao = new Movimentacao();
            movimentacao.setTipo("-1");
            movimentacao.setItemId(match.getId());
            movimentacao.setValor(String.valueOf(matchCoast));
            movimentacao.insertToUser(prefs.getUserPhone());

            openMatch();

        } else {
            Toast.makeText(CreateMatch.this,
                    getString(R.string.create_mat_athlets_more) + matchMaxAthletes
                            + getString(R.string.create_mat_athlets_more_players),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deals the selected athletes alternately: index 0 goes to B, 1 to A, 2 to B, and so on. The
     * first five on each side become starters with court positions 1 to 5; the rest go on the
     * bench. It also flags the match when the creator is one of the athletes.
     */
    private void splitEmptyTeams(Partida partida) {

        int countA = 1;
        int countB = 1;
        int count = 0;

        for (Atleta atleta : selectedAthletes) {
            // Odd indexes go to side A and even ones to side B. For example, three athletes give
            // B, A, B, so side B gets one more when the count is odd.
            if (count % 2 != 0) {

                atleta.setEquipe("A");

                // A new starter needs the stored starter count to be at most 9 and fewer than five
                // starters already on that side.
                if (new Integer(partida.getTitularesCount()) <= 9 && countA <= 5) {
                    atleta.setEmQuadra("1");
                    atleta.setPosQuadra(new Integer(countA).toString());
                    countA++;
                    // The count is set to the index plus one rather than incremented. While every
                    // athlete so far is a starter, this equals the number placed: after index 0 it
                    // is "1", after index 1 it is "2".
                    partida.setTitularesCount(String.valueOf(count + 1));
                } else {
                    atleta.setEmQuadra("0");
                }

                teamA.add(atleta);

            } else {

                atleta.setEquipe("B");

                if (new Integer(partida.getTitularesCount()) <= 9 && countB <= 5) {
                    atleta.setEmQuadra("1");
                    atleta.setPosQuadra(new Integer(countB).toString());
                    countB++;
                    partida.setTitularesCount(String.valueOf(count + 1));
                } else {
                    atleta.setEmQuadra("0");
                }

                teamB.add(atleta);

            }
            count++;

            // This reads the creator id set in createMatch, so that field must already be filled
            // before this runs.
            if (partida.getCriadorId().equals(atleta.getTelefone())) {
                partida.setCriadorIsAtleta(true);
            }
        }
    }

    /**
     * Moves the members of one chosen team to side teamPos and sends every other unplaced selected
     * athlete to the opposite side. The third argument is true when both teams were chosen; in
     * that case non-members are not given starter slots. The starter count is read from the match
     * at the start, so a second call continues from where the first stopped.
     */
    private void splitTeam(Equipe equipe, String teamPos, boolean empty) {

        int countA = 1;
        int countB = 1;
        // Parsing the starter count requires it to be numeric; createMatch sets it to "0" before
        // either call.
        int titulares = new Integer(match.getTitularesCount());

        for (Atleta atleta : selectedAthletes) {
            boolean isAMember = false;

            // Athletes are matched to team members by phone. The first match wins and the inner
            // loop breaks.
            for (Atleta atletaTeam : equipe.getAtletas()) {
                if (atleta.getTelefone().equals(atletaTeam.getTelefone())) {

                    isAMember = true;

                    // A member placed on the other side by an earlier call is removed first, so on
                    // the second call it ends up on its own team's side.
                    teamA.remove(atleta);
                    teamB.remove(atleta);
                    atleta.setEquipe(teamPos);
                    // Court status and shirt number come from the team's stored copy. The number
                    // falls back to the profile's preferred number when the team has none.
                    atleta.setEmQuadra(atletaTeam.getEmQuadra());
                    atleta.setNumero(TextUtils.isEmpty(atletaTeam.getNumero()) ?
                            atleta.getPerfil().getNumeroPreferido() :
                            atletaTeam.getNumero());

                    // Only members saved as on court ("1") become starters, numbered from 1 in
                    // team order. Members with an empty or other value are set to "0".
                    if (!TextUtils.isEmpty(atleta.getEmQuadra()) && atleta.getEmQuadra().equals("1")) {
                        atleta.setPosQuadra(String.valueOf(countA));
                        countA++;
                        match.setTitularesCount(String.valueOf(++titulares));
                    } else {
                        atleta.setEmQuadra("0");
                    }

                    if (teamPos.equals("A")) {
                        teamA.add(atleta);
                    } else {
                        teamB.add(atleta);
                    }

                    break;
                }
            }

            // Athletes not in this team and not yet placed go to the other side. On the second
            // call, athletes already placed by the first call are skipped by these contains
            // checks.
            if (!isAMember && !teamA.contains(atleta) && !teamB.contains(atleta)) {
                if (!empty) {
                    // Starter slots for these athletes are only handed out when just one team was
                    // chosen. The first five become starters 1 to 5, and later ones get no court
                    // position.
                    atleta.setEmQuadra(countB <= 5 ? "1" : "0");
                    atleta.setPosQuadra(countB <= 5 ? String.valueOf(countB) : null);
                    if (countB <= 5) match.setTitularesCount(String.valueOf(++titulares));
                    countB++;
                }

                if (teamPos.equals("A")) {
                    atleta.setEquipe("B");
                    teamB.add(atleta);
                } else {
                    atleta.setEquipe("A");
                    teamA.add(atleta);
                }
            }
        }
    }

    /**
     * Runs the adapter's filter and, once it finishes, shows the "no athlete" text with the quoted
     * query only when nothing matched a non-empty query. An empty query always shows the list
     * again.
     */
    private void searchAthletes(final String search) {
        athletesAdapter.getFilter().filter(search, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (count == 0 && !search.equals("")) {
                    lsvAthletes.setVisibility(View.GONE);
                    txvNoResults.setText(getString(R.string.main_acc_no_athlete) + "'" + search + "'");
                    txvNoResults.setVisibility(View.VISIBLE);
                } else {
                    lsvAthletes.setVisibility(View.VISIBLE);
                    txvNoResults.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Slides a view in from the right to its place and makes it visible. The slide starts from the
     * view's own width, or from half the main layout's width when the view has no height yet
     * because it was still hidden.
     */
    public void slideToLeft(final View view) {
        TranslateAnimation animate;

        if (view.getHeight() == 0) {
            //Full Screen view
            int fullScreen = lntMainLayout.getHeight();
            animate = new TranslateAnimation(lntMainLayout.getWidth() / 2, 0, 0, 0);
        } else
            animate = new TranslateAnimation(view.getWidth(), 0, 0, 0);

        // The fill-after setting holds the end position until the listener below clears the
        // animation when it ends.
        animate.setDuration(500);
        animate.setFillAfter(true);

        view.startAnimation(animate);

        // Visibility is set after the animation starts, so the view appears already at its offset
        // start.
        view.setVisibility(View.VISIBLE);

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Animates the credit counter and restyles the credit badge for the new balance. Positive
     * balances get orange and yellow text and a coin icon chosen by range. For example, 8 uses the
     * 1-coin icon, 150 the 200-coin icon and 300 the 500-coin icon; zero or below uses black text
     * and the empty icon.
     */
    private void changeCredits(int lastCreds, int newCreds) {
        AppAnimation.startCountAnimation(lastCreds, newCreds, txvMyCredits);

        if (newCreds > 0) {
            txvMyCredits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkOrange));
            txvCred.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkYellow));

            if (newCreds <= 10) {
                imgUserCredits.setImageResource(R.drawable.ic_credits_coins_1);
            } else if (newCreds <= 100) {
                imgUserCredits.setImageResource(R.drawable.ic_credits_coins_100);
            } else if (newCreds <= 200) {
                imgUserCredits.setImageResource(R.drawable.ic_credits_coins_200);
            } else {
                imgUserCredits.setImageResource(R.drawable.ic_credits_coins_500);
            }

        } else {
            txvMyCredits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            txvCred.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            imgUserCredits.setImageResource(R.drawable.ic_credits_coins_empty);
        }
    }

    /**
     * Sorts in place, case-insensitively by name. When either name is null the comparator returns
     * 1, so such pairs have no consistent order.
     */
    private void sortAthletesByName(ArrayList<Atleta> athletes) {
        Collections.sort(athletes, new Comparator<Atleta>() {
            @Override
            public int compare(Atleta atl1, Atleta atl2) {

                if (atl1.getNome() != null && atl2.getNome() != null) {
                    return atl1.getNome().toLowerCase().compareTo(atl2.getNome().toLowerCase());
                }

                return 1;
            }
        });
    }

    /**
     * Replaces the whole user object with the stored record and sets its phone from the snapshot
     * key. It then animates the credit counter from 0 up to the loaded balance. A missing record
     * or a non-numeric balance would throw here.
     */
    private ValueEventListener getCredits() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(Usuario.class);
                user.setTelefone(dataSnapshot.getKey());

                changeCredits(0, new Integer(user.getCreditos()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }


    /**
     * Adds each followed athlete to the shared list at once, then starts two more reads per
     * athlete: one for its profile and one for its ratings. Sorting, the list refresh and hiding
     * the loader wait until the ratings reply for the athlete that is last in the list arrives.
     */
    private ValueEventListener getUserAthletes() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    final Atleta atleta = data.getValue(Atleta.class);
                    // The database key is the athlete's phone, which every later lookup and
                    // match-up in this class uses as the athlete's identity.
                    atleta.setTelefone(data.getKey());
                    athletes.add(atleta);

                    DatabaseReference perfilRef = new Perfil().getById(atleta.getTelefone());
                    perfilRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Perfil perfil = dataSnapshot.getValue(Perfil.class);
                            atleta.setPerfil(perfil);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    Query rating = Rating.getByPerfilId(atleta.getTelefone());
                    rating.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ArrayList<Rating> ratings = new ArrayList<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                ratings.add(snapshot.getValue(Rating.class));
                            }

                            // Storing ratings goes through the athlete's profile object, so it
                            // relies on getPerfil() returning an object at this point.
                            atleta.getPerfil().setMatchRatings(ratings);

                            // Only the reply for the athlete currently last in the list triggers
                            // the sort and refresh. Replies for other athletes don't refresh the
                            // list.
                            if (atleta.getTelefone().equals(athletes.get(athletes.size() - 1).getTelefone())) {
                                sortAthletesByName(athletes);
                                athletesAdapter.notifyDataSetChanged();
                                AppAnimation.fadeOutAndHide(lntLoading);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                // With no followed athletes no ratings reply ever comes, so the loader is hidden
                // here instead.
                if (dataSnapshot.getChildrenCount() == 0)
                    AppAnimation.fadeOutAndHide(lntLoading);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    /**
     * Clears the teams list, then loads each team listed under the user by its id, together with
     * its members from the "atletas" child. When the number of loaded teams equals the number
     * listed, it appends the example team and refreshes the strip. If the user has no teams, no
     * read happens and no example team is added.
     */
    private ValueEventListener getTeams() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataTeams) {

                teams.clear();
                for (final DataSnapshot data : dataTeams.getChildren()) {

                    DatabaseReference ref = Equipe.getById(data.getKey());
                    ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            Equipe equipe = dataSnapshot.getValue(Equipe.class);
                            // The team's id and each member's phone come from snapshot keys,
                            // because selectTeam and splitTeam match on them.
                            equipe.setId(dataSnapshot.getKey());

                            for (DataSnapshot ds : dataSnapshot.child("atletas")
                                    .getChildren()) {
                                Atleta atleta = ds.getValue(Atleta.class);
                                atleta.setTelefone(ds.getKey());
                                equipe.getAtletas().add(atleta);
                            }

                            teams.add(equipe);
                            // This equality holds only before the example team is appended, so the
                            // append runs once per load. The empty-team text is then always
                            // hidden, since the list holds at least the example team.
                            if (dataTeams.getChildrenCount() == teams.size()) {
                                Equipe xample = new Equipe();
                                xample.setSelecionado("0");
                                xample.setId(Constants.xampleTeamId);
                                xample.setNome(getString(R.string.create_mat_team_xample_name));
                                // The example team uses the color at spinner index 0 and starts
                                // unselected.
                                xample.setCorPrincipal(TeamColor.getColorBySpinIndex(0));
                                teams.add(xample);
                                txvEmptyTeam.setVisibility(teams.size() > 0 ?
                                        View.GONE : View.VISIBLE);
                                teamAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }

    /**
     * Both submit and each text change re-run the filter. Submit returns false so the search view
     * still does its default handling.
     */
    private SearchView.OnQueryTextListener filterAthletes() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchAthletes(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchAthletes(newText);
                return true;
            }
        };
    }

    /**
     * Each of the three help handlers shows a dialog with the text for its match type and a single
     * OK button that just closes it.
     */
    private View.OnClickListener openMatch5x5Help() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CreateMatch.this, R.style.alertDialog)
                        .setMessage(R.string.create_mat_5x5_help)
                        .setPositiveButton(R.string.menu_ok, null)
                        .show();
            }
        };
    }

    private View.OnClickListener openGame5x5Help() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CreateMatch.this, R.style.alertDialog)
                        .setMessage(R.string.create_game_5x5_help)
                        .setPositiveButton(R.string.menu_ok, null)
                        .show();
            }
        };
    }

    private View.OnClickListener openDrill5x5Help() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CreateMatch.this, R.style.alertDialog)
                        .setMessage(R.string.create_drill_5x5_help)
                        .setPositiveButton(R.string.menu_ok, null)
                        .show();
            }
        };
    }

    /**
     * Opens the in-app purchase screen sliding up, the same route the choose-type button takes
     * when credits are short.
     */
    private View.OnClickListener buyCredits() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CreateMatch.this, BuyProducts.class);
                it.putExtra("purchaseType", "inapp");
                startActivity(it);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        };
    }

    /**
     * Handles taps in the team strip. Tapping an unselected team asks for confirmation and then
     * selects it together with its members. Tapping a selected team deselects it and its members.
     * At most two teams can be selected at once.
     */
    private RecyclerItemClickListener selectTeam() {
        return new RecyclerItemClickListener(getApplicationContext(),
                rcvTeams,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Counts the teams already selected, so a third team is refused with a
                        // toast. For example, with one selected the dialog is shown; with two it
                        // is not.
                        int teamsSelecteds = 0;
                        for (Equipe equipe : teams) {
                            if (!TextUtils.isEmpty(equipe.getSelecionado())
                                    && equipe.getSelecionado().equals("1")) {
                                teamsSelecteds++;
                            }
                        }

                        final Equipe team = teams.get(position);

                        if (TextUtils.isEmpty(team.getSelecionado())
                                || team.getSelecionado().equals("0")) {

                            if (teamsSelecteds <= 1) {
                                new AlertDialog.Builder(CreateMatch.this, R.style.alertDialog)
                                        .setMessage(
                                                (Constants.xampleTeamId.equals(team.getId()) ?
                                                        getString(R.string.create_mat_team_xample_warnning) :
                                                        "") +
                                                        getString(R.string.create_mat_select_team) + " "
                                                        + team.getNome() +
                                                        getString(R.string.create_mat_select_team_desc)
                                        )
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                team.setSelecionado("1");
                                                // Array so the async profile callbacks below can update the count
                                                final int[] selecteds = {0};

                                                // The example team gets fake players only on its
                                                // first selection. Their phones are "0", "1", and so
                                                // on, so matching by phone works for them. The first
                                                // five are starters at court positions 1 to 5, and
                                                // positions cycle 1 to 5. Each fake is also added to
                                                // the athletes list so it can be picked.
                                                if (team.getId().equals(Constants.xampleTeamId) && team.getAtletas().isEmpty()) {
                                                    for (int i = 0; i < Constants.xampleTeamMaxPlayers; i++) {
                                                        Atleta fake = new Atleta();
                                                        fake.setTelefone(String.valueOf(i));
                                                        fake.setFake("1");
                                                        fake.setNome(getString(R.string.create_mat_team_xample_player_name));
                                                        fake.getPerfil().setNome(getString(R.string.create_mat_team_xample_player_name));
                                                        fake.getPerfil().setNumeroPreferido(String.valueOf(i));
                                                        fake.setNumero(String.valueOf(i));
                                                        fake.setEmQuadra(i < 5 ? "1" : "0");
                                                        fake.setPosQuadra(i < 5 ? String.valueOf(i + 1) : null);
                                                        fake.setPosicao(i % 5 + 1);

                                                        team.getAtletas().add(fake);
                                                        athletes.add(fake);
                                                    }

                                                    athletesAdapter.notifyDataSetChanged();
                                                    teamAdapter.notifyDataSetChanged();
                                                }

                                                // Marks every team member that is already in the
                                                // athletes list, matched by phone, and counts them
                                                // in the shared holder.
                                                for (Atleta atletaTeam : team.getAtletas()) {
                                                    for (Atleta atleta : athletes) {
                                                        if (atleta.getTelefone().equals(atletaTeam.getTelefone())) {
                                                            atleta.setSelecionado(true);
                                                            atletaTeam.setSelecionado(true);
                                                            selecteds[0]++;
                                                            break;
                                                        }
                                                    }
                                                }

                                                // Members not in the followed list are fetched by
                                                // profile and appended to the athletes list. Once
                                                // every member is counted, the lists are refreshed
                                                // and the toast shown, so with only async members
                                                // left these steps wait for the last reply.
                                                if (selecteds[0] != team.getAtletas().size()) {
                                                    for (final Atleta member : team.getAtletas()) {
                                                        if (!member.isSelecionado()) {
                                                            DatabaseReference ref = new Perfil().getById(member.getTelefone());
                                                            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                    member.setSelecionado(true);
                                                                    // A member with no stored profile is still added and
                                                                    // selected, keeping the name and profile it had when
                                                                    // loaded with the team.
                                                                    if (dataSnapshot.getValue() != null) {
                                                                        Perfil perfil = dataSnapshot.getValue(Perfil.class);
                                                                        member.setNome(perfil.getNome());
                                                                        member.setPerfil(perfil);
                                                                    }

                                                                    athletes.add(member);
                                                                    selecteds[0]++;

                                                                    if (selecteds[0] == team.getAtletas().size()) {

                                                                        athletesAdapter.notifyDataSetChanged();
                                                                        teamAdapter.notifyDataSetChanged();
                                                                        Toast.makeText(CreateMatch.this,
                                                                                getString(R.string.create_mat_selected_team),
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }
                                                } else {
                                                    athletesAdapter.notifyDataSetChanged();
                                                    teamAdapter.notifyDataSetChanged();
                                                    Toast.makeText(CreateMatch.this,
                                                            getString(R.string.create_mat_selected_team),
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null)
                                        .show();
                            } else
                                Toast.makeText(CreateMatch.this,
                                        getString(R.string.create_mat_selected_max),
                                        Toast.LENGTH_SHORT).show();
                        } else {
                            // Deselecting clears the flags on matching athletes and members.
                            // Athletes added to the list when the team was selected stay in the
                            // list.
                            team.setSelecionado("0");

                            for (Atleta atleta : team.getAtletas()) {
                                for (Atleta ath : athletes) {
                                    if (ath.getTelefone().equals(atleta.getTelefone())) {
                                        ath.setSelecionado(false);
                                        atleta.setSelecionado(false);
                                        break;
                                    }
                                }
                            }

                            athletesAdapter.notifyDataSetChanged();
                            teamAdapter.notifyDataSetChanged();

                            Toast.makeText(CreateMatch.this,
                                    getString(R.string.create_mat_selected_removed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                });
    }

    /**
     * Averages the profile ratings of one side and rounds the result to one decimal place through
     * PerformanceLine.round. For example, ratings 3.0, 4.0 and 4.5 give 11.5 / 3 ≈ 3.83 before
     * rounding. An empty side returns "0" without dividing. Each athlete needs a non-null profile.
     */
    private String getTeamRating(ArrayList<Atleta> atletas) {

        float teamRating = 0;
        for (Atleta atleta : atletas) {
            teamRating += atleta.getPerfil().getRating();
        }

        return atletas.size() > 0 ?
                String.valueOf(PerformanceLine
                        .round(teamRating / atletas.size(), 1)) : "0";
    }
}
