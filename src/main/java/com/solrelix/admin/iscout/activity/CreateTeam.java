/*
 * Runs a two-step team creation screen. In the first step the user fills in the name, city, main
 * colour and an optional avatar; in the second the user picks athletes from those they follow.
 * onCreate subscribes to a Firebase query of followed athletes, and every update rebuilds the list
 * and starts two single reads per athlete to fill in profile and rating history. Both floating
 * buttons share one click logic that moves a step counter from 0 to 1. On the second press it
 * saves the team for the creator and each selected athlete, notifies the athletes, starts the
 * avatar upload when an image was picked, and finishes. The search view made with the options menu
 * stays hidden until step 1 and filters the list adapter.
 */
package com.solrelix.admin.iscout.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.ManageAthletes;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.ImagePicker;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Equipe;
import com.solrelix.admin.iscout.model.Notificacao;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CreateTeam extends AppCompatActivity {

    /**
     * Set as the support action bar. Its subtitle starts as the title text and is replaced by
     * setSubtitleSelected when the athlete step opens.
     */
    private Toolbar tbrMain;

    // Actions elems
    private FloatingActionButton fabTeamAthletes;
    /**
     * Each button gets its own instance of the createTeam listener. fabTeamData is hidden on
     * entering step 1, and fabTeamAthletes is shown only once loading of athletes ends.
     */
    private FloatingActionButton fabTeamData;

    // Input Elems
    private EditText edtName;
    private EditText edtCity;
    private Spinner spnMainColors;
    private ImageView imgAvatar;
    private ImageView imgCamera;
    private FrameLayout frlAdView;

    private LinearLayout lntMain;
    private LinearLayout lntLoading;
    /**
     * lntData holds the step-0 form. lntAthletes holds the athlete list that slides in at step 1.
     */
    private FrameLayout lntAthletes;
    private FrameLayout lntData;
    private ListView lsvAthletes;

    private TextView txvNoResults;

    /**
     * Set to true as soon as the picker returns an image, before any upload. The final step
     * uploads only when this is true and pickedImgBitMap is not null.
     */
    private Boolean avatarUploaded = false;
    private Bitmap pickedImgBitMap;
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult to tell
     * the picker result apart from others.
     */
    private static final int PICK_IMAGE_ID = 2;

    // Vars
    private int step;
    private ManageAthletes adapter;
    /**
     * The adapter is built with this same list instance. It is therefore cleared and refilled in
     * place rather than reassigned, so the adapter keeps seeing it.
     */
    private ArrayList<Atleta> athletes;
    /**
     * Stays null until onCreateOptionsMenu runs. The step-0 branch makes it visible, so it depends
     * on the menu having been created by then.
     */
    private SearchView actSearch;

    private Preferencias prefs;

    /**
     * Both the query and its listener are kept so that onDestroy can detach exactly the listener
     * that onCreate attached.
     */
    private DatabaseReference athletesRef;
    private ValueEventListener athletesEventListener;

    private InterstitialAd mInterstitialAd;


    /**
     * Returns a fresh listener on each call. All instances share step, the views and the athletes
     * list through the activity fields, so pressing either button advances the same flow.
     */
    private View.OnClickListener createTeam(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name is checked on every press. An empty name shows an error on the field
                // and leaves step unchanged, so neither branch runs.
                if(edtName.getText().toString().isEmpty()){
                    edtName.setError(getString(R.string.create_team_subtitle));
                }else{
                    if(step == 0) {

                        fabTeamData.setVisibility(View.GONE);
                        lntData.setVisibility(View.GONE);
                        // Hiding the form first and then sliding the athlete panel in from the
                        // right makes the two steps swap places in the same area.
                        slideToLeft(lntAthletes);
                        setSubtitleSelected();
                        actSearch.setVisibility(View.VISIBLE);
                        step = 1;

                    }else if(step == 1){

                        // Builds the team from the selected entries only. Each athlete becomes a
                        // new Atleta carrying just the phone, the registration time, an on-court
                        // flag of "0" and the preferred number from its profile.
                        Equipe equipe = new Equipe();
                        Atleta atl;

                        boolean userPlaying = false;

                        for (Atleta a:athletes){
                            if(a.isSelecionado()){

                                atl = new Atleta();

                                atl.setTelefone(a.getTelefone());
                                atl.setCadastradoEm(SeasonHelper.getNowDateTime());
                                atl.setEmQuadra("0");
                                // Reads the profile attached by the database callbacks. An athlete
                                // whose profile read has not come back still has the empty profile
                                // it was built with.
                                atl.setNumero(a.getPerfil().getNumeroPreferido());

                                // Caso usuário autenticado for selecionado, setar como creator
                                if(!userPlaying && atl.getTelefone().equals(prefs.getUserPhone())){
                                    atl.setTipoParticipacao("10");
                                    userPlaying = true;
                                }else{
                                    atl.setTipoParticipacao("0");
                                }

                                equipe.getAtletas().add(atl);

                            }
                        }

                        equipe.setNome(edtName.getText().toString());
                        equipe.setCidade(edtCity.getText().toString());
                        equipe.setCriadorId(prefs.getUserPhone());

                        // Salvar cor principal da equipe
                        equipe.setCorPrincipal(TeamColor.getColorBySpinIndex(spnMainColors.getSelectedItemPosition()));

                        // getId is read only after insert. The notifications and the avatar
                        // storage path below both use that id.
                        equipe.insert();

                        // Links the team to the creator even when the creator is not among the
                        // selected athletes. If the creator is selected, the loop below calls
                        // insertToUser again with the same phone.
                        equipe.insertToUser(prefs.getUserPhone());

                        for(Atleta a:equipe.getAtletas()) {
                            equipe.insertToUser(a.getTelefone());

                            // Every selected athlete except the current user gets an "added in
                            // team" notification under their own phone, naming the team and the
                            // user who added them.
                            if(!a.getTelefone().equals(prefs.getUserPhone())) {
                                Notificacao not = new Notificacao();

                                not.setTipo(Constants.notTypeAddedInTeam);
                                not.setEquipeId(equipe.getId());
                                not.setEquipeNome(equipe.getNome());
                                not.setPerfilName(prefs.getUserName());
                                not.setPerfilId(prefs.getUserPhone());

                                not.insert(a.getTelefone());
                            }
                        }

                        // Fazer upload do Avatar
                        if(avatarUploaded && pickedImgBitMap != null) {

                            Toast.makeText(getApplicationContext(), getString(R.string.create_team_avatar_upload), Toast.LENGTH_LONG).show();

                            // The upload runs asynchronously and finish() follows at once. Its
                            // success and failure callbacks may therefore fire after the activity
                            // is finishing, which is why the toasts there use the application
                            // context.
                            uploadAvatar(equipe.getId())
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                            Toast.makeText(getApplicationContext(), getString(R.string.create_team_created), Toast.LENGTH_SHORT).show();

                                            // After a successful upload, the team's avatar field
                                            // becomes the team name followed by the current
                                            // date-time, and update() writes the team again.
                                            equipe.setAvatar(equipe.getNome() + SeasonHelper.getNowDateTime());
                                            equipe.update();

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.create_team_avatar_upload_error), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }else
                            Toast.makeText(getApplicationContext(), getString(R.string.create_team_created), Toast.LENGTH_SHORT).show();

                        finish();
                    }
                }

            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);

        // Init ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Setup Interstitial ad
        mInterstitialAd = new InterstitialAd(this);

        // insert the Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Request for Ads
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();

        // Load Ads into Interstitial Ads
        mInterstitialAd.loadAd(interstitialAdRequest);

        frlAdView = findViewById(R.id.frl_ad_view);
        lntMain = findViewById(R.id.lnt_main);
        lntLoading = findViewById(R.id.lnt_content_load);
        lntAthletes = findViewById(R.id.lnt_team_athletes);
        lntData = findViewById(R.id.lnt_team_data);
        tbrMain = findViewById(R.id.tbr_base);
        fabTeamAthletes = findViewById(R.id.fab_team_athletes);
        fabTeamData = findViewById(R.id.fab_team_data);
        edtName = findViewById(R.id.edt_new_team_name);
        edtCity = findViewById(R.id.edt_new_team_city);
        spnMainColors = findViewById(R.id.spn_new_main_team_colors);
        imgAvatar = findViewById(R.id.img_new_team_avatar);
        imgCamera = findViewById(R.id.img_new_team_camera);

        txvNoResults = findViewById(R.id.txv_no_athletes_found);
        lsvAthletes = findViewById(R.id.lsv_select_athletes);

        athletes = new ArrayList<>();

        step = 0;


        // Selected item color
        TeamColor preColor = new TeamColor();

        // preColor carries the highlight colour for selected rows into the ManageAthletes adapter.
        preColor.setTranspColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedItem));

        prefs = new Preferencias(getApplicationContext());

        athletesRef = new Atleta().getAllFollowedByUser(prefs.getUserPhone());
        athletesEventListener = getUserAthletes();

        // addValueEventListener delivers the current data and then every later change, until
        // onDestroy removes it.
        athletesRef.addValueEventListener(athletesEventListener);

        setSupportActionBar(tbrMain);

        tbrMain.setTitle(getString(R.string.create_team_title));
        tbrMain.setSubtitle(getString(R.string.create_team_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Spinner positions are later mapped through TeamColor.getColorBySpinIndex, so the order
        // of this array resource decides which colour gets saved.
        ArrayAdapter<CharSequence> adapterColors = ArrayAdapter.createFromResource(
                this, R.array.config_match_team_colors, R.layout.spi_text_item);

        adapterColors.setDropDownViewResource(R.layout.spi_text_item);

        spnMainColors.setAdapter(adapterColors);

        adapter = new ManageAthletes(CreateTeam.this, 0, athletes, true, preColor);
        lsvAthletes.setAdapter(adapter);

        fabTeamData.setOnClickListener(createTeam());
        fabTeamAthletes.setOnClickListener(createTeam());

        // Tapping either the camera icon or the avatar image opens the same image chooser.
        imgCamera.setOnClickListener(pickAvatarListener());
        imgAvatar.setOnClickListener(pickAvatarListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        actSearch = (SearchView) searchItem.getActionView();

        actSearch.setQueryHint(getString(R.string.menu_search));
        actSearch.setSubmitButtonEnabled(false);
        actSearch.setIconified(false);
        actSearch.clearFocus();

        actSearch.setOnQueryTextListener(filterAthletes());

        actSearch.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The Up arrow closes the screen without saving anything.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the long-lived athletes listener so that no more updates reach this activity
        // after it is destroyed.
        if(athletesEventListener != null){
            athletesRef.removeEventListener(athletesEventListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The banner is requested on every start, but only for users who are not premium.
        if(!prefs.isPremium())
            AdHelper.loadBanner(frlAdView, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only a cancel that comes with no data goes straight to super. A result for PICK_IMAGE_ID
        // is passed to ImagePicker with its resultCode, and the flag is set whatever bitmap comes
        // back.
        if ((data == null && resultCode == Activity.RESULT_CANCELED)) {
            super.onActivityResult(requestCode, resultCode, data);

        } else if(requestCode == PICK_IMAGE_ID){

            pickedImgBitMap = ImagePicker.getImageFromResult(this, resultCode, data, SeasonHelper.getNowDateTime());
            avatarUploaded = true;

            imgAvatar.setImageBitmap(pickedImgBitMap);

        }else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On each update, rebuilds the athlete list from the followed-athletes snapshot. For every
     * athlete it starts a profile read and a rating-history read. The list is sorted and shown
     * when the ratings of the athlete that was last in the built list arrive.
     */
    private ValueEventListener getUserAthletes(){

        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Limpar lista
                athletes.clear();

                Atleta a;
                Perfil p;

                for(final DataSnapshot data:dataSnapshot.getChildren()){
                    a = data.getValue(Atleta.class);
                    // The snapshot key is copied into telefone, and this phone is then used to
                    // look up both the profile and the ratings.
                    a.setTelefone(data.getKey());

                    athletes.add(a);

                    // Recupera perfil de atleta
                    final Atleta atl = a;

                    p = new Perfil();
                    DatabaseReference profileReference = p.getById(atl.getTelefone());


                    // Profile and ratings are fetched as two independent single reads per athlete.
                    // The ratings callback writes into atl.getPerfil(), so it relies on the
                    // profile read having landed first. An athlete with no profile record keeps
                    // the empty profile it was built with.
                    profileReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if(dataSnapshot.getValue() != null)
                                atl.setPerfil(dataSnapshot.getValue(Perfil.class));

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // Recupera histórico de avaliação de atleta

                    Rating.getByPerfilId(atl.getTelefone()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            ArrayList<Rating> ratings = new ArrayList<Rating>();

                            for(DataSnapshot shot: snapshot.getChildren()){
                                ratings.add(shot.getValue(Rating.class));
                            }

                            atl.getPerfil().setMatchRatings(ratings);

                            // The reveal is keyed on matching the phone of the list's current last
                            // element rather than on a count of finished reads. The list is then
                            // sorted in place before the adapter is notified.
                            if(atl.getTelefone().equals(athletes.get(athletes.size()-1).getTelefone())){

                                // Ordernar atletas por nome
                                sortAthletesByName(athletes);

                                adapter.notifyDataSetChanged();
                                AppAnimation.fadeOutAndHide(lntLoading);
                                fabTeamAthletes.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }

                // With no children the loop starts no reads, so no ratings callback can hide the
                // loader. It is hidden here instead.
                if(dataSnapshot.getChildrenCount() == 0){
                    AppAnimation.fadeOutAndHide(lntLoading);
                    fabTeamAthletes.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

    }

    private View.OnClickListener pickAvatarListener(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chooser intent is built by ImagePicker, and its result comes back through
                // onActivityResult with PICK_IMAGE_ID.
                final Intent chooserIntent = ImagePicker.getPickImageIntent(CreateTeam.this, getString(R.string.pick_image_intent_text));

                startActivityForResult(chooserIntent, PICK_IMAGE_ID);
            }
        };

    }

    /**
     * Slides v in horizontally over 500 ms. A view with height 0, such as one still GONE, starts
     * half of lntMain's width to the right; for example, a 1080 px lntMain gives a start offset of
     * 540. Otherwise v starts one full width of its own to the right. Fill-after holds the end
     * position until the listener clears the animation.
     */
    public void slideToLeft(final View v){
        TranslateAnimation anim;

        if(v.getHeight() == 0){
            anim = new TranslateAnimation(
                    lntMain.getWidth() / 2,
                    0,
                    0,
                    0);
        }else{
            anim = new TranslateAnimation(
                    v.getWidth(),
                    0,
                    0,
                    0);
        }

        anim.setDuration(500);
        anim.setFillAfter(true);
        v.startAnimation(anim);
        v.setVisibility(View.VISIBLE);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Counts the athletes flagged as selected. With 0 it shows the "select athletes" prompt. With
     * 3 it shows "3", the "of" text, " 15 " and the "selected" text, where 15 is fixed in the
     * text.
     */
    public void setSubtitleSelected(){

        int selecteds = 0;

        for(Atleta a: athletes){
            if(a.isSelecionado())
                selecteds++;
        }

        if(selecteds == 0){
            tbrMain.setSubtitle(getString(R.string.create_mat_select_athletes));
        }else{
            tbrMain.setSubtitle(selecteds + " " + getString(R.string.create_mat_subTitleOf) + " 15 " + getString(R.string.create_mat_subTitleSelected));
        }

    }

    /**
     * Both submit and text change run the same filter. Submit returns false, so the SearchView
     * still does its default handling, while text changes are marked as handled.
     */
    private SearchView.OnQueryTextListener filterAthletes(){

        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchAthletes(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                searchAthletes(s);
                return true;
            }
        };

    }

    /**
     * The filter runs asynchronously, and the listener gets the match count. A count of 0 for a
     * non-empty query such as "jo" hides the list and shows the no-results text with the query in
     * quotes. An empty query always shows the list again.
     */
    private void searchAthletes(final String s){

        adapter.getFilter().filter(s, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int i) {

                if(i==0 && !s.equals("")){

                    lsvAthletes.setVisibility(View.GONE);
                    txvNoResults.setText(getString(R.string.main_acc_no_athlete) + "'" +s+ "'");
                    txvNoResults.setVisibility(View.VISIBLE);

                }else{
                    lsvAthletes.setVisibility(View.VISIBLE);
                    txvNoResults.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Sorts the given list in place. The callers pass the adapter's backing list, so
     * notifyDataSetChanged must follow for the new order to show.
     */
    private void sortAthletesByName(ArrayList<Atleta> athletes){

        Collections.sort(athletes, new Comparator<Atleta>() {
            @Override
            public int compare(Atleta atleta, Atleta t1) {

                // Athletes without a name go after the named ones. Named athletes are compared
                // case-insensitively.
                if(atleta.getNome() == null || t1.getNome() == null){
                    // For example, a null name against "Ana" gives 1 - 0 = 1, which puts the
                    // unnamed athlete after; two null names give 0 and count as equal.
                    return (atleta.getNome() == null ? 1 : 0) - (t1.getNome() == null ? 1 : 0);
                }else{
                    return (atleta.getNome().toLowerCase().compareTo(t1.getNome().toLowerCase()));
                }
            }
        });

    }

    /**
     * Replaces pickedImgBitMap with a 96 by 96 version and encodes it as PNG; PNG is lossless, so
     * the quality value of 100 has no effect. It then starts an upload of the bytes to
     * teamAvatars/<teamId>.png and returns the task for the caller to add its listeners.
     */
    private UploadTask uploadAvatar(String teamId){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pickedImgBitMap = ImagePicker.getScaledResizedBitmap(pickedImgBitMap, 96, 96);
        pickedImgBitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = DbConfig.getStorageReference().child("teamAvatars/"+teamId+".png").putBytes(data);

        return uploadTask;

    }

}
