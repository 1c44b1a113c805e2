/*
 * Shows one athlete profile, chosen by the "profileId" intent extra, and lets its owner edit it.
 * onCreate binds the views and attaches getProfile to the profile reference as a single-value
 * listener. When the profile arrives, that listener starts season-filtered queries for all-star
 * votes, follow state, conquests, scouts and ratings. The ratings callback ends in showProfile,
 * which builds the tabs, pictures and header. The static season field is shared by every callback,
 * and picking a new season re-attaches the same listener to reload everything. Scrolling the app
 * bar drives the title animations, and picture picks return through onActivityResult to be
 * uploaded to storage.
 */
package com.solrelix.admin.iscout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.SolicitationAdapter;
import com.solrelix.admin.iscout.adapter.TabViewProfile;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.ImagePicker;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.helper.SlidingTabLayout;
import com.solrelix.admin.iscout.model.AllStarVote;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Notificacao;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.solrelix.admin.iscout.model.Scout;
import com.solrelix.admin.iscout.model.Seguidor;
import com.solrelix.admin.iscout.model.Solicitacao;
import com.solrelix.admin.iscout.model.Usuario;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Also listens to the collapsing app bar through onOffsetChanged, which receives every change in
 * scroll offset.
 */
public class ViewProfile extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener
{


    private AppBarLayout appBarLayout;
    private CoordinatorLayout lntMainLayout;
    private LinearLayout lntEditProfile;
    private LinearLayout lntViewProfile;
    private LinearLayout lntProfileDescrition;
    private LinearLayout lntProfileTitle;
    private LinearLayout lntBackProfile;
    private Preferencias prefs;
    /**
     * Starts empty and is replaced by the object read from the snapshot in getProfile. The
     * conquest, scout and rating callbacks then fill its lists, and showProfile hands it to the
     * tab adapter.
     */
    private Perfil profile;
    /**
     * Holds a dimension resource id, not pixels. handleProfileTitleVisibility resolves it with
     * getDimension when it pushes the scroll view below the collapsed toolbar.
     */
    private int topLayoutMargin;
    private Toolbar toolbar;
    private ImageView imgProfileAvatar;
    private ImageView imgProfileBackAvatar;
    private ImageView imgUserProfile;
    private ImageView imgAllStar;
    private TextView txvFavNumber;
    private TextView txvFullName;
    private TextView txvPositionName;
    private TextView txvToolbarTitle;
    private TextView txvToolbarSubTitle;
    private TextView txvSeasonName;
    private TextView txvVote;
    private TextView txvAllStar;
    private TextView txvFollwersCount;
    private TextView txvFollowUser;
    private FrameLayout fltProfileTitle;
    private EditText edtName;
    private EditText edtFavNumber;
    private EditText edtHeight;
    private EditText edtWeight;
    private Spinner spnPosition;
    private SwitchCompat swtProfileLastMatch;
    private SwitchCompat swtProfileMeasure;
    private SwitchCompat swtFollowProfile;
    private LinearLayoutCompat lntAllStar;
    private LinearLayout lntLoading;
    private LinearLayout lntFollowProfile;
    private LinearLayoutCompat lntSeason;
    private LinearLayoutCompat lntFollowers;
    private NestedScrollView scrollView;
    private FrameLayout frlAdView;

    /**
     * Fractions of the app bar's total scroll range. At 0.3 collapsed the description fades out,
     * and at 0.75 the compact toolbar title fades in.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS     = 0.3f;
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR  = 0.75f;

    private static final int ALPHA_ANIMATIONS_DURATION              = 400;
    /**
     * Key of the shown profile. Comparing it with prefs.getUserPhone() decides whether the viewer
     * owns the profile, which controls the edit menu, the third tab and the follow controls.
     */
    private String id;
    private String [] tabTitles;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    /**
     * Becomes true once a profile picture load or upload has started.
     * handleToolbarBackgroundTransparency then makes the toolbar transparent so the picture shows
     * through; until then the toolbar stays opaque.
     */
    private boolean profileLoaded = false;

    /**
     * Both flags record the current state so that the many onOffsetChanged calls start each fade
     * only once per threshold crossing.
     */
    private boolean isTitleToolbarVisible = false;
    private boolean isLntTitleVisible = true;

    /**
     * The reference and listener are kept so that a season change can re-run exactly the same load
     * by attaching the listener again.
     */
    private DatabaseReference profileReference;
    private ValueEventListener profileListener;

    private Bitmap pickedImgProfile;
    private Bitmap pickedImgAvatar;
    /**
     * Request codes for startActivityForResult. onActivityResult uses them to route a picked image
     * to the avatar or the profile-picture upload.
     */
    private final int PICKED_AVATAR_ID = 1;
    private final int PICKED_PROFILE_ID = 2;
    /**
     * Assigned only in onCreateOptionsMenu when the viewer owns the profile. The edit and save
     * branches of onOptionsItemSelected use them to swap which actions are visible.
     */
    private MenuItem menuEditProfile;
    private MenuItem actionEditProfile;
    private MenuItem menuSaveProfile;
    private MenuItem actionSaveProfile;
    private TabViewProfile tabAdapter;
    /**
     * When this equals "notification", backActivity opens MainActivity before finishing.
     */
    private String fromActivity;

    /**
     * Season key, such as "2018", that every data callback uses to filter votes, conquests, scouts
     * and ratings. It is static, so all instances of this activity share it.
     */
    public static String season;

    /**
     * Votes cast by the signed-in user this season. voteAllStar searches it to decide between
     * voting and unvoting, and its size enforces the vote limit.
     */
    private ArrayList<AllStarVote> userAllStarVotes;
    /**
     * Votes received by the shown profile this season. Its size is the number animated in
     * txvAllStar.
     */
    private ArrayList<AllStarVote> profileAllStarVotes;

    /**
     * Loaded in onCreate. It is only shown if the periodic-trigger check attaches a listener that
     * shows it once loading finishes.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        // Loading starts immediately so the interstitial can be ready by the time the trigger
        // check below decides to show it.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        frlAdView               = findViewById(R.id.frl_ad_view);
        toolbar                 = findViewById(R.id.tbr_profile);
        lntLoading              = findViewById(R.id.lnt_content_load);
        // The loading overlay covers the screen until showProfile fades it out after the ratings
        // callback.
        lntLoading.setVisibility(View.VISIBLE);

        lntSeason               = findViewById(R.id.lnt_profile_season);
        lntMainLayout           = findViewById(R.id.lnt_view_profile_main_layout);
        lntEditProfile          = findViewById(R.id.lnt_edit_profile);
        lntViewProfile          = findViewById(R.id.lnt_view_profile);
        lntProfileDescrition    = findViewById(R.id.lnt_profile_tbr_description);
        lntProfileTitle         = findViewById(R.id.lnt_profile_tbr_title);
        lntBackProfile          = findViewById(R.id.lnt_profile_back);
        txvFavNumber            = findViewById(R.id.txv_profile_fav_number);
        txvFullName             = findViewById(R.id.txv_profile_full_name);
        txvPositionName         = findViewById(R.id.txv_profile_position_short_name);
        txvToolbarTitle         = findViewById(R.id.txv_profile_title);
        txvToolbarSubTitle      = findViewById(R.id.txv_profile_sub_title);
        txvSeasonName           = findViewById(R.id.txv_season_name);
        txvVote                 = findViewById(R.id.txv_vote);
        fltProfileTitle         = findViewById(R.id.flt_profile_title);
        imgAllStar              = findViewById(R.id.img_profile_allstar);
        txvAllStar              = findViewById(R.id.txv_profile_allstar);
        lntAllStar              = findViewById(R.id.lnt_profile_allstar);
        lntFollowProfile        = findViewById(R.id.lnt_follow_user);
        lntFollowers            = findViewById(R.id.lnt_followers);
        txvFollowUser           = findViewById(R.id.txv_profile_add_status);
        txvFollwersCount        = findViewById(R.id.txv_profile_followers_count);
        swtFollowProfile        = findViewById(R.id.swt_follow_profile);
        swtProfileMeasure       = findViewById(R.id.swt_profile_measurement);
        edtName                 = findViewById(R.id.edt_profile_name);
        edtFavNumber            = findViewById(R.id.edt_profile_fav_number);
        edtHeight               = findViewById(R.id.edt_profile_height);
        edtWeight               = findViewById(R.id.edt_profile_weight);
        spnPosition             = findViewById(R.id.spn_profile_positions);
        swtProfileLastMatch     = findViewById(R.id.swt_profile_last_match);
        appBarLayout            = findViewById(R.id.apb_profile);
        appBarLayout.setExpanded(true);
        scrollView              = findViewById(R.id.nsv_profile_scroller);
        slidingTabLayout        = findViewById(R.id.stl_profile);
        viewPager               = findViewById(R.id.vp_profile);
        imgProfileAvatar        = findViewById(R.id.img_profile_avatar);
        imgProfileBackAvatar    = findViewById(R.id.img_profile_back_avatar);
        imgUserProfile          = findViewById(R.id.img_user_profile);
        prefs                   = new Preferencias(getApplicationContext());
        // Defaults to the season that SeasonHelper derives from the current date and time, before
        // the user picks any other.
        season                  = SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime());
        // Reads the extras without a null check, so the activity must always be started with a
        // "profileId" extra. Without any extras, getExtras() returns null and this line throws.
        id                      = getIntent().getExtras().getString("profileId");
        fromActivity            = getIntent().getExtras().getString("fromActivity");
        profile                 = new Perfil();
        userAllStarVotes        = new ArrayList<>();
        profileAllStarVotes     = new ArrayList<>();
        prefs                   = new Preferencias(getApplicationContext());
        txvSeasonName.setText(SeasonHelper.getSeasonNameBySeason(season));
        // Only builds the reference and the listener here. The listener is attached at the end of
        // setup, after the views and the action bar are ready.
        profileReference        = profile.getById(id);
        profileListener         = getProfile();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // A zero duration with fillAfter hides the compact title at once, so it stays invisible
        // until the app bar collapses past the 0.75 threshold.
        startAlphaAnimation(lntProfileTitle, 0, View.INVISIBLE);

        ArrayAdapter<CharSequence> spiAdapter = ArrayAdapter.createFromResource(
                this, R.array.create_ath_pos_array,
                R.layout.spi_text_item);
        spiAdapter.setDropDownViewResource(R.layout.spi_text_item);
        spnPosition.setAdapter(spiAdapter);


        // Each N in the mask accepts one digit. Typing 1, 8 and 5 therefore shows 1.85 in the
        // height field.
        MaskTextWatcher maskHeight = new MaskTextWatcher(edtHeight,
                new SimpleMaskFormatter("N.NN"));
        edtHeight.addTextChangedListener(maskHeight);

        // From KitKat on, the status and navigation bars are translucent and content draws under
        // them, so a larger top-margin dimension is chosen. Older versions fit the system windows
        // instead and use their own margin.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            topLayoutMargin = R.dimen.nested_scroll_tbr_top_margin;
        }
        else
        {
            lntMainLayout.setFitsSystemWindows(true);
            topLayoutMargin = R.dimen.nested_scroll_tbr_top_margin_before_kit_kat;
        }
        
        appBarLayout.addOnOffsetChangedListener(this);
        // A single-value event fires once. Later reloads, such as after a season change, must
        // attach the listener again instead of relying on live updates.
        profileReference.addListenerForSingleValueEvent(profileListener);

        lntBackProfile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                backActivity();
            }
        });

        // The counter is incremented on every visit to a profile. For non-premium users the
        // interstitial shows whenever the counter is a multiple of
        // Constants.profileIntersticialTrigger; with a trigger of 5, that is the fifth, tenth and
        // fifteenth visit.
        prefs.addProfileAdInterator();

        if(!prefs.isPremium() && prefs.getProfileAdIterator() % Constants.profileIntersticialTrigger == 0)
        {
            // The interstitial is shown from onAdLoaded, so it appears only once its asynchronous
            // load completes.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mInterstitialAd.show();
                }
            });
        }

        lntSeason.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog lists SeasonHelper.getSeasons(). Indexes 0 to 2 map to fixed season
                // keys; any other index leaves the season unchanged but still reloads.
                final String[] items = SeasonHelper.getSeasons();
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewProfile.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if(item == 0)
                            season = "2018";
                        else if(item == 1)
                            season = "2019";
                        else if(item == 2)
                            season = "2020";

                        // Re-attaching profileListener refetches the profile and every
                        // season-filtered query. The ratings callback then calls showProfile,
                        // which hides the loading overlay again.
                        lntLoading.setVisibility(View.VISIBLE);
                        profileReference.addListenerForSingleValueEvent(profileListener);
                        txvSeasonName.setText(SeasonHelper.getSeasonNameBySeason(season));
                    }
                });
                builder.show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the owner gets the edit menu. Other viewers get no menu items, and true is still
        // returned.
        if(id.equals(prefs.getUserPhone()))
        {
            getMenuInflater().inflate(R.menu.menu_profile, menu);
            menuEditProfile   = menu.findItem(R.id.menu_edit_profile);
            actionEditProfile = menu.findItem(R.id.action_edit_profile);

            menuSaveProfile   = menu.findItem(R.id.menu_save_profile);
            actionSaveProfile = menu.findItem(R.id.action_save_profile);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The request code passed here decides which branch of onActivityResult handles the picked
        // image.
        if (item.getItemId() == R.id.menu_edit_picture)
        {
            Intent chooseIamge = ImagePicker.getPickImageIntent(ViewProfile.this,
                    getString(R.string.view_profile_pick_profile_title));
            startActivityForResult(chooseIamge, PICKED_PROFILE_ID);
        }
        else if (item.getItemId() == R.id.menu_edit_avatar)
        {
            Intent chooseIamge = ImagePicker.getPickImageIntent(ViewProfile.this,
                    getString(R.string.view_profile_pick_avatar_title));
            startActivityForResult(chooseIamge, PICKED_AVATAR_ID);
        }
        else if(item.getItemId() == R.id.action_edit_profile || item.getItemId() == R.id.menu_edit_profile)
        {
            menuSaveProfile.setVisible(true);
            actionSaveProfile.setVisible(true);
            actionEditProfile.setVisible(false);
            menuEditProfile.setVisible(false);
            edtName.requestFocus();
            lntViewProfile.setVisibility(View.GONE);
            slideToLeft(lntEditProfile);
        }
        else if(item.getItemId() == R.id.action_save_profile || item.getItemId() == R.id.menu_save_profile)
        {
            // If validation fails, edit mode stays open and validateData marks the offending field
            // with an error.
            if(validateData())
            {
                menuSaveProfile.setVisible(false);
                actionSaveProfile.setVisible(false);
                actionEditProfile.setVisible(true);
                menuEditProfile.setVisible(true);
                lntEditProfile.setVisibility(View.GONE);

                slideToLeft(lntViewProfile);
                // editProfile must run before setProfileViewData. It copies the form into profile
                // and persists it, and only then does refreshing the header show the new name,
                // number and position.
                editProfile();
                setProfileViewData();
            }
        }

        return true;
    }


    /**
     * Toggles the signed-in user's all-star vote for this profile. It finds the user's vote for
     * this candidate in userAllStarVotes: if one exists, it deletes it from the database and from
     * both lists; otherwise createAllStarVote runs, within the premium or regular vote limit.
     */
    private View.OnClickListener voteAllStar()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean deleteVote = false;
                String voteId = "";

                // Stops at the first vote whose candidate is this profile. Its id is the key the
                // vote was stored under, set in getUserAllStarVotes.
                for(AllStarVote vote : userAllStarVotes)
                {
                    if(vote.getCandidatoId().equals(id))
                    {
                        deleteVote = true;
                        voteId = vote.getId();
                        break;
                    }
                }

                if(deleteVote)
                {
                    txvVote.setVisibility(View.VISIBLE);
                    AllStarVote.remove(season, voteId);
                    imgAllStar.setBackground(
                            ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.ic_conquest_star_empty));
                    Iterator uIter = userAllStarVotes.iterator();
                    // This local shadows the profile id field and holds the vote id, so both loops
                    // below remove entries by vote key, not by candidate.
                    String id = voteId;
                    while (uIter.hasNext())
                    {
                        AllStarVote vote = (AllStarVote)uIter.next();

                        if(vote.getId().equals(id))
                            uIter.remove();
                    }
                    uIter = profileAllStarVotes.iterator();
                    while (uIter.hasNext())
                    {
                        AllStarVote vote = (AllStarVote)uIter.next();
                        if(vote.getId().equals(id))
                            uIter.remove();
                    }

                    // Counts down from the previous total to the new one; for example, 5 received
                    // votes become 4.
                    AppAnimation.startCountAnimation(
                            profileAllStarVotes.size() + 1,
                            profileAllStarVotes.size(),
                            txvAllStar);

                    Toast.makeText(ViewProfile.this,
                            getString(R.string.allstar_removed),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Premium users may cast up to 20 votes, others up to 10
                    if(prefs.isPremium())
                    {
                        // Premium users are stopped at 20 votes with a message.
                        if(userAllStarVotes.size() < 20)
                            createAllStarVote();
                        else
                            Toast.makeText(ViewProfile.this,
                                    getString(R.string.allstar_vote_limited),
                                    Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Non-premium users at 10 votes are sent to BuyProducts with the purchase
                        // type "subs" instead of getting a message.
                        if(userAllStarVotes.size() < 10)
                            createAllStarVote();
                        else
                        {
                            Intent allStarIntent = new Intent(ViewProfile.this, BuyProducts.class);
                            allStarIntent.putExtra("purchaseType", "subs");
                            startActivity(allStarIntent);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }
                    }
                }
            }
        };
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses. With a range of 600 and an offset of -450, the percentage is 0.75, which
        // hides the description and shows the toolbar title. The division is in float, so a zero
        // range gives NaN, and both handlers then take their expanded branch.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        handleProfileDescriptionVisibility(percentage);
        handleProfileTitleVisibility(percentage);
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // The banner is requested on every start for non-premium users, including returns from the
        // image picker or BuyProducts.
        if(!prefs.isPremium())
            AdHelper.loadBanner(frlAdView, this);
    }


    @Override
    public void onBackPressed()
    {
        // Back goes through backActivity so that a visit opened from a notification lands on
        // MainActivity.
        backActivity();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick with no data goes straight to the default handling.
        if(data == null && resultCode == RESULT_CANCELED)
            super.onActivityResult(requestCode, resultCode, data);
        else if (requestCode == PICKED_AVATAR_ID && resultCode == RESULT_OK)
        {
            // The picked bitmap is shown in both avatar views right away, before the upload that
            // changeAvatar starts has finished.
            pickedImgAvatar = ImagePicker.getImageFromResult(ViewProfile.this, resultCode, data, id);
            // A picture that cannot be read changes nothing.
            if (pickedImgAvatar == null) return;
            imgProfileAvatar.setImageBitmap(pickedImgAvatar);
            imgProfileBackAvatar.setImageBitmap(pickedImgAvatar);
            changeAvatar();
        }
        else if (requestCode == PICKED_PROFILE_ID && resultCode == RESULT_OK)
        {
            // The big profile image is not set here. changeProfilePicture reloads it from storage
            // once the upload succeeds.
            pickedImgProfile = ImagePicker.getImageFromResult(ViewProfile.this, resultCode, data, id);
            if (pickedImgProfile == null) return;
            changeProfilePicture();

        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listener for the profile node. A missing profile shows an error and closes the activity.
     * Otherwise it stores the profile and starts all dependent queries; of these, only getRatings
     * calls showProfile.
     */
    private ValueEventListener getProfile()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.getValue() != null)
                {
                    profile = dataSnapshot.getValue(Perfil.class);
                    // The profile key is not part of the stored value, so it is copied from the
                    // snapshot key. Every later query and storage path is built from it.
                    profile.setTelefone(dataSnapshot.getKey());
                    Query q = AllStarVote.getBySeasonByVoter(
                            season,  prefs.getUserPhone());
                    q.addListenerForSingleValueEvent(getUserAllStarVotes());
                    // keepSynced keeps these queries mirrored in the local database cache, so
                    // repeated visits and season reloads can be answered locally.
                    q.keepSynced(true);

                    Query q2 = AllStarVote.getBySeasonByCandidate(
                            season,  profile.getTelefone());
                    q2.addListenerForSingleValueEvent(getProfileAllStarVotes());
                    q2.keepSynced(true);

                    // A visitor gets the follow check, which decides between the follow switch and
                    // the follower count. The owner never sees the follow switch and goes straight
                    // to the follower list.
                    if(!profile.getTelefone().equals(prefs.getUserPhone()))
                    {
                        q = Perfil.getUserFollowProfile(prefs.getUserPhone(), id);
                        q.addListenerForSingleValueEvent(setUserFollowProfile());
                    } else{
                        lntFollowProfile.setVisibility(View.GONE);
                        q = Seguidor.getByProfileId(id);
                        q.addListenerForSingleValueEvent(getFollowers());
                        q.keepSynced(true);
                    }

                    q = Perfil.getConquestsById(profile.getTelefone());
                    q.addListenerForSingleValueEvent(getConquests());
                    q.keepSynced(true);

                    q = Perfil.getScoutsById(profile.getTelefone());
                    q.addListenerForSingleValueEvent(getScouts());
                    q.keepSynced(true);

                    q = Rating.getByPerfilId(profile.getTelefone());
                    q.addListenerForSingleValueEvent(getRatings());
                    q.keepSynced(true);
                }
                else
                {
                    Toast.makeText(ViewProfile.this,
                            getString(R.string.profile_error),
                            Toast.LENGTH_SHORT).show();

                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        };
    }

    /**
     * Rebuilds the list of votes the signed-in user cast this season. While doing so it detects
     * whether one of them is for this profile and sets the star icon and the vote prompt to match.
     */
    private ValueEventListener getUserAllStarVotes()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                userAllStarVotes.clear();
                boolean hasVoteInProfile = false;

                for(DataSnapshot data : dataSnapshot.getChildren())
                {
                    AllStarVote vote = data.getValue(AllStarVote.class);
                    vote.setId(data.getKey());
                    userAllStarVotes.add(vote);

                    // Once a vote for this profile is found, the flag stays true, but the loop
                    // still adds every remaining vote to the list.
                    if(!hasVoteInProfile)
                        hasVoteInProfile = vote.getCandidatoId().equals(id);

                }

                txvVote.setVisibility(hasVoteInProfile ? View.GONE : View.VISIBLE);
                imgAllStar.setBackground(
                        ContextCompat.getDrawable(getApplicationContext(),
                        !hasVoteInProfile ? R.drawable.ic_conquest_star_empty : R.drawable.ic_conquest_star
                        ));

                // The click handler is attached only after the list is complete, so voteAllStar
                // never decides against a partially loaded list.
                lntAllStar.setOnClickListener(voteAllStar());
                lntAllStar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancelled(DatabaseError databaseError){}
        };
    }

    /**
     * Final assembly step, reached from getRatings. The owner gets a third tab for smart coach,
     * and visitors see only feed and stats.
     */
    private void showProfile()
    {
        if(profile.getTelefone().equals(prefs.getUserPhone()))
        {
            viewPager.setOffscreenPageLimit(2);
            tabTitles = new String[]{
                    getString(R.string.view_profile_feed),
                    getString(R.string.view_profile_stats),
                    getString(R.string.view_profile_smart_coach)
            };
        }
        else
        {
            viewPager.setOffscreenPageLimit(3);
            tabTitles = new String[]{
                    getString(R.string.view_profile_feed),
                    getString(R.string.view_profile_stats)
            };
        }

        // loadProfilePicture must run before handleToolbarBackgroundTransparency, because it sets
        // the profileLoaded flag that decides whether the toolbar turns transparent.
        loadFragments();
        loadAvatarPicture();
        loadProfilePicture();
        setProfileViewData();
        handleToolbarBackgroundTransparency();
        // The scroll view is stretched to fill the parent only once content exists.
        scrollView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

        AppAnimation.fadeOutAndHide(lntLoading);
    }


    private void loadFragments()
    {
        // A new adapter is built on every call with the current profile. A season reload therefore
        // rebuilds the tabs from the freshly filtered lists.
        tabAdapter = new TabViewProfile(getSupportFragmentManager(), profile, tabTitles);

        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setSelectedIndicatorColors(
                ContextCompat.getColor(getApplicationContext(), R.color.accent));
        // This setTextColor takes a String, so the color int is passed as its decimal text.
        slidingTabLayout.setTextColor(String.valueOf(
                ContextCompat.getColor(getApplicationContext(), R.color.black_font)));
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(0);
        slidingTabLayout.setViewPager(viewPager);
        appBarLayout.setExpanded(true);
    }


    /**
     * Fills both the read-only header and the edit form from profile. It runs at load time and
     * again after a save.
     */
    private void setProfileViewData()
    {
        // The name is split on runs of whitespace, and the header shows the first and last words.
        // For example, "Ana Maria Souza" becomes "Ana Souza", and a single word is shown as it is.
        String[] nick = profile.getNome().split("\\s+");
        String[] shortPosition = getResources().getStringArray(R.array.view_profile_short_pos);
        String[] fullPosition = getResources().getStringArray(R.array.view_profile_full_pos);

        if(nick.length > 1)
        {
            txvFullName.setText(nick[0] + " " + nick[nick.length - 1]);
            txvToolbarTitle.setText(nick[0] + " " + nick[nick.length - 1]);
        }
        else
        {
            txvFullName.setText(nick[0]);
            txvToolbarTitle.setText(nick[0]);
        }

        txvFavNumber.setText(profile.getNumeroPreferido());
        // The position is used as an index into both position arrays and as the spinner selection,
        // so it must lie within the range of those arrays.
        txvPositionName.setText(shortPosition[profile.getPosicao()]);
        txvToolbarSubTitle.setText("#" + profile.getNumeroPreferido() + " - " +
                fullPosition[profile.getPosicao()]);

        edtName.setText(profile.getNome());
        edtFavNumber.setText(profile.getNumeroPreferido());
        edtWeight.setText(profile.getPeso() != null ? profile.getPeso() : "");
        // A measurement unit of "1" selects feet and pounds; any other value, including null,
        // selects metric labels.
        edtWeight.setHint(getString((("1".equals(profile.getUnidadeDeMedida()))) ?
                R.string.profile_lbs : R.string.profile_kg));
        edtHeight.setText(profile.getAltura() != null ? profile.getAltura() : "");
        edtHeight.setHint(getString((("1".equals(profile.getUnidadeDeMedida()))) ?
                R.string.profile_feet : R.string.profile_meters));
        spnPosition.setSelection(profile.getPosicao());

        // A flag of "1" shows the last-match picture instead of the uploaded profile picture; see
        // loadProfilePicture.
        if(profile.getIsUltimaPartidaProfile() != null && profile.getIsUltimaPartidaProfile().equals("1"))
            swtProfileLastMatch.setChecked(true);
        else
            swtProfileLastMatch.setChecked(false);

        // Toggling changes only the in-memory profile and reloads the picture. The choice is saved
        // later by editProfile, which reads the switch state.
        swtProfileLastMatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    profile.setIsUltimaPartidaProfile("1");
                    loadProfilePicture();
                }
                else
                {
                    profile.setIsUltimaPartidaProfile("0");
                    loadProfilePicture();
                }
                handleToolbarBackgroundTransparency();
            }
        });

        if(profile.getUnidadeDeMedida() != null && profile.getUnidadeDeMedida().equals("1"))
            swtProfileMeasure.setChecked(true);
        else
            swtProfileMeasure.setChecked(false);

        swtProfileMeasure.setText(getString((("1".equals(profile.getUnidadeDeMedida()))) ?
                R.string.profile_measurement_feet : R.string.profile_measurement_meters));

        // Only the hints and the switch label change. Numbers already typed into the height and
        // weight fields are not converted.
        swtProfileMeasure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    profile.setUnidadeDeMedida("1");
                    edtHeight.setHint(getString(R.string.profile_feet));
                    edtWeight.setHint(getString(R.string.profile_lbs));
                    swtProfileMeasure.setText(getString(R.string.profile_measurement_feet));
                }
                else
                {
                    profile.setUnidadeDeMedida("0");
                    edtHeight.setHint(getString(R.string.profile_meters));
                    edtWeight.setHint(getString(R.string.profile_kilos));
                    swtProfileMeasure.setText(getString(R.string.profile_measurement_meters));
                }
            }
        });
    }


    /**
     * A non-null snapshot means the user already follows this profile, so the follower count
     * replaces the follow switch. Otherwise the follow switch is shown and a query for a pending
     * request decides whether it starts checked.
     */
    private ValueEventListener setUserFollowProfile()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.getValue() != null)
                {
                    lntFollowProfile.setVisibility(View.GONE);
                    Query q = Seguidor.getByProfileId(id);
                    q.addListenerForSingleValueEvent(getFollowers());
                    q.keepSynced(true);
                }
                else
                {
                    lntFollowProfile.setVisibility(View.VISIBLE);
                    lntFollowers.setVisibility(View.GONE);
                    Query q = Solicitacao.getBySolicitanteId(id, prefs.getUserPhone());
                    q.addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot)
                        {
                            if(dataSnapshot.getValue() == null)
                            {
                                swtFollowProfile.setChecked(false);
                                txvFollowUser.setText(getString(R.string.profile_follow));
                            }
                            else
                            {
                                swtFollowProfile.setChecked(true);
                                txvFollowUser.setText(getString(R.string.profile_cancel));
                            }
                            lntFollowProfile.setVisibility(View.VISIBLE);
                            // The listener is attached after setChecked, so setting the initial
                            // state does not insert or remove a request. The request snapshot's
                            // key is kept for a later removal.
                            swtFollowProfile.setOnCheckedChangeListener(followProfile(dataSnapshot.getKey()));
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError)
                        {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        };
    }


    /**
     * Conquests are nested two levels deep: each outer child is keyed by match id and holds that
     * match's conquests. Only conquests of the current season are kept.
     */
    private ValueEventListener getConquests()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                profile.getConquistas().clear();

                for(DataSnapshot conquests : dataSnapshot.getChildren())
                {
                    for(DataSnapshot dataSnapshotConquest : conquests.getChildren())
                    {
                        Conquista conquista = dataSnapshotConquest.getValue(Conquista.class);
                        // The match id exists only as the parent key, so it is copied onto each
                        // conquest.
                        conquista.setPartidaId(conquests.getKey());

                        if(season.equals(conquista.getTemporada()))
                            profile.getConquistas().add(conquista);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError){ }
        };
    }


    /**
     * Replaces the profile's ratings with this season's ratings, then calls showProfile. This is
     * the step that finally shows the profile.
     */
    private ValueEventListener getRatings()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                profile.getMatchRatings().clear();
                ArrayList<Rating> avaliacoes = new ArrayList<>();

                for(DataSnapshot ratings : dataSnapshot.getChildren())
                {
                    Rating rating = ratings.getValue(Rating.class);
                    // The query snapshot's key is stored as each rating's profile id, and each
                    // child key is stored as its match id.
                    rating.setPerfilId(dataSnapshot.getKey());
                    rating.setPartidaId(ratings.getKey());

                    // The rating's season is converted to a String before comparing, so a numeric
                    // season still matches a key like "2019".
                    if(season.equals(String.valueOf(rating.getTemporada())))
                        avaliacoes.add(rating);
                }
                profile.setMatchRatings(avaliacoes);
                showProfile();
            }

            @Override
            public void onCancelled(DatabaseError databaseError){}
        };
    }


    /**
     * Builds one list of scouts per match. A match is kept only if at least one of its scouts
     * belongs to the current season, so profile.getScouts() never holds an empty group.
     */
    private ValueEventListener getScouts()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                profile.getScouts().clear();

                for(DataSnapshot partidas : dataSnapshot.getChildren())
                {
                    ArrayList<Scout> scouts = new ArrayList<>();
                    boolean isSeasonCategorie = false;

                    for(DataSnapshot scountDados : partidas.getChildren())
                    {
                        Scout scout = scountDados.getValue(Scout.class);

                        if(season.equals(scout.getTemporada()))
                        {
                            scouts.add(scout);
                            isSeasonCategorie = true;
                        }
                    }

                    if(isSeasonCategorie == true)
                        profile.getScouts().add(scouts);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError){}
        };
    }


    /**
     * Checking the switch creates a follow request and a notification addressed to the shown
     * profile. Unchecking removes the request identified by the profile id and followId.
     */
    private CompoundButton.OnCheckedChangeListener followProfile(final String followId)
    {
        return new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    Solicitacao solicitacao = new Solicitacao();
                    solicitacao.setPerfilId(id);
                    solicitacao.setSolicitanteId(prefs.getUserPhone());
                    solicitacao.insert();

                    Notificacao notificacao = new Notificacao();
                    notificacao.setPerfilName(prefs.getUserName());
                    notificacao.setPerfilId(prefs.getUserPhone());
                    notificacao.setTipo(Constants.notTypeFollowSolicitation);
                    notificacao.insert(id);

                    Toast.makeText(ViewProfile.this,
                            getString(R.string.profile_solicited),
                            Toast.LENGTH_SHORT).show();

                    txvFollowUser.setText(getString(R.string.profile_cancel));
                }
                else
                {
                    Solicitacao.remove(id, followId);
                    txvFollowUser.setText(getString(R.string.profile_follow));
                    Toast.makeText(ViewProfile.this,
                            getString(R.string.profile_solicited_removed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    /**
     * Shows the follower count, counting up from 0. A click loads every follower's profile one by
     * one, and once all have arrived it shows them in a dialog, newest first.
     */
    private ValueEventListener getFollowers()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(final DataSnapshot followersSnapShot)
            {

                lntFollowers.setVisibility(View.VISIBLE);

                AppAnimation.startCountAnimation(
                        0,
                        (int)followersSnapShot.getChildrenCount(),
                        txvFollwersCount);

                lntFollowers.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The list is built anew on each click, and each profile is fetched again.
                        // With zero followers the loop does nothing and no dialog appears.
                        final ArrayList<Perfil> followers = new ArrayList<>();

                        for(final DataSnapshot seguidores : followersSnapShot.getChildren())
                        {
                            final Seguidor follower = seguidores.getValue(Seguidor.class);
                            follower.setTelefone(seguidores.getKey());
                            Perfil perfil = new Perfil();
                            Query q = perfil.getById(seguidores.getKey());
                            q.addListenerForSingleValueEvent(new ValueEventListener()
                            {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot)
                                {
                                    Perfil perfil = dataSnapshot.getValue(Perfil.class);
                                    perfil.setTelefone(dataSnapshot.getKey());
                                    // The follow date comes from the follower record, not the
                                    // profile, and is copied over so sortFollowersByLast can order
                                    // the list by it.
                                    perfil.setCadastradoEm(follower.getCadastradoEm());
                                    followers.add(perfil);

                                    // Show the dialog once every follower profile has been loaded
                                    if(followers.size() == followersSnapShot.getChildrenCount())
                                    {
                                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                                                ViewProfile.this,
                                                R.style.alertDialog);

                                        LayoutInflater inflater = getLayoutInflater();
                                        alertBuilder.setCancelable(true);

                                        View dialogView = inflater.inflate(
                                                R.layout.alert_solicitation, null);

                                        TextView txvFollowersTitle = dialogView.findViewById(R.id.txv_followers_title);
                                        txvFollowersTitle.setText(getString(R.string.followers));

                                        TextView txvFollowersDesc = dialogView.findViewById(R.id.txv_followers_desc);
                                        txvFollowersDesc.setVisibility(View.GONE);

                                        // The list is sorted just before the adapter is built,
                                        // because the profiles arrive in whatever order their
                                        // fetches complete.
                                        sortFollowersByLast(followers);
                                        SolicitationAdapter adapterSolicitation = new SolicitationAdapter(
                                                followers, ViewProfile.this, prefs.getUserPhone(),
                                                prefs.getUserName(), false);
                                        RecyclerView listFollowers = dialogView.findViewById(R.id.rcv_athletes);
                                        listFollowers.setHasFixedSize(true);
                                        listFollowers.setLayoutManager(new LinearLayoutManager(
                                                ViewProfile.this, LinearLayoutManager.VERTICAL, false));
                                        listFollowers.setAdapter(adapterSolicitation);
                                        alertBuilder.setView(dialogView);
                                        AlertDialog alertDialog = alertBuilder.create();

                                        alertDialog.show();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError){}
        };
    }


    /**
     * At 0.75 or more collapsed, the compact title replaces the avatar, the toolbar becomes opaque
     * and the scroll view is pushed down by the toolbar margin. Dropping below 0.75 reverses all
     * of this, and the toolbar transparency again follows profileLoaded.
     */
    private void handleProfileTitleVisibility(float percentage)
    {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR)
        {
            if(!isTitleToolbarVisible)
            {
                startAlphaAnimation(lntProfileTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(imgProfileAvatar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                toolbar.getBackground().setAlpha(255);
                fltProfileTitle.getBackground().setAlpha(255);
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();
                lp.setMargins(0, (int)getResources().getDimension(topLayoutMargin), 0, 0);
                scrollView.setLayoutParams(lp);
                isTitleToolbarVisible = true;
            }
        }
        else
        {

            if (isTitleToolbarVisible)
            {
                startAlphaAnimation(lntProfileTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                startAlphaAnimation(imgProfileAvatar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                handleToolbarBackgroundTransparency();
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(lp);
                isTitleToolbarVisible = false;
            }
        }
    }


    /**
     * The toolbar stays opaque while no profile picture has been loaded, so the title remains
     * readable. Once a picture has loaded, it turns transparent so the picture shows behind it.
     */
    private void handleToolbarBackgroundTransparency()
    {
        if(!profileLoaded)
        {
            toolbar.getBackground().setAlpha(255);
            fltProfileTitle.getBackground().setAlpha(255);
        }
        else
        {
            toolbar.getBackground().setAlpha(0);
            fltProfileTitle.getBackground().setAlpha(0);
        }

    }


    /**
     * The larger description block fades out once the bar is 30% collapsed and fades back in below
     * that.
     */
    private void handleProfileDescriptionVisibility(float percentage)
    {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS)
        {
            if(isLntTitleVisible)
            {

                startAlphaAnimation(lntProfileDescrition, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                isLntTitleVisible = false;
            }

        }
        else
        {

            if (!isLntTitleVisible)
            {
                startAlphaAnimation(lntProfileDescrition, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                isLntTitleVisible = true;
            }
        }
    }


    /**
     * The visibility argument only chooses fade-in or fade-out. The view's actual visibility is
     * never changed, so fillAfter is what keeps it at the final alpha.
     */
    private static void startAlphaAnimation(View v, long duration, int visibility)
    {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }


    private void backActivity()
    {
        // When the visit came from a notification, MainActivity is opened before this activity
        // finishes.
        if(fromActivity != null && fromActivity.equals("notification"))
        {
            startActivity(new Intent(ViewProfile.this, MainActivity.class));
            finish();
        }
        else
            finish();
    }


    private void slideToLeft(final View v)
    {
        TranslateAnimation anim = null;

        // A view that has not been laid out yet, for example one that was GONE, reports a height
        // of 0. It then starts half the main layout's width to the right, so with a width of 1080
        // it slides in from 540 pixels.
        if(v.getHeight() == 0)
        {
            anim = new TranslateAnimation(lntMainLayout.getWidth()/2,0,0,0);
        }
        else
            anim = new TranslateAnimation(v.getWidth(),0,0,0);

        anim.setDuration(250);
        anim.setFillAfter(true);
        v.startAnimation(anim);
        v.setVisibility(View.VISIBLE);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation){ }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clearing the animation at the end drops the filled-after translation, leaving
                // the view at its laid-out position.
                v.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation){ }
        });
    }


    /**
     * A name needs at least 3 characters ("Jo" is rejected), and the favourite number must not be
     * empty. Only the first failing field gets an error.
     */
    private boolean validateData()
    {
        if(edtName.getText().toString().length() < 3)
        {
            edtName.setError(getString(R.string.view_profile_name_incomplete));
            return false;
        }
        else if(edtFavNumber.getText().toString() == null || edtFavNumber.getText().toString().equals(""))
        {
            edtFavNumber.setError(getString(R.string.view_profile_fav_number_empty));
            return false;
        }
        else
            return true;

    }


    /**
     * Uploads the picked avatar as a PNG to avatars/<id>.png. On success, the avatar field is set
     * to the current time in milliseconds. That value is the Glide signature in loadAvatarPicture,
     * so a new value makes Glide skip cached copies and fetch the new file.
     */
    private void changeAvatar()
    {
        Toast.makeText(getApplicationContext(),
                getString(R.string.view_profile_avatar_upload), Toast.LENGTH_SHORT).show();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pickedImgAvatar = ImagePicker.getScaledResizedBitmap(pickedImgAvatar, 96, 96);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        pickedImgAvatar.compress(Bitmap.CompressFormat.PNG, 100, baos);
        StorageReference avatarsRef = DbConfig.getStorageReference().child("avatars/"+ id +".png");
        UploadTask uploadTask = avatarsRef.putBytes(baos.toByteArray());
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                profile.setAvatar(String.valueOf(System.currentTimeMillis()));
                prefs.editUser(profile.getNome(), profile.getAvatar(), profile.getUnidadeDeMedida());
                profile.update();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.view_profile_avatar_uploaded), Toast.LENGTH_SHORT).show();
                loadAvatarPicture();
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.view_profile_avatar_uploaded_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void changeProfilePicture()
    {
        Toast.makeText(ViewProfile.this, getString(R.string.view_profile_picture_upload),
                Toast.LENGTH_SHORT).show();
        // Set before the upload starts, so the toolbar turns transparent over the new picture even
        // while the upload is still running.
        profileLoaded = true;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The picture is compressed to JPEG at quality 80 and stored under profile/<id>.jpg.
        // loadProfilePicture reads it back from the same path.
        pickedImgProfile.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        StorageReference perfilRef = DbConfig.getStorageReference().child("profile/" + id + ".jpg");
        UploadTask uploadTask = perfilRef.putBytes(baos.toByteArray());

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                // A new timestamp signature forces Glide to refetch. Switching off the last-match
                // flag makes loadProfilePicture show the uploaded picture instead of the
                // last-match one.
                profile.setProfile(String.valueOf(System.currentTimeMillis()));
                profile.setIsUltimaPartidaProfile("0");
                swtProfileLastMatch.setChecked(false);
                profile.update();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.view_profile_picture_uploaded), Toast.LENGTH_SHORT).show();
                loadProfilePicture();
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.view_profile_picture_uploaded_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Copies the edit form into profile, with empty height or weight stored as null and the
     * switches stored as "1" or "0". It then saves the profile and the local preferences, and
     * copies the new name to the user and athlete records keyed by the same id.
     */
    private void editProfile()
    {
        profile.setNome(edtName.getText().toString());
        profile.setNumeroPreferido(edtFavNumber.getText().toString());
        profile.setPosicao(spnPosition.getSelectedItemPosition());
        String height = edtHeight.getText().toString();
        String weight = edtWeight.getText().toString();
        if(height == null || height.isEmpty())
            profile.setAltura(null);
        else
            profile.setAltura(height);

        if(weight == null || weight.isEmpty())
            profile.setPeso(null);
        else
            profile.setPeso(weight);

        profile.setIsUltimaPartidaProfile(swtProfileLastMatch.isChecked() ? "1" : "0");
        profile.setUnidadeDeMedida(swtProfileMeasure.isChecked() ? "1" : "0");
        prefs.editUser(profile.getNome(), profile.getAvatar(), profile.getUnidadeDeMedida());
        profile.update();

        Usuario usuario = new Usuario();
        usuario.setTelefone(profile.getTelefone());
        usuario.setNome(profile.getNome());
        usuario.updateNome();

        Atleta atleta = new Atleta();
        atleta.setTelefone(profile.getTelefone());
        atleta.setNome(profile.getNome());
        atleta.updateToUser(profile.getTelefone());
    }


    /**
     * Sorts followers newest first by their follow time, which is parsed as
     * day-month-year-hour:minute:second. A missing time counts as now, which sorts it first. A
     * parse failure makes that comparison return 0, so the two entries are treated as equal.
     */
    private void sortFollowersByLast(ArrayList<Perfil> aList)
    {
        Collections.sort(aList, new Comparator<Perfil>()
        {
            @Override
            public int compare(Perfil a, Perfil b)
            {
                int value = 0;

                try
                {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
                    Date dateA = format.parse(a.getCadastradoEm() != null ? a.getCadastradoEm() : SeasonHelper.getNowDateTime());
                    Date dateB = format.parse(b.getCadastradoEm() != null ? b.getCadastradoEm() : SeasonHelper.getNowDateTime());

                    if(dateA.after(dateB))
                        value = -1;
                    else if(dateB.after(dateA))
                        value = 1;
                    else
                        value = 0;
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                return value;
            }
        });
    }

    /**
     * The last-match picture wins when its flag is "1" and a last match exists; otherwise the
     * uploaded picture is used if the profile has one. In either case the Glide signature is the
     * value that identifies the current image. If neither applies, nothing loads and profileLoaded
     * is left unchanged.
     */
    private void loadProfilePicture()
    {
        if(profile.getIsUltimaPartidaProfile() != null &&
                profile.getIsUltimaPartidaProfile().equals("1") &&
                profile.getUltimaPartida() != null)
        {
            Glide.with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("profile").child(profile.getUltimaPartida() + ".jpg"))
                    .skipMemoryCache(false)
                    .signature(new StringSignature(profile.getUltimaPartida()))
                    .into(imgUserProfile);

            profileLoaded = true;
        }
        else if(profile.getProfile() != null)
        {
            Glide.with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("profile").child(profile.getTelefone() + ".jpg"))
                    .skipMemoryCache(false)
                    .signature(new StringSignature(profile.getProfile()))
                    .into(imgUserProfile);

            profileLoaded = true;
        }
    }


    /**
     * The same storage file is loaded into the front and back avatar views, with the avatar
     * timestamp as cache signature. Memory caching is skipped, and the disk cache holds only the
     * transformed result. A failed load falls back to the standard athlete icon; a profile without
     * an avatar just gets that icon as background.
     */
    private void loadAvatarPicture()
    {
        if(profile.getAvatar() != null)
        {
            StorageReference storageReference = DbConfig.getStorageReference().child("avatars").child(profile.getTelefone() + ".png");
            Glide
                    .with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(storageReference)
                    .skipMemoryCache(true)
                    .diskCacheStrategy( DiskCacheStrategy.RESULT )
                    .signature(new StringSignature(profile.getAvatar()))
                    .error(R.drawable.ic_standard_athlete)
                    .into(imgProfileAvatar);

            Glide
                    .with(getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(storageReference)
                    .skipMemoryCache(true)
                    .diskCacheStrategy( DiskCacheStrategy.RESULT )
                    .signature(new StringSignature(profile.getAvatar()))
                    .error(R.drawable.ic_standard_athlete)
                    .into(imgProfileBackAvatar);
        }
        else
            imgProfileAvatar.setBackgroundResource(R.drawable.ic_standard_athlete);
    }


    /**
     * Saves a new vote under the current season, adds it to both lists and counts the displayed
     * total up by one, for example from 4 to 5. The candidate gets a notification unless the voter
     * is voting for their own profile.
     */
    private void createAllStarVote()
    {
        AllStarVote vote = new AllStarVote();
        vote.setCandidatoId(id);
        vote.setEleitorId(prefs.getUserPhone());
        vote.insert(season);
        userAllStarVotes.add(vote);
        imgAllStar.setBackground(
                ContextCompat.getDrawable(getApplicationContext(),
                R.drawable.ic_conquest_star));

        profileAllStarVotes.add(vote);

        AppAnimation.startCountAnimation(
                profileAllStarVotes.size() - 1,
                profileAllStarVotes.size(),
                txvAllStar);

        if(!id.equals(prefs.getUserPhone()))
        {
            final Notificacao notificacao = new Notificacao();
            notificacao.setTipo(Constants.notTypeAllStarVote);
            notificacao.setGeradaEm(SeasonHelper.getNowDateTime());
            notificacao.setPerfilId(prefs.getUserPhone());
            notificacao.setPerfilName(prefs.getUserName());
            notificacao.insert(id);
        }

        txvVote.setVisibility(View.GONE);
        Toast.makeText(ViewProfile.this,
                getString(R.string.allstar_voted),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the list of votes received this season, keyed by their database keys so voteAllStar
     * can match them by id. The count then animates up from 0 to the list's size.
     */
    private ValueEventListener getProfileAllStarVotes()
    {
        return new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                profileAllStarVotes.clear();
                for(DataSnapshot data : dataSnapshot.getChildren())
                {
                    AllStarVote vote = data.getValue(AllStarVote.class);
                    vote.setId(data.getKey());
                    profileAllStarVotes.add(vote);
                }

                AppAnimation.startCountAnimation(
                        0,
                        profileAllStarVotes.size(),
                        txvAllStar);
            }
            @Override
            public void onCancelled(DatabaseError databaseError){}
        };
    }
}
