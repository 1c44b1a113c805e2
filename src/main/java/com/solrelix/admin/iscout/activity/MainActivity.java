/*
 * Runs the home screen for the signed-in user, whose phone number from Preferencias is the key for
 * every database path read here. onCreate builds the toolbar, the tab pager and a horizontal team
 * strip, then attaches Firebase listeners. The movement and join-request listeners stay attached
 * until onDestroy, while the team listener is attached in onStart and removed in onStop. Each
 * listener either shows a dialog or turns a list of ids into single reads, and acts once all of
 * those reads have answered. The static season selects what the tabs show, and changing it
 * rebuilds the tab adapter.
 */
package com.solrelix.admin.iscout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.SolicitationAdapter;
import com.solrelix.admin.iscout.adapter.TabMainActivity;
import com.solrelix.admin.iscout.adapter.TeamAdapter;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.helper.SlidingTabLayout;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Equipe;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Solicitacao;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity{

    private ViewPager viewPager;
    private TabMainActivity tabAdapter;
    private Toolbar tbrMain;
    private SlidingTabLayout slidingTabLayout;
    private ImageView imgAvatar;
    private DatabaseReference movimentationsRef,solicitationsRef,teamsRef;
    private ValueEventListener movimentationsListener,solicitationsListener,teamsListener;
    private Preferencias prefs;
    private TextView txvSeasonName;
    /**
     * Season code shared across the app. onCreate sets it from the current date and the season
     * picker replaces it; being public static, it outlives this activity instance and can be read
     * from other classes.
     */
    public static String season;
    private LinearLayoutCompat lntSeason;

    private FrameLayout frlTeam;
    private RecyclerView rcvTeams;
    private FloatingActionButton fabCreateTeam;
    private TeamAdapter teamAdapter;
    /**
     * Backing list handed to teamAdapter in onCreate. getTeams clears and refills this same
     * instance, so reassigning the field would leave the adapter showing a stale list.
     */
    private ArrayList<Equipe> teams;
    private TextView txvEmptyTeam;

    /**
     * Builds the movements listener. On each change it finds the first unseen reward movement and
     * shows it in a custom dialog, and the movement is marked as viewed only when the user taps
     * OK.
     */
    private ValueEventListener getLastNewMovimentation(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final Movimentacao mov = snapshot.getValue(Movimentacao.class);
                    mov.setId(snapshot.getKey());
                    // getTipo is text, so it is parsed here; a non-numeric type throws
                    // NumberFormatException. Only a positive type with no viewed time qualifies.
                    if(new Integer(mov.getTipo()) > 0 && mov.getVisualizadaEm() == null){
                        AlertDialog.Builder alertConquest = new AlertDialog.Builder(MainActivity.this,R.style.alertDialog);
                        LayoutInflater inflater = getLayoutInflater();
                        alertConquest.setCancelable(true);
                        View alertConquestView = inflater.inflate(R.layout.alert_movimentation,null);

                        TextView txvAlertMovimentationValue = (TextView) alertConquestView.findViewById(R.id.txv_alert_movimentation_value);
                        TextView txvAlertMovimentationTitle = (TextView) alertConquestView.findViewById(R.id.txv_alert_movimentation_title);
                        TextView txvAlertMovimentationDesc = (TextView) alertConquestView.findViewById(R.id.txv_alert_movimentation_desc);
                        ImageView imgConquest = (ImageView) alertConquestView.findViewById(R.id.img_alert_movimentation_item);
                        ImageView imgAvatar = (ImageView) alertConquestView.findViewById(R.id.img_alert_movimentation_avatar);

                        txvAlertMovimentationTitle.setText(getString(mov.getTitle()));
                        txvAlertMovimentationDesc.setText(getString(mov.getDescription()));
                        txvAlertMovimentationValue.setText("+" + mov.getValor().toString());
                        // Type "3" stores a drawable name, which is resolved through
                        // getIdentifier. Any other type stores a numeric resource id as text and
                        // is parsed with new Integer.
                        if(mov.getTipo().equals("3"))
                            imgConquest.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),getResources().getIdentifier(mov.getItem(),"drawable",getPackageName())));
                        else
                            imgConquest.setImageResource(new Integer(mov.getItem()));

                        imgAvatar.setImageResource(mov.getAvatar());

                        alertConquest.setView(alertConquestView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK marks the movement as viewed. A cancel (the dialog is
                                // cancelable) leaves it unseen, so the same movement qualifies
                                // again the next time this listener fires.
                                mov.updateVisualizacaoByUser(prefs.getUserPhone());
                                dialog.dismiss();
                            }
                        });

                        final AlertDialog dialog = alertConquest.create();
                        dialog.show();

                        dialog.getWindow().setLayout((int)getResources().getDimension(R.dimen.conquest_alert_width),(int) getResources().getDimension(R.dimen.conquest_alert_height));

                        // Window size and button layout are changed only after show(), because
                        // AlertDialog.getButton returns null until the dialog has been created.
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // The cast assumes the positive button sits in a LinearLayout; centering
                        // it needs those params.
                        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                        positiveButtonLL.gravity = Gravity.CENTER;
                        positiveButton.setLayoutParams(positiveButtonLL);
                        // Stops at the first qualifying child in snapshot order, so each data
                        // change opens at most one reward dialog.
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Builds the join-request listener. Each child key is a requester id, its profile is read
     * once, and a single dialog lists all profiles that were found once every lookup has answered.
     */
    private ValueEventListener getSolicitations(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // An absent requests node starts no profile reads and shows no dialog.
                if(dataSnapshot.getValue() != null) {
                    final ArrayList<Perfil> profiles = new ArrayList<>();
                    // A one-element array serves as a mutable counter, because the anonymous
                    // listeners can capture only effectively final locals.
                    final int[] answered = {0};

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Solicitacao solicitacao = snapshot.getValue(Solicitacao.class);
                        solicitacao.setSolicitanteId(snapshot.getKey());
                        DatabaseReference ref = new Perfil().getById(solicitacao.getSolicitanteId());
                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dSnapshot) {
                                Perfil perfil = dSnapshot.getValue(Perfil.class);
                                if(perfil != null){
                                    perfil.setTelefone(dSnapshot.getKey());
                                    profiles.add(perfil);
                                }
                                // Every answered lookup is counted, so a requester with no profile
                                // is left out of the dialog instead of keeping it from appearing.
                                if(++answered[0] == dataSnapshot.getChildrenCount() && profiles.size() > 0){
                                    // For example, with three requests where one profile is
                                    // missing, the third answer brings the counter to 3 and the
                                    // dialog opens with two rows.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.alertDialog);
                                    LayoutInflater inflater = getLayoutInflater();

                                    builder.setCancelable(true);

                                    View view = inflater.inflate(R.layout.alert_solicitation,null);

                                    SolicitationAdapter adapter = new SolicitationAdapter(profiles,MainActivity.this,prefs.getUserPhone(),prefs.getUserName(),true);
                                    RecyclerView rcvAthletes = (RecyclerView) view.findViewById(R.id.rcv_athletes);
                                    rcvAthletes.setHasFixedSize(true);
                                    rcvAthletes.setLayoutManager(new LinearLayoutManager(MainActivity.this,LinearLayoutManager.VERTICAL, false));
                                    rcvAthletes.setAdapter(adapter);
                                    builder.setView(view);

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // Keeps each requester's profile path synced in the local cache after the
                        // one-time read is registered.
                        ref.keepSynced(true);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Builds the team listener. The user's team ids are turned into one read per team, each team
     * is filled with its athletes, and teamAdapter is refreshed once every read has answered.
     */
    private ValueEventListener getTeams(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot teamIds) {
                // Clearing on each change makes a repeated event rebuild the list instead of
                // appending duplicates. The adapter is not notified until all reads finish, so the
                // view may briefly lag the list.
                teams.clear();
                final int[] answered = {0};
                for(final DataSnapshot teamSnapShot : teamIds.getChildren()) {
                    Equipe.getById(teamSnapShot.getKey())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    Equipe equipe = dataSnapshot.getValue(Equipe.class);
                                    // A dangling id (the team no longer exists) reads null and is
                                    // left out of the list.
                                    if(equipe != null) {
                                        equipe.setId(dataSnapshot.getKey());
                                        // Athletes are nested under "atletas" and keyed by phone.
                                        // getAtletas must return a non-null, mutable list for the
                                        // add to work.
                                        for (DataSnapshot dSnapshot: dataSnapshot.child("atletas").getChildren()) {
                                            Atleta atleta = dSnapshot.getValue(Atleta.class);
                                            atleta.setTelefone(dSnapshot.getKey());
                                            equipe.getAtletas().add(atleta);
                                        }
                                        teams.add(equipe);
                                    }
                                    // The list is refreshed only when every team read has answered;
                                    // with no team ids no callback runs, so the empty label keeps
                                    // its previous visibility.
                                    if(teamIds.getChildrenCount() == ++answered[0]){
                                        txvEmptyTeam.setVisibility(teams.size() > 0 ? View.GONE : View.VISIBLE);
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
     * Opens a picker of SeasonHelper season names. The tapped position is mapped to a season code,
     * and then the tabs and the toolbar label are refreshed.
     */
    private View.OnClickListener changeSeasong(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] seasons = SeasonHelper.getSeasons();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(true);
                builder.setItems(seasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0, 1 and 2 map to "2018", "2019" and "2020". Any other
                        // position leaves season unchanged but still reloads the tabs.
                        if (which == 0) MainActivity.season = "2018";
                        else if(which == 1) MainActivity.season = "2019";
                        else if(which == 2) MainActivity.season = "2020";

                        // Sets season before rebuilding the tabs, so the new pages are created
                        // after the change.
                        loadFragments();
                        txvSeasonName.setText(SeasonHelper.getSeasonNameBySeason(season));
                    }
                });
                builder.show();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tbrMain = (Toolbar) findViewById(R.id.tbr_main);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.stl_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        imgAvatar = (ImageView) tbrMain.findViewById(R.id.img_main_avatar);
        txvSeasonName = (TextView) tbrMain.findViewById(R.id.txv_season_name);
        // The starting season comes from the current date, not from the last one picked.
        season = SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime());
        lntSeason = (LinearLayoutCompat) findViewById(R.id.lnt_season);
        txvSeasonName.setText(SeasonHelper.getSeasonNameBySeason(season));

        rcvTeams = (RecyclerView) findViewById(R.id.rcv_teams);
        frlTeam = (FrameLayout) findViewById(R.id.frl_my_teams);
        fabCreateTeam = (FloatingActionButton) findViewById(R.id.fab_create_team);
        teams = new ArrayList<>();
        txvEmptyTeam = (TextView) findViewById(R.id.txv_empty_team);

        setSupportActionBar(tbrMain);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        prefs = new Preferencias(getApplicationContext());
        // All three references are keyed by the stored phone number, so they point at this user's
        // data for the life of the activity.
        movimentationsRef = new Movimentacao().getByUser(prefs.getUserPhone());
        solicitationsRef = Solicitacao.getByUser(prefs.getUserPhone());
        teamsRef = Equipe.getByUser(prefs.getUserPhone());

        rcvTeams.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // teams must exist before this line, because the adapter holds that list instance.
        teamAdapter = new TeamAdapter(MainActivity.this,teams);
        rcvTeams.setAdapter(teamAdapter);

        loadFragments();

        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.this, ViewProfile.class);
                it.putExtra("profileId", prefs.getUserPhone());
                startActivity(it);
            }
        });

        // Each listener is kept in a field so that the same instance can later be passed to
        // removeEventListener.
        movimentationsListener = getLastNewMovimentation();
        solicitationsListener = getSolicitations();
        teamsListener = getTeams();

        // Movements and requests are attached once here and removed only in onDestroy. Teams are
        // attached separately in onStart.
        movimentationsRef.addValueEventListener(movimentationsListener);
        solicitationsRef.addValueEventListener(solicitationsListener);
        lntSeason.setOnClickListener(changeSeasong());
        fabCreateTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,CreateTeam.class));
            }
        });

    }

    /**
     * Reloads the avatar and may open the premium offer on every start, then attaches the team
     * listener that onStop removes.
     */
    @Override
    public void onStart(){
        super.onStart();
        // The signature is the stored avatar value, falling back to the phone number. Glide
        // therefore reuses its cached image until that value changes, and it shows the standard
        // athlete icon if the load fails.
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(DbConfig.getStorageReference().child("avatars").child(prefs.getUserPhone() + ".png"))
                .skipMemoryCache(false)
                .signature(new StringSignature(prefs.getUserAvatar() != null ? prefs.getUserAvatar() : prefs.getUserPhone()))
                .error(R.drawable.ic_standard_athlete)
                .into(imgAvatar);

        // The offer counter advances on every start. For a user who is not premium, the
        // subscription screen opens when the counter is a multiple of
        // Constants.permiumOfferTrigger, and the counter is advanced once more at that point.
        prefs.addPermiumOfferIterator();
        if(!prefs.isPremium() && prefs.getPremiumOfferInterator() % Constants.permiumOfferTrigger == 0) {
            prefs.addPermiumOfferIterator();
            Intent it = new Intent(this, BuyProducts.class);
            it.putExtra("purchaseType", "subs");
            startActivity(it);
            this.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }

        // Pairs with the removal in onStop, so team changes are tracked only while the screen is
        // started. Each start begins with a fresh full read.
        teamsRef.addValueEventListener(teamsListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        teamsRef.removeEventListener(teamsListener);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before the listeners were built in
        // onCreate.
        if(movimentationsListener != null) movimentationsRef.removeEventListener(movimentationsListener);
        if(solicitationsListener != null) solicitationsRef.removeEventListener(solicitationsListener);
        if(teamsListener != null) teamsRef.removeEventListener(teamsListener);
        super.onDestroy();
    }

    /**
     * Builds a new tab adapter each time it is called, which is how a season change reaches the
     * three pages.
     */
    private void loadFragments(){
        tabAdapter = new TabMainActivity(getSupportFragmentManager(),
                new String[]{getString(R.string.menu_tab_matches),getString(R.string.menu_tab_my_ranking),getString(R.string.menu_tab_overall)});

        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this,R.color.accent));
        viewPager.setAdapter(tabAdapter);
        // With three pages, a limit of 3 keeps every page alive as the user swipes between tabs.
        viewPager.setOffscreenPageLimit(3);
        slidingTabLayout.setViewPager(viewPager);
    }

}
