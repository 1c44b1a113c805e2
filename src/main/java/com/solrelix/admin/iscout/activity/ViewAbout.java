/*
 * Shows the about screen, whose two text links open web pages, and also starts rebuilds of three
 * season rankings stored through OverAll: victories, average rating and All Star votes. A
 * persistent listener keeps the application record in app and, each time it arrives, gives the
 * logo a click listener for the current season. Repeated taps, counted in a field that survives
 * those replacements, start one ranking pass at each of three set counts, unless the stored update
 * time is already today. Each pass reads every Perfil once and makes per-profile reads whose
 * callbacks share a one-slot answer counter. When the last answer arrives, it sorts with
 * applySorting, writes a dense position for each eligible profile and removes ineligible ones.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.helper.ProfileHelper;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.AllStarVote;
import com.solrelix.admin.iscout.model.Aplicacao;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.OverAll;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ViewAbout extends AppCompatActivity {

    private TextView txvTerms;
    private TextView txvDesignedBy;
    private ImageView imgLogo;
    private ProgressBar pgbUpdate;

    /**
     * Logo taps since the screen opened; it is not reset when a new logo listener is installed, so
     * the thresholds in updateOverall count across application updates.
     */
    private int upgradeClickCount = 0;
    private int upgradeOverallCount = 0;

    /**
     * Latest application record from the listener; updateOverall reads its update time and the All
     * Star pass writes a new one through it, so both rely on the first snapshot, which is also
     * when the logo first gets a click listener.
     */
    private Aplicacao app;
    private DatabaseReference appReference;
    private ValueEventListener applicationListener;

    private ValueEventListener getOverallLastUpdate(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs on the first read and again on every change to the record, including the
                // one the All Star pass triggers, which makes the today check start refusing
                // further passes.
                app = dataSnapshot.getValue(Aplicacao.class);
                // The season is fixed when the click listener is built, so a pass uses the season
                // of the latest snapshot, not the moment of the tap.
                String season = SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime());
                imgLogo.setOnClickListener(updateOverall(season));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        };
    }

    private View.OnClickListener updateOverall(final String season){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts every tap, even past 20; from tap 21 on no branch matches and taps do
                // nothing.
                upgradeClickCount++;

                // Taps 1 to 5 are silent; from 6 to 20 each tap shows either the already-updated
                // notice or a countdown, e.g. tap 6 shows 14 to go.
                if(upgradeClickCount > 5 && upgradeClickCount <= 20){
                    // Compares the date prefix of the stored update time with today's date; this
                    // relies on the getNowDateTime text, which the All Star pass stores, beginning
                    // with the text getNowDate returns. When it matches, no pass starts at any
                    // count.
                    if(app.getOverallAtualizacao().startsWith(SeasonHelper.getNowDate())){
                        Toast.makeText(ViewAbout.this, "Overall Already Updated Today", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ViewAbout.this, "More " + (20 - upgradeClickCount) +" to upgrade Overall Ranking!", Toast.LENGTH_SHORT).show();

                        //Victory
                        if(upgradeClickCount == 10){
                            Toast.makeText(ViewAbout.this, "More " + (10 - upgradeClickCount) +" to upgrade Overall Ranking!", Toast.LENGTH_SHORT).show();
                            // Tap 10 starts the victory pass, tap 15 the rating pass and tap 20
                            // the All Star pass; each runs independently, so passes can overlap if
                            // their reads are slow.
                            updateVictoryOverAll(season);
                            pgbUpdate.setVisibility(ProgressBar.VISIBLE);
                            Toast.makeText(ViewAbout.this, "Overall All Victory Update Started...", Toast.LENGTH_LONG).show();
                        }

                        //Rating
                        else if(upgradeClickCount == 15){
                            Toast.makeText(ViewAbout.this, "More " + (15 - upgradeClickCount) +" to upgrade Overall Ranking!", Toast.LENGTH_SHORT).show();
                            updateRatingOverall(season);
                            pgbUpdate.setVisibility(ProgressBar.VISIBLE);
                            Toast.makeText(ViewAbout.this, "Overall All Rating Update Started...", Toast.LENGTH_LONG).show();
                        }

                        //All Star
                        else if(upgradeClickCount == 20){
                            Toast.makeText(ViewAbout.this, "More " + (20 - upgradeClickCount) +" to upgrade Overall Ranking!", Toast.LENGTH_SHORT).show();
                            updateAllStarOverAll(season);
                            pgbUpdate.setVisibility(ProgressBar.VISIBLE);
                            Toast.makeText(ViewAbout.this, "Overall All Start Update Started...", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_about);

        txvTerms = (TextView) findViewById(R.id.txv_user_terms);
        txvDesignedBy = (TextView) findViewById(R.id.txv_designed_by);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        pgbUpdate = (ProgressBar) findViewById(R.id.pgb_update);

        txvDesignedBy.setText(getString(R.string.app_developed) + " Alex Doe");

        txvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.terms-site.example/terms"));
                startActivity(intent);
            }
        });

        txvDesignedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.designer-portfolio.example"));
                startActivity(intent);
            }
        });

        // Kept in fields so onDestroy can remove exactly the listener added here; unlike the
        // one-shot reads below, it keeps firing while the screen lives.
        appReference = Aplicacao.get();
        applicationListener = getOverallLastUpdate();
        appReference.addValueEventListener(applicationListener);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only the persistent listener; one-shot reads of a pass already running are not
        // removed and can still finish afterwards.
        appReference.removeEventListener(applicationListener);
    }

    //Perfis
    private void updateRatingOverall(final String season){
        // Profiles collected in read order; the list is sorted in place once complete, and its
        // size is the target for the answer counter.
        final ArrayList<Perfil> perfis = new ArrayList<>();
        // A one-element array so the anonymous callbacks can increment a shared count; Firebase
        // runs these callbacks on the main thread, so the increments do not race.
        final int[] answered = {0};
        final DatabaseReference firebaseReference = Perfil.getAll();
        firebaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each profile gets its own rating read, and the completion check relies on no
                // rating callback running before this loop has added every profile. With no
                // profiles, no rating read is made and the completion block never runs.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final Perfil perfil = snapshot.getValue(Perfil.class);
                    // The node key is stored as the phone and then serves as the profile id for
                    // the rating lookup and the OverAll rows.
                    perfil.setTelefone(snapshot.getKey());
                    perfis.add(perfil);

                    DatabaseReference ratingReference = Rating.getByPerfilId(perfil.getTelefone());
                    ratingReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot ratingSnapshot) {
                            ArrayList<Rating> ratings = new ArrayList<Rating>();
                            for (DataSnapshot snapshot1 : ratingSnapshot.getChildren()) {
                                Rating rating = snapshot1.getValue(Rating.class);
                                // The parent key is the node this profile's ratings sit under, and
                                // each child key becomes the match id.
                                rating.setPerfilId(ratingSnapshot.getKey());
                                rating.setPartidaId(snapshot1.getKey());
                                // Only ratings whose season, turned into text, equals the season
                                // string are kept; other seasons are dropped before averaging and
                                // counting.
                                if (season.equals(String.valueOf(rating.getTemporada()))) {
                                    ratings.add(rating);
                                }
                            }

                            perfil.setMatchRatings(ratings);

                            //Once every profile's ratings are in, order by average rating then match count
                            if (++answered[0] == perfis.size()) {
                                // Sorted before writing, so the loop order is the ranking order.
                                applySorting(perfis, Constants.ratingSort);
                                // Counts only written rows, so positions stay dense: e.g. if the
                                // second profile is ineligible, the third is written at position
                                // 1.
                                int count = 0;
                                for (Perfil perfil : perfis) {

                                    // A profile is removed from this ranking when marked "0" for
                                    // overall or when it has fewer season ratings than
                                    // Constants.minGamesRatingElegible; a null mark does not
                                    // exclude it.
                                    if((perfil.getElegivelOverall()!=null && perfil.getElegivelOverall().equals("0")) || perfil.getMatchRatings().size() < Constants.minGamesRatingElegible){
                                        OverAll.removeFromRating(season, perfil.getTelefone());
                                        continue;
                                    }

                                    float acc=0;
                                    for (Rating rating : perfil.getMatchRatings()) {
                                        acc+=rating.getValor();
                                    }

                                    //Inserir valor na tabela OverAll
                                    OverAll overAll = new OverAll();
                                    overAll.setPerfilId(perfil.getTelefone());
                                    overAll.setPosition(count);
                                    // Average season rating passed through PerformanceLine.round
                                    // with 1, the same rounding applySorting compares, e.g.
                                    // ratings 6, 7 and 8 average 7 before rounding; the secondary
                                    // value is the number of those ratings.
                                    overAll.setValor(String.valueOf(PerformanceLine.round((acc/perfil.getMatchRatings().size()),1)));
                                    overAll.setValorSecundario(String.valueOf(perfil.getMatchRatings().size()));
                                    // The row is inserted with the season and this ranking's sort
                                    // code as text.
                                    overAll.insert(season, String.valueOf(Constants.ratingSort));
                                    count++;
                                }

                                Toast.makeText(ViewAbout.this, "Rating updated", Toast.LENGTH_LONG).show();
                                pgbUpdate.setVisibility(ProgressBar.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed rating read is not counted, so this pass never reaches its
                            // completion block; the bar is hidden here instead.
                            Toast.makeText(ViewAbout.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            pgbUpdate.setVisibility(ProgressBar.GONE);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ViewAbout.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                pgbUpdate.setVisibility(ProgressBar.GONE);
            }
        });
        // Asks Firebase to keep the profile list synced locally after this read.
        firebaseReference.keepSynced(true);
    }

    private void updateAllStarOverAll(final String season){
        final ArrayList<Perfil> perfis = new ArrayList<>();
        final int[] answered = {0};
        final DatabaseReference firebaseReference = Perfil.getAll();
        firebaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final Perfil perfil = snapshot.getValue(Perfil.class);
                    perfil.setTelefone(snapshot.getKey());
                    perfis.add(perfil);

                    // Reads only this profile's votes for the season; each vote keeps its node key
                    // as id, and the number of votes becomes the ranking value.
                    Query votingsReference = AllStarVote.getBySeasonByCandidate(season, perfil.getTelefone());
                    votingsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot votingSnapshot) {
                            ArrayList<AllStarVote> allStarVotes = new ArrayList<AllStarVote>();
                            for(DataSnapshot vSnapshot : votingSnapshot.getChildren()){
                                AllStarVote allStarVote = vSnapshot.getValue(AllStarVote.class);
                                allStarVote.setId(vSnapshot.getKey());
                                allStarVotes.add(allStarVote);
                            }
                            perfil.setAllStarVotes(allStarVotes);

                            //Once every profile's votes are in, order by All Star votes then match count
                            if (++answered[0] == perfis.size()) {
                                applySorting(perfis, Constants.allStarSort);
                                int count = 0;
                                for (Perfil perfil : perfis) {

                                    // Only the overall mark excludes a profile here; no minimum
                                    // number of matches applies to this ranking.
                                    if(perfil.getElegivelOverall()!=null && perfil.getElegivelOverall().equals("0")){
                                        OverAll.removeFromAllStar(season, perfil.getTelefone());
                                        continue;
                                    }

                                    //Inserir valor na tabela OverAll
                                    OverAll overAll = new OverAll();
                                    overAll.setPerfilId(perfil.getTelefone());
                                    overAll.setPosition(count);
                                    overAll.setValor(String.valueOf(perfil.getAllStarVotes().size()));

                                    String ultimaPartida = perfil.getUltimaPartida();
                                    if (ultimaPartida != null) {
                                        // The last match stamp is split on "+": with three parts
                                        // the middle one is used and with two parts the first,
                                        // e.g. "a+b+c" gives b, parsed as a float for
                                        // SeasonHelper.getDateFromStamp. Any other part count, or
                                        // a null stamp, leaves the secondary value unset.
                                        String[] stampData = ultimaPartida.split("\\+");
                                        if(stampData.length == 3){
                                            overAll.setValorSecundario(SeasonHelper.getDateFromStamp(Float.parseFloat(stampData[1])));
                                        } else if(stampData.length == 2){
                                            overAll.setValorSecundario(SeasonHelper.getDateFromStamp(Float.parseFloat(stampData[0])));
                                        }
                                    }
                                    overAll.insert(season, String.valueOf(Constants.allStarSort));

                                    count++;
                                }
                                Toast.makeText(ViewAbout.this, "All Start Updated", Toast.LENGTH_LONG).show();
                                // Only this pass records the update time; the persistent listener
                                // then delivers it to app, and from then on the today check blocks
                                // all three passes until the date changes.
                                app.updateOverallAtualizacao(SeasonHelper.getNowDateTime());

                                pgbUpdate.setVisibility(ProgressBar.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(ViewAbout.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            pgbUpdate.setVisibility(ProgressBar.GONE);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ViewAbout.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                pgbUpdate.setVisibility(ProgressBar.GONE);
            }
        });
        firebaseReference.keepSynced(true);
    }

    private void updateVictoryOverAll(final String season){
        final ArrayList<Perfil> perfis = new ArrayList<>();
        final int[] answered = {0};
        final DatabaseReference firebaseReference = Perfil.getAll();
        firebaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final Perfil perfil = snapshot.getValue(Perfil.class);
                    perfil.setTelefone(snapshot.getKey());
                    perfis.add(perfil);

                    // Victory needs two reads per profile, ratings and then conquests, so the
                    // counter is advanced only in the inner conquest callback.
                    DatabaseReference ratingReference = Rating.getByPerfilId(perfil.getTelefone());
                    ratingReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot ratingSnapshot) {
                            ArrayList<Rating> ratings = new ArrayList<Rating>();
                            for (DataSnapshot snapshot1 : ratingSnapshot.getChildren()) {
                                Rating rating = snapshot1.getValue(Rating.class);
                                rating.setPerfilId(ratingSnapshot.getKey());
                                rating.setPartidaId(snapshot1.getKey());
                                if (season.equals(String.valueOf(rating.getTemporada()))) {
                                    ratings.add(rating);
                                }
                            }
                            perfil.setMatchRatings(ratings);

                            // Conquests, read once this profile's ratings are in
                            DatabaseReference conquestReference = Perfil.getConquestsById(perfil.getTelefone());
                            // Started only after this profile's ratings are stored, so when the
                            // last conquest answer arrives every profile has both lists set.
                            conquestReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    ArrayList<Conquista> conquistas = new ArrayList<>();
                                    // Conquests sit two levels deep: every grandchild is checked,
                                    // and only those from this season with type "victory" are
                                    // kept.
                                    for (DataSnapshot s1 : dataSnapshot.getChildren()) {
                                        for (DataSnapshot s2 : s1.getChildren()) {
                                            Conquista conquista = s2.getValue(Conquista.class);
                                            if (season.equals(conquista.getTemporada()) && "victory".equals(conquista.getTipo())) {
                                                conquistas.add(conquista);
                                            }
                                        }
                                    }
                                    perfil.setConquistas(conquistas);
                                    //Ordenar, once every profile's conquests are in
                                    if (++answered[0] == perfis.size()) {
                                        applySorting(perfis, Constants.victorySort);
                                        int count = 0;
                                        for (Perfil perfil : perfis) {

                                            if(perfil.getElegivelOverall()!=null && perfil.getElegivelOverall().equals("0")){
                                                OverAll.removeFromVictory(season, perfil.getTelefone());
                                                continue;
                                            }

                                            //Inserir valor na tabela OverAll
                                            OverAll overAll = new OverAll();
                                            overAll.setPerfilId(perfil.getTelefone());
                                            overAll.setPosition(count);
                                            // The value is getVitoriasCount, and the secondary
                                            // text comes from ProfileHelper.getVictoryPercentage
                                            // with the number of season ratings as the match
                                            // count.
                                            overAll.setValor(String.valueOf(perfil.getVitoriasCount()));
                                            overAll.setValorSecundario(ProfileHelper.getVictoryPercentage(perfil, perfil.getMatchRatings().size()));
                                            overAll.insert(season, String.valueOf(Constants.victorySort));
                                            count++;
                                        }

                                        Toast.makeText(ViewAbout.this, "Victories Updated", Toast.LENGTH_LONG).show();
                                        pgbUpdate.setVisibility(ProgressBar.GONE);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(ViewAbout.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                    pgbUpdate.setVisibility(ProgressBar.GONE);
                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(ViewAbout.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            pgbUpdate.setVisibility(ProgressBar.GONE);
                        }
                    });
                    // Keeps each profile's rating node synced locally, in addition to the profile
                    // list.
                    ratingReference.keepSynced(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ViewAbout.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                pgbUpdate.setVisibility(ProgressBar.GONE);
            }
        });
        firebaseReference.keepSynced(true);
    }

    /**
     * Sorts the list in place, in descending order of the chosen measure; Collections.sort is
     * stable, so profiles the comparator ties keep their read order.
     */
    private void applySorting(ArrayList<Perfil> perfis, final int sort) {
        Collections.sort(perfis, new Comparator<Perfil>() {
            @Override
            public int compare(Perfil x, Perfil y) {

                float valueX=0, valueY=0;

                //Vitórias
                if (sort == Constants.victorySort) {
                    valueX = x.getVitoriasCount();
                    valueY = y.getVitoriasCount();
                    // Equal non-zero victory counts fall back to match counts with x and y
                    // swapped, so fewer matches ranks higher. E.g. with 3 wins each, 5 matches for
                    // x and 8 for y give valueX 8 and valueY 5, and x comes first. Two profiles
                    // with no victories tie.
                    if ((valueX == valueY) && ((valueX + valueY) > 0)) {
                        valueX = y.getMatchRatings().size();
                        valueY = x.getMatchRatings().size();
                    }
                }

                //Avaliação
                else if (sort == Constants.ratingSort) {
                    float acc=0, acc2=0;
                    for (Rating r : x.getMatchRatings()) {
                        acc += r.getValor();
                    }

                    for (Rating r : y.getMatchRatings()) {
                        acc2 += r.getValor();
                    }
                    // Averages use the same rounding as the written values, and a profile with no
                    // season ratings counts as 0. Equal rounded averages fall back to more matches
                    // first, e.g. 7.5 from 4 ratings ranks above 7.5 from 2.
                    acc = (x.getMatchRatings().size() > 0) ? PerformanceLine.round((acc/x.getMatchRatings().size()),1) : 0;
                    acc2 = (y.getMatchRatings().size() > 0) ? PerformanceLine.round((acc2/y.getMatchRatings().size()),1) : 0;
                    if((acc==acc2)){
                        valueX = x.getMatchRatings().size();
                        valueY = y.getMatchRatings().size();
                    }
                    else{
                        valueX = acc;
                        valueY = acc2;
                    }
                }

                //All Star
                else if (sort == Constants.allStarSort) {
                    // Vote counts decide, and equal counts fall back to more matches first.
                    valueX = x.getAllStarVotes().size();
                    valueY = y.getAllStarVotes().size();
                    if((valueX==valueY)){
                        valueX = x.getMatchRatings().size();
                        valueY = y.getMatchRatings().size();
                    }
                }

                // Descending order
                int result = (valueX>valueY)? -1 : (valueY>valueX)? 1 : 0;
                // -1 when x's value is larger, so larger values come first; equal values give 0.
                return result;
            }
        });
    }

    private void sendOverallUpdatedPushNotification(){

    }

    private class SendDeviceDetails extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String data = "";
            HttpURLConnection httpURLConnection = null;
            try {

                httpURLConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes("PostData=" + params[1]);
                wr.flush();
                wr.close();

                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);

                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    data += current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e("TAG", result);

        }

    }

}
