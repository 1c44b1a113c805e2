/*
 * Loads one match's participants from Firebase Realtime Database, splits them into two team lists
 * and lets users with the right participation type move athletes between teams, toggle who is on
 * court, rotate lineups and edit a participation. onCreate reads the intent extras, builds the
 * adapters over the shared teamA and teamB lists and creates two ValueEventListeners, which
 * onStart attaches and onStop detaches. The participants listener rebuilds the athletes list and
 * starts one profile read per listed athlete. Each profile callback places its athlete in teamA or
 * teamB, and when the two lists together hold every athlete it sorts them, refreshes both
 * adapters, redisplays ratings and rebinds the touch handlers. Changes are written back through
 * model methods such as updateParticipacao, updateTipoParticipacao, updateTitularesCountById and
 * Partida.updateTeamsRating.
 */
package com.solrelix.admin.iscout.activity;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnDragListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.AthleteAdapter;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen state is shared by the Firebase callbacks, the menu handlers and the list handlers, all
 * of which run on the main thread and mutate the same lists and match object.
 */
public class ManageParticipants extends AppCompatActivity {

    private LinearLayout lntLoading, lntTeamA, lntTeamB;
    private Toolbar tbrMain;
    private TextView txvTeamA, txvTeamB, txvTeamACourt, txvTeamBCourt, txvTeamARating, txvTeamBRating;
    private ListView lsvTeamA, lsvTeamB;
    /**
     * Copied from intent extras; participationType is overwritten by the participants listener
     * when the signed-in user's phone appears, so later permission checks use the database value.
     */
    private String participationType, matchId, teamAName, criadorId, teamBName, teamAColor,
            teamBColor, matchName, matchCreateDate;
    private TeamColor teamAColors, teamBColors;
    /**
     * profileReference is reassigned for every athlete in a snapshot, so it only ever holds the
     * last one built.
     */
    private DatabaseReference athletesReference, matchReference, profileReference;
    /**
     * athletes holds every listed participant of the latest snapshot; teamA and teamB back
     * adapterA and adapterB and fill only as profile reads return, so until then they hold fewer
     * athletes than athletes does.
     */
    private ArrayList<Atleta> teamA, teamB, athletes;
    /**
     * Starts as an empty Partida used only to build matchReference, then is replaced by each match
     * snapshot.
     */
    private Partida match;
    /**
     * playersCount is only forwarded to AddParticipant; orderType 0 sorts on-court athletes first
     * and 1 sorts by name.
     */
    private int playersCount, orderType = 0;
    private AthleteAdapter adapterA, adapterB;
    private Preferencias prefs;
    /**
     * Kept in fields so onStop can remove the exact instances onStart added.
     */
    private ValueEventListener matchListener, athletesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participants);

        lntLoading = (LinearLayout) findViewById(R.id.lnt_content_load);
        // The overlay stays visible until the participants listener or the last profile callback
        // fades it out.
        lntLoading.setVisibility(View.VISIBLE);
        tbrMain = (Toolbar) findViewById(R.id.tbr_base);
        txvTeamA = (TextView) findViewById(R.id.txv_partA_name);
        txvTeamARating = (TextView) findViewById(R.id.txv_teamA_rating_avg);
        txvTeamB = (TextView) findViewById(R.id.txv_partB_name);
        txvTeamBRating = (TextView) findViewById(R.id.txv_teamB_rating_avg);
        txvTeamACourt = (TextView) findViewById(R.id.txv_partA_court);
        txvTeamBCourt = (TextView) findViewById(R.id.txv_partB_court);
        lsvTeamA = (ListView) findViewById(R.id.lsv_teamA);
        lsvTeamB = (ListView) findViewById(R.id.lsv_teamB);
        lntTeamA = (LinearLayout) findViewById(R.id.lnt_teamA);
        lntTeamB = (LinearLayout) findViewById(R.id.lnt_teamB);

        // getExtras() is dereferenced directly, so the launching intent must carry extras; every
        // value, including playersCount, arrives as a String.
        matchId = getIntent().getExtras().getString("matchId");
        participationType = getIntent().getExtras().getString("participationType");
        criadorId = getIntent().getExtras().getString("creatorId");
        matchName = getIntent().getExtras().getString("matchName");
        matchCreateDate = getIntent().getExtras().getString("matchCreateDate");
        teamAName = getIntent().getExtras().getString("teamAName");
        txvTeamA.setText(teamAName);
        teamBName = getIntent().getExtras().getString("teamBName");
        txvTeamB.setText(teamBName);

        teamAColor = getIntent().getExtras().getString("teamAColor");
        teamBColor = getIntent().getExtras().getString("teamBColor");

        // A missing or non-numeric playersCount extra makes the Integer constructor throw
        // NumberFormatException during creation.
        playersCount = new Integer(getIntent().getExtras().getString("playersCount"));
        setSupportActionBar(tbrMain);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(matchName);
        getSupportActionBar().setSubtitle(getString(R.string.part_manage_part));

        teamAColors = new TeamColor(teamAColor, getApplicationContext());
        teamBColors = new TeamColor(teamBColor, getApplicationContext());

        match = new Partida();
        matchReference = match.getById(matchId);
        prefs = new Preferencias(getApplicationContext());

        athletes = new ArrayList<>();
        teamA = new ArrayList<>();
        // The adapters wrap the teamA and teamB list objects themselves, so clearing or sorting
        // those lists and calling notifyDataSetChanged is how the rows are redrawn.
        adapterA = new AthleteAdapter(this, 0, teamA, true, teamAColors);
        teamB = new ArrayList<>();
        adapterB = new AthleteAdapter(this, 0, teamB, true, teamBColors);
        athletesReference = new Atleta().getParticipationsByMatchId(matchId);

        lsvTeamA.setAdapter(adapterA);
        lsvTeamB.setAdapter(adapterB);

        lntTeamA.setBackgroundColor(teamAColors.getLigthColor());
        txvTeamA.setTextColor(teamAColors.getDarkColor());
        txvTeamACourt.setTextColor(teamAColors.getDarkColor());
        lntTeamB.setBackgroundColor(teamBColors.getLigthColor());
        txvTeamB.setTextColor(teamBColors.getDarkColor());
        txvTeamBCourt.setTextColor(teamBColors.getDarkColor());

        // Both listeners are only created here; nothing is read until onStart attaches them.
        athletesListener = getParticipants();
        matchListener = getMatch();

        // First binding uses the participationType from the intent; it is repeated once all
        // profiles load, with the value read from the database.
        defineSpecialEventListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching here and removing in onStop ties updates to visibility; the menu handlers also
        // call onStop and onStart directly to pause updates while they write.
        matchReference.addValueEventListener(matchListener);
        athletesReference.addValueEventListener(athletesListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        matchReference.removeEventListener(matchListener);
        athletesReference.removeEventListener(athletesListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_participants, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh rotates the lineup of both teams; it needs a participation type containing "1"
        // or "2", the same test that enables dragging.
        if (item.getItemId() == R.id.action_refresh) {
            if (participationType.contains("2") || participationType.contains("1")) {
                // Detaching first keeps snapshot callbacks from clearing and rebuilding the lists
                // while makeCaster walks them and writes each change.
                onStop();
                makeCaster(lsvTeamA);
                makeCaster(lsvTeamB);

                // Only in rotation type "2" the next rotation group flips and is saved, e.g. "A"
                // becomes "B" and any other value becomes "A".
                if (!TextUtils.isEmpty(match.getTipoRodizio()) && match.getTipoRodizio().equals("2")) {
                    match.setProxRodizio(match.getProxRodizio().equals("A") ? "B" : "A");
                    match.updateProxRodizio();
                }
                // The listeners are attached again after the swap, so the screen goes on
                // receiving match and participant updates.
                onStart();
            } else {
                Toast.makeText(this, getString(R.string.make_caster_error), Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.action_add_participant) {
            // Adding needs a type containing "1"; every extra this screen received is forwarded,
            // with playersCount turned back into a String, and this screen is finished.
            if (participationType.contains("1")) {
                onStop();
                Intent intent = new Intent(this, AddParticipant.class);
                intent.putExtra("matchId", matchId);
                intent.putExtra("participationType", participationType);
                intent.putExtra("creatorId", criadorId);
                intent.putExtra("matchName", matchName);
                intent.putExtra("matchCreateDate", matchCreateDate);
                intent.putExtra("teamAName", teamAName);
                intent.putExtra("teamBName", teamBName);
                intent.putExtra("teamAColor", teamAColor);
                intent.putExtra("teamBColor", teamBColor);
                intent.putExtra("playersCount", String.valueOf(playersCount));
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.add_part_error), Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.action_order) {
            // Toggles between the two orders; the icon set afterwards shows the order the next tap
            // will apply, e.g. switching to 1 sorts by name and shows the on-court icon.
            orderType = (orderType == 1) ? 0 : 1;
            if (orderType == 1) {
                sortTeamAlphabetically(teamA);
                sortTeamAlphabetically(teamB);
                item.setIcon(R.drawable.ic_order_on_court);
            } else {
                sortTeamByOnCourt(teamA);
                sortTeamByOnCourt(teamB);
                item.setIcon(R.drawable.ic_order_alpha);
            }
            adapterA.notifyDataSetChanged();
            adapterB.notifyDataSetChanged();

        } else {
            // Any other item, including the home/up arrow, leaves through the same path as the
            // back button.
            backPreviouslyActivity();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens PerformMatch explicitly rather than popping the task stack.
        backPreviouslyActivity();
    }

    /* Helpers */

    private ValueEventListener getMatch() {
        // Snapshots with no value are ignored, so the last loaded match stays in place if the node
        // disappears.
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    match = dataSnapshot.getValue(Partida.class);
                    // The key is not part of the deserialized value, so the id is set from the
                    // snapshot key.
                    match.setId(dataSnapshot.getKey());

                    showTeamsRating();

                    // The caster column is switched on for rotation type "2"; this listener never
                    // switches it back off.
                    if (match.getTipoRodizio() != null && match.getTipoRodizio().equals("2")) {
                        adapterA.showCaster(true);
                        adapterA.notifyDataSetChanged();

                        adapterB.showCaster(true);
                        adapterB.notifyDataSetChanged();
                    }
                }
            }

            // Read errors are ignored; the screen keeps whatever it last displayed.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    private ValueEventListener getParticipants() {
        // Each snapshot replaces the whole state: the three lists are cleared, then refilled as
        // the asynchronous profile reads return.
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    athletes.clear();
                    teamA.clear();
                    teamB.clear();

                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        final Atleta atleta = child.getValue(Atleta.class);
                        // The child key is the athlete's phone, later used as the profile id and
                        // as the key matched on drops.
                        atleta.setTelefone(child.getKey());

                        // The signed-in user's own entry sets the permission level used by
                        // defineSpecialEventListeners and the menu.
                        if (child.getKey().equals(prefs.getUserPhone())) {
                            participationType = atleta.getTipoParticipacao();
                        }

                        // Only types containing "0" are listed; "0", "10" and "20" all pass, while
                        // a type such as "1" or "2" alone is left out.
                        if (atleta.getTipoParticipacao().contains("0")) {
                            athletes.add(atleta);

                            DatabaseReference ratingRef = null;
                            // The rating source follows the match modality: the game ratings for
                            // one constant, the per-profile ratings for the other, and no read for
                            // any other value.
                            if (Constants.game5x5type.equals(match.getModalidade())) {
                                ratingRef = Rating.getGameByPerfilId(atleta.getTelefone());
                            } else if (Constants.match5x5type.equals(match.getModalidade())) {
                                ratingRef = Rating.getByPerfilId(atleta.getTelefone());
                            }

                            if (ratingRef != null) {
                                // A single read that replaces the profile's match ratings; it does
                                // not refresh the lists or the team ratings.
                                ratingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        ArrayList<Rating> ratings = new ArrayList<Rating>();
                                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                                            Rating gameRating = data.getValue(Rating.class);
                                            ratings.add(gameRating);
                                        }

                                        atleta.getPerfil().setMatchRatings(ratings);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                            profileReference = new Perfil().getById(atleta.getTelefone());
                            // One profile read per listed athlete; its callback, not this loop,
                            // places the athlete into a team.
                            profileReference.addListenerForSingleValueEvent(getProfile(atleta));
                        }
                    }

                    // The overlay is faded whenever it is still visible after a snapshot is
                    // processed, and also when nothing is listed, since then no profile callback
                    // would run.
                    if (athletes.size() == 0 || lntLoading.getVisibility() == View.VISIBLE) {
                        AppAnimation.fadeOutAndHide(lntLoading);
                    }
                } else {
                    // A participants node with no value means the match data is gone, so the
                    // screen closes with a message.
                    finish();
                    Toast.makeText(getApplicationContext(), getString(R.string.perform_mat_deleted_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    private ValueEventListener getProfile(final Atleta atleta) {
        // Per-athlete profile callback that completes one athlete and, for the last one, finishes
        // the screen update.
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A load started for an earlier participants snapshot is dropped: the lists were
                // rebuilt since, and its athlete is no longer one of them.
                if (!athletes.contains(atleta)) return;

                if (dataSnapshot.getValue() != null) {
                    Perfil perfil = dataSnapshot.getValue(Perfil.class);
                    // Only the preferred number, avatar and position are copied onto the athlete's
                    // own profile object; its other fields stay as read from the participation.
                    atleta.getPerfil().setNumeroPreferido(perfil.getNumeroPreferido());
                    atleta.getPerfil().setAvatar(perfil.getAvatar());
                    atleta.getPerfil().setPosicao(perfil.getPosicao());
                }

                // Equipe values other than "A" and "B" leave the athlete in neither list, in which
                // case the completion check below does not pass for that snapshot.
                if (atleta.getEquipe().equals("A")) {
                    teamA.add(atleta);
                    // emQuadra "1" marks the athlete selected, the flag that addRemoveFromCourt
                    // and updateTitularesCount count.
                    if (atleta.getEmQuadra().equals("1")) {
                        atleta.setSelecionado(true);
                    }
                } else if (atleta.getEquipe().equals("B")) {
                    teamB.add(atleta);
                    if (atleta.getEmQuadra().equals("1")) {
                        atleta.setSelecionado(true);
                    }
                }

                // True only after the last profile arrives, e.g. with 7 athletes once 4 are in
                // teamA and 3 in teamB.
                if (athletes.size() == teamA.size() + teamB.size()) {
                    if (orderType == 0) {
                        sortTeamByOnCourt(teamA);
                        sortTeamByOnCourt(teamB);
                    } else if (orderType == 1) {
                        sortTeamAlphabetically(teamA);
                        sortTeamAlphabetically(teamB);
                    }

                    adapterA.notifyDataSetChanged();
                    adapterB.notifyDataSetChanged();

                    showTeamsRating();
                    // Rebinds with participationType as possibly updated from this snapshot.
                    defineSpecialEventListeners();

                    if (lntLoading.getVisibility() == View.VISIBLE) {
                        AppAnimation.fadeOutAndHide(lntLoading);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * The three checks are independent: exactly "0" turns every interaction off, "1" or "2"
     * enables checking, long-press dragging and drop targets, and "1" also enables editing; "20"
     * can drag but not edit, "10" can do both.
     */
    private void defineSpecialEventListeners() {
        if (participationType.equals("0")) {
            adapterA.setCheckeable(false);
            lsvTeamA.setOnItemLongClickListener(null);
            lsvTeamA.setOnItemClickListener(null);
            lntTeamA.setOnDragListener(null);

            adapterB.setCheckeable(false);
            lsvTeamB.setOnItemLongClickListener(null);
            lsvTeamB.setOnItemClickListener(null);
            lntTeamB.setOnDragListener(null);
        }

        if (participationType.contains("1") || participationType.contains("2")) {
            adapterA.setCheckeable(true);
            lsvTeamA.setOnItemLongClickListener(changeParticiantTeamLongClickListener("A"));
            lntTeamA.setOnDragListener(changeParticiantTeam("A"));

            adapterB.setCheckeable(true);
            lsvTeamB.setOnItemLongClickListener(changeParticiantTeamLongClickListener("B"));
            lntTeamB.setOnDragListener(changeParticiantTeam("B"));
        }

        if (participationType.contains("1")) {
            lsvTeamA.setOnItemClickListener(editParticipation(adapterA));
            lsvTeamB.setOnItemClickListener(editParticipation(adapterB));
        } else {
            // Without "1" taps do nothing, while drag handlers bound by an earlier call stay in
            // place unless this call replaces them.
            lsvTeamA.setOnItemClickListener(null);
            lsvTeamB.setOnItemClickListener(null);
        }
    }

    /**
     * Swaps who is on court for one team: with rotation type "2" or no rotation type only athletes
     * whose rodizio equals the match's next rotation group are affected, otherwise every athlete
     * is.
     */
    private void makeCaster(final ListView lsvAuxTeam) {
        if (match.getTipoRodizio() == null || match.getTipoRodizio().equals("2")) {
            ArrayList<Integer> uncheckedIndex = new ArrayList<>();

            for (int i = 0; i <= lsvAuxTeam.getAdapter().getCount() - 1; i++) {
                // Row views are built fresh from the adapter so the checkbox reflects each
                // athlete's current state; the checkbox tag is then used as the index into the
                // adapter's athlete list.
                View view = lsvAuxTeam.getAdapter().getView(i, null, null);
                CheckBox chbCaster = (CheckBox) view.findViewById(R.id.chb_athleteConfirm);

                String rodizio = ((AthleteAdapter) lsvAuxTeam.getAdapter()).getAthlete(i).getRodizio();

                if (chbCaster.isChecked() && rodizio != null && rodizio.equals(match.getProxRodizio())) {
                    addRemoveFromCourt(chbCaster, false, (Integer) chbCaster.getTag(), ((AthleteAdapter) lsvAuxTeam.getAdapter()).getAthletes());
                    ((AthleteAdapter) lsvAuxTeam.getAdapter()).notifyDataSetChanged();
                } else if (!chbCaster.isChecked() && rodizio != null && rodizio.equals(match.getProxRodizio())) {
                    // Off-court athletes are only remembered here and added in the second pass,
                    // after on-court ones have been removed.
                    uncheckedIndex.add(i);
                }
            }

            // Adding after all removals keeps the five-player limit from refusing entries, e.g. 5
            // on and 3 off becomes 3 on and 5 off.
            for (int index : uncheckedIndex) {
                View view = lsvAuxTeam.getAdapter().getView(index, null, null);
                CheckBox chbCaster = (CheckBox) view.findViewById(R.id.chb_athleteConfirm);

                addRemoveFromCourt(chbCaster, true, (Integer) chbCaster.getTag(), ((AthleteAdapter) lsvAuxTeam.getAdapter()).getAthletes());
                ((AthleteAdapter) lsvAuxTeam.getAdapter()).notifyDataSetChanged();
            }
        } else {
            ArrayList<Integer> uncheckedIndex = new ArrayList<>();

            for (int i = 0; i <= lsvAuxTeam.getAdapter().getCount() - 1; i++) {
                View view = lsvAuxTeam.getAdapter().getView(i, null, null);
                CheckBox chbCaster = (CheckBox) view.findViewById(R.id.chb_athleteConfirm);

                if (chbCaster.isChecked()) {
                    addRemoveFromCourt(chbCaster, false, (Integer) chbCaster.getTag(), ((AthleteAdapter) lsvAuxTeam.getAdapter()).getAthletes());
                    ((AthleteAdapter) lsvAuxTeam.getAdapter()).notifyDataSetChanged();
                } else {
                    uncheckedIndex.add(i);
                }
            }

            for (int index : uncheckedIndex) {
                View view = lsvAuxTeam.getAdapter().getView(index, null, null);
                CheckBox chbCaster = (CheckBox) view.findViewById(R.id.chb_athleteConfirm);

                addRemoveFromCourt(chbCaster, true, (Integer) chbCaster.getTag(), ((AthleteAdapter) lsvAuxTeam.getAdapter()).getAthletes());
                ((AthleteAdapter) lsvAuxTeam.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds the athlete at position in auxTeam to the court or removes it, writes the participation
     * and recounts starters for both teams.
     */
    public void addRemoveFromCourt(CheckBox chbAuxAthlete, Boolean add, int position, ArrayList<Atleta> auxTeam) {
        if (add) {
            auxTeam.get(position).setSelecionado(true);

            // Counts selected athletes in this team including the one just marked, so the limit is
            // checked against the new total.
            int i = 0;
            for (Atleta a : auxTeam) {
                if (a.isSelecionado()) {
                    i++;
                }
            }

            // A sixth starter is refused, e.g. with 5 already selected the count reaches 6 and the
            // athlete is reverted, unchecked and a message shown.
            if (i > 5) {
                auxTeam.get(position).setSelecionado(false);
                auxTeam.get(position).setEmQuadra("0");
                auxTeam.get(position).setPosQuadra(null);
                chbAuxAthlete.setChecked(false);
                Toast.makeText(getApplicationContext(), R.string.part_lineUp_full, Toast.LENGTH_SHORT).show();
            } else {
                auxTeam.get(position).setSelecionado(true);
                auxTeam.get(position).setEmQuadra("1");
                // Position is taken from the slots other athletes in this team already hold.
                auxTeam.get(position).setPosQuadra(getNewCourtPosition(auxTeam));
            }
        } else {
            auxTeam.get(position).setSelecionado(false);
            auxTeam.get(position).setEmQuadra("0");
            auxTeam.get(position).setPosQuadra(null);
        }

        // Runs for refused adds too, so the reverted off-court state is written as well.
        auxTeam.get(position).updateParticipacao(matchId);
        updateTitularesCount();
    }

    /**
     * Returns the lowest free court slot among "1" to "4", e.g. with 1, 2 and 4 taken it returns
     * "3"; with all four taken it returns "5" without checking whether "5" is taken.
     */
    private String getNewCourtPosition(ArrayList<Atleta> auxTeam) {
        boolean has1, has2, has3, has4;
        has1 = has2 = has3 = has4 = false;

        for (Atleta a : auxTeam) {
            if (a.getPosQuadra() != null) {
                if (a.getPosQuadra().equals("1")) has1 = true;
                if (a.getPosQuadra().equals("2")) has2 = true;
                if (a.getPosQuadra().equals("3")) has3 = true;
                if (a.getPosQuadra().equals("4")) has4 = true;
            }
        }

        if (!has1) {
            return "1";
        } else if (!has2) {
            return "2";
        } else if (!has3) {
            return "3";
        } else if (!has4) {
            return "4";
        } else {
            return "5";
        }
    }

    /**
     * Total starters across both teams, e.g. 5 in A and 4 in B writes "9".
     */
    private void updateTitularesCount() {
        int currentCount = 0;
        for (Atleta a : teamA) {
            if (a.isSelecionado()) {
                currentCount = currentCount + 1;
            }
        }

        for (Atleta a : teamB) {
            if (a.isSelecionado()) {
                currentCount = currentCount + 1;
            }
        }

        // A fresh Partida carries the count so the loaded match object is not changed.
        Partida matchRef = new Partida();
        matchRef.setTitularesCount(String.valueOf(currentCount));
        matchRef.updateTitularesCountById(matchId);
    }

    /**
     * Long press starts dragging the row; the row view itself is the local state that the drop
     * handler reads.
     */
    private OnItemLongClickListener changeParticiantTeamLongClickListener(final String positon) {
        return new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // The clip is empty because the drop handler reads everything from the dragged
                // view.
                ClipData data = ClipData.newPlainText("", "");

                // startDragAndDrop exists from API 24; older devices use startDrag with the same
                // arguments.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.startDragAndDrop(data, shadowBuilder, view, 0);
                } else {
                    view.startDrag(data, shadowBuilder, view, 0);
                }

                return true;
            }
        };
    }

    /**
     * Drop target for a team area whose team letter is positon; returning true for every event
     * keeps this view receiving the rest of the drag, and only ACTION_DROP acts.
     */
    private OnDragListener changeParticiantTeam(final String positon) {
        return new OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                int dragEvent = event.getAction();

                if (dragEvent == DragEvent.ACTION_DROP) {
                    LinearLayout participant = (LinearLayout) event.getLocalState();
                    // The dragged row is identified by the phone text shown in it, matched against
                    // the listed athletes.
                    String phone = ((TextView) participant.findViewById(R.id.txv_athlete_phone)).getText().toString();

                    for (Atleta atleta : athletes) {
                        if (atleta.getTelefone().equals(phone)) {
                            // Dropping on a different team moves the athlete off court to the
                            // other team; dropping on its own team only shows the row again.
                            if (!atleta.getEquipe().equals(positon)) {
                                if (atleta.getEquipe().equals("A")) {
                                    for (Atleta atleta2 : teamA) {
                                        if (atleta2.getTelefone().equals(phone)) {
                                            atleta2.setEmQuadra("0");
                                            atleta2.setEquipe("B");

                                            // ArrayAdapter add and remove change teamA and teamB
                                            // directly, since the adapters wrap those lists.
                                            adapterB.add(atleta2);
                                            adapterA.remove(atleta2);

                                            adapterA.notifyDataSetChanged();
                                            adapterB.notifyDataSetChanged();

                                            // The moved athlete is now the last row of the target
                                            // list, so that row's checkbox is built and clicked if
                                            // checked.
                                            CheckBox chbCaster = (CheckBox) lsvTeamB.getAdapter().getView(adapterB.getCount() - 1, null, lsvTeamB).findViewById(R.id.chb_athleteConfirm);
                                            if (chbCaster.isChecked()) {
                                                chbCaster.performClick();
                                            }
                                            atleta2.updateParticipacao(matchId);
                                            break;
                                        }
                                    }
                                } else if (atleta.getEquipe().equals("B")) {
                                    for (Atleta atleta2 : teamB) {
                                        if (atleta2.getTelefone().equals(phone)) {
                                            atleta2.setEmQuadra("0");
                                            atleta2.setEquipe("A");

                                            adapterA.add(atleta2);
                                            adapterB.remove(atleta2);

                                            adapterB.notifyDataSetChanged();
                                            adapterA.notifyDataSetChanged();

                                            CheckBox chbCaster = (CheckBox) lsvTeamA.getAdapter().getView(adapterA.getCount() - 1, null, lsvTeamA).findViewById(R.id.chb_athleteConfirm);
                                            if (chbCaster.isChecked()) {
                                                chbCaster.performClick();
                                            }
                                            atleta2.updateParticipacao(matchId);
                                            break;
                                        }
                                    }
                                }

                                // The match listener is detached while the new averages are stored
                                // and written, and re-attaching it delivers the current match
                                // again.
                                matchReference.removeEventListener(matchListener);
                                match.setRatingEquipeA(getTeamRating(teamA));
                                match.setRatingEquipeB(getTeamRating(teamB));
                                Partida.updateTeamsRating(matchId, match.getRatingEquipeA(), match.getRatingEquipeB());
                                matchReference.addValueEventListener(matchListener);
                            } else {
                                participant.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                return true;
            }
        };
    }

    /**
     * Opens an edit dialog for the tapped athlete of the given adapter; nothing is written unless
     * OK is pressed.
     */
    private OnItemClickListener editParticipation(final AthleteAdapter adapter) {
        return new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Atleta atleta = adapter.getAthlete(position);

                AlertDialog.Builder alert = new AlertDialog.Builder(ManageParticipants.this, R.style.alertDialog);
                LayoutInflater inflater = getLayoutInflater();
                alert.setCancelable(true);

                String[] shortPositions = getResources().getStringArray(R.array.view_profile_short_pos);
                final View alertView = inflater.inflate(R.layout.alert_participation, null);

                final EditText edtPartName = (EditText) alertView.findViewById(R.id.edt_edit_part_name);
                final TextView txvEditPartNumber = (TextView) alertView.findViewById(R.id.txv_edit_part_number);
                final TextView txvEditPartName = (TextView) alertView.findViewById(R.id.txv_edit_part_name);
                final TextView txvEditPartPos = (TextView) alertView.findViewById(R.id.txv_edit_part_pos);
                final LinearLayout lntCaster = (LinearLayout) alertView.findViewById(R.id.lnt_part_caster);
                final LinearLayout lntPartType = (LinearLayout) alertView.findViewById(R.id.lnt_participation_type);
                final EditText edtEditNumber = (EditText) alertView.findViewById(R.id.edt_edit_part_number);
                final Switch swtEditPartAdm = (Switch) alertView.findViewById(R.id.swt_edit_part_adm);
                final Switch swtEditPartScoutist = (Switch) alertView.findViewById(R.id.swt_edit_part_scoutist);

                final Spinner spiEditCaster = (Spinner) alertView.findViewById(R.id.spn_edit_participation_caster);
                ArrayAdapter<CharSequence> spiCaster = ArrayAdapter.createFromResource(ManageParticipants.this, R.array.part_edit_part_caster, R.layout.spi_text_item);
                spiCaster.setDropDownViewResource(R.layout.spi_text_item);
                spiEditCaster.setAdapter(spiCaster);
                // The spinner starts at the index the athlete reports for its rotation group.
                spiEditCaster.setSelection(atleta.getCasterSpinIndex());

                txvEditPartNumber.setText(atleta.getPerfil().getNumeroPreferido());
                txvEditPartName.setText(atleta.getNome());
                edtPartName.setText(atleta.getNome());
                // The profile position string is parsed as an index into the short names, e.g. "2"
                // shows the third entry; a non-numeric value throws.
                txvEditPartPos.setText(shortPositions[new Integer(atleta.getPerfil().getPosicao())]);
                edtEditNumber.setText(String.valueOf(atleta.getNumero()));

                int editCaster = (match.getTipoRodizio() != null && match.getTipoRodizio().equals("2")) ? View.VISIBLE : View.GONE;
                lntCaster.setVisibility(editCaster);

                // For athletes whose fake value is non-empty and not "0", the name becomes
                // editable and the read-only name and participation-type switches are hidden;
                // otherwise the reverse.
                int editNameVisibility = (!TextUtils.isEmpty(atleta.getFake()) && !atleta.getFake().equals("0")) ? View.VISIBLE : View.GONE;
                edtPartName.setVisibility(editNameVisibility);

                editNameVisibility = (!TextUtils.isEmpty(atleta.getFake()) && !atleta.getFake().equals("0")) ? View.GONE : View.VISIBLE;
                txvEditPartName.setVisibility(editNameVisibility);

                editNameVisibility = (!TextUtils.isEmpty(atleta.getFake()) && !atleta.getFake().equals("0")) ? View.GONE : View.VISIBLE;
                lntPartType.setVisibility(editNameVisibility);

                // Turning one switch on first clears the other, whose listener then writes "0",
                // and only then writes this switch's code, so the final type is "10" or "20";
                // turning a switch off writes "0".
                swtEditPartAdm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            swtEditPartScoutist.setChecked(false);
                            atleta.setTipoParticipacao("10");
                        } else {
                            atleta.setTipoParticipacao("0");
                        }
                    }
                });

                swtEditPartScoutist.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            swtEditPartAdm.setChecked(false);
                            atleta.setTipoParticipacao("20");
                        } else {
                            atleta.setTipoParticipacao("0");
                        }
                    }
                });

                // For the match creator both switches are made unclickable and the message is
                // shown as soon as the dialog is built.
                if (criadorId.equals(atleta.getTelefone())) {
                    swtEditPartScoutist.setClickable(false);
                    swtEditPartAdm.setClickable(false);
                    Toast.makeText(ManageParticipants.this, getString(R.string.part_edit_permissions_error), Toast.LENGTH_LONG).show();
                }

                // Listeners are attached before these presets, so presetting also runs them, e.g.
                // a type containing "1" sets the type to "10" again.
                if (atleta.getTipoParticipacao().contains("1")) {
                    swtEditPartAdm.setChecked(true);
                }

                if (atleta.getTipoParticipacao().contains("2")) {
                    swtEditPartScoutist.setChecked(true);
                }

                alert.setView(alertView).
                        setPositiveButton(getString(R.string.menu_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name field keeps the old name; the number is stored as
                                // typed and the rotation group as the spinner's item text.
                                atleta.setNome(!TextUtils.isEmpty(edtPartName.getText().toString()) ? edtPartName.getText().toString() : atleta.getNome());
                                atleta.setNumero(edtEditNumber.getText().toString());
                                atleta.setRodizio(String.valueOf(spiEditCaster.getSelectedItem()));
                                atleta.updateTipoParticipacao(matchId);
                            }
                        }).
                        setNegativeButton(getString(R.string.menu_cancel), null);
                AlertDialog editPart = alert.create();
                // Resizes the dialog window when the keyboard opens so the edit fields stay
                // reachable.
                editPart.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                editPart.show();
            }
        };
    }

    /**
     * Athletes whose emQuadra contains "1" are ordered ahead of the rest; the result depends only
     * on the first argument of each comparison.
     */
    private void sortTeamByOnCourt(ArrayList<Atleta> team) {
        Collections.sort(team, new Comparator<Atleta>() {
            @Override
            public int compare(Atleta a, Atleta b) {
                if (a.getEmQuadra().contains("1")) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Names are compared in lower case so capitals do not split the order; if either name is null
     * the comparison returns 1.
     */
    private void sortTeamAlphabetically(ArrayList<Atleta> team) {
        Collections.sort(team, new Comparator<Atleta>() {
            @Override
            public int compare(Atleta a, Atleta b) {
                if (a.getNome() != null && b.getNome() != null) {
                    return (a.getNome().toLowerCase().compareTo(b.getNome().toLowerCase()));
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Returns false when any athlete in team already has the number; both values are parsed as
     * integers, so "07" matches "7" and non-numeric text throws.
     */
    private boolean validateTeamNumber(String number, ArrayList<Atleta> team) {
        boolean isValid = true;
        for (Atleta atleta : team) {
            if (new Integer(atleta.getNumero()).equals(new Integer(number))) {
                isValid = false;
                break;
            }
        }

        return isValid;
    }

    private void showTeamsRating() {
        // Nothing is shown until both ratings are present; an empty team shows "0.0" whatever
        // rating is stored.
        if (match.getRatingEquipeA() != null && match.getRatingEquipeB() != null) {
            if (adapterA.getCount() > 0) {
                txvTeamARating.setText(String.valueOf(PerformanceLine.round(Float.parseFloat(match.getRatingEquipeA()), 1)));
            } else {
                txvTeamARating.setText("0.0");
            }

            if (adapterB.getCount() > 0) {
                txvTeamBRating.setText(String.valueOf(PerformanceLine.round(Float.parseFloat(match.getRatingEquipeB()), 1)));
            } else {
                txvTeamBRating.setText("0.0");
            }
        }
    }

    /**
     * Average of the athletes' profile ratings, e.g. 6, 7 and 8 give 21 / 3 = 7.0, passed through
     * PerformanceLine.round with 1; an empty team gives "0".
     */
    private String getTeamRating(ArrayList<Atleta> team) {
        float rating = 0;
        for (Atleta atleta : team) {
            rating = rating + atleta.getPerfil().getRating();
        }

        if (team.size() > 0) {
            return String.valueOf(PerformanceLine.round(rating / team.size(), 1));
        } else {
            return "0";
        }
    }

    /**
     * Detaches the listeners, opens PerformMatch with the match id and the current participation
     * type, and closes this screen.
     */
    private void backPreviouslyActivity() {
        onStop();
        Intent intent = new Intent(this, PerformMatch.class);
        intent.putExtra("matchId", matchId);
        intent.putExtra("participationType", participationType);
        startActivity(intent);
        finish();
    }
}
