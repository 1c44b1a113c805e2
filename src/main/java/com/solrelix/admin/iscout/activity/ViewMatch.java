/*
 * Shows one match read once from the database: the callback fills a collapsing toolbar with the
 * name, the date or a removed notice, an avatar and a profile picture from storage, and builds a
 * three-title tab pager. onCreate reads the intent extras, sets up ads and views, may mark the
 * match finished, and only then starts the single read. When editing is allowed, tapping the
 * images opens a picker; onActivityResult decodes the result, and the change methods show it at
 * once, upload it, and on success write a timestamp into the match and save it. Back navigation
 * reopens the screen named by fromActivity or records a view.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.TabResumeMatch;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.AppDate;
import com.solrelix.admin.iscout.helper.ImagePicker;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SlidingTabLayout;
import com.solrelix.admin.iscout.model.Partida;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;

public class ViewMatch extends AppCompatActivity {

    private Toolbar toolbar;
    private CoordinatorLayout lntMainLayout;
    private AppBarLayout appBarLayout;
    private InterstitialAd mInterstitialAd;
    private LinearLayout lntTbrBackIcon;
    private TextView txvTbrTitle, txvTbrSubTitle;
    private ImageView imgTbrAvatar, imgTbrProfile, imgTbrEditProfile;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private TabResumeMatch tabAdapter;
    /**
     * Latest bitmaps from the picker, set in onActivityResult and consumed by changeAvatar or
     * changeMatchPicture; the avatar one is replaced by a 96x96 scaled copy before upload.
     */
    private Bitmap pickedImgAvatar, pickedImgProfile;
    private Preferencias prefs;

    /**
     * Read from the intent extras in onCreate; fromActivity picks the back target, and
     * participationType both enables editing and is forwarded back to PerformMatch.
     */
    private String fromActivity, id, participationType;

    /**
     * Starts as an empty Partida and is replaced by the snapshot value in the read callback, so
     * until the read arrives getId can still be null, which backPreviouslyActivity checks.
     */
    private Partida match;
    private DatabaseReference matchReference;
    private ValueEventListener matchEventListener;

    private int topLayoutMargin;
    /**
     * Stop the read callback from replacing an image already requested or picked locally;
     * avatarLoaded is set as soon as a load starts, profileLoaded only when Glide reports the
     * picture ready.
     */
    private boolean avatarLoaded = false, profileLoaded = false;
    /**
     * Request codes passed to startActivityForResult by pickImageListener and matched again in
     * onActivityResult.
     */
    private final int PICKED_AVATAR_ID = 1, PICKED_PROFILE_ID = 2;
    /**
     * Index of the current tab, kept so a rebuilt pager returns to it and so the app bar is
     * expanded only while it is 0.
     */
    private int currentPage = 0;

    /**
     * On data, deserializes the match and attaches the node key as its id, then fills the header
     * and pager; a missing node or a cancelled read closes the screen.
     */
    private ValueEventListener getMatchResume() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    match = dataSnapshot.getValue(Partida.class);
                    match.setId(dataSnapshot.getKey());
                    txvTbrTitle.setText(match.getNome());
                    // A non-null removal marker replaces the date subtitle with the removed text.
                    if (match.getExcluida() != null) {
                        txvTbrSubTitle.setText(getString(R.string.frag_mat_match_removed_yet));
                    } else {
                        txvTbrSubTitle.setText(AppDate.getFullDateText(match.getOcorridaEm(), getApplicationContext()));
                    }

                    if (!avatarLoaded) {
                        if (match.getAvatar() != null) {
                            // By default the avatar file is the match id plus .png, the same name
                            // changeAvatar uploads to; an avatar value containing "MSI" is used as
                            // the file name itself.
                            String avatarRef = match.getId() + ".png";
                            if (match.getAvatar().contains("MSI")) {
                                avatarRef = match.getAvatar();
                            }
                            // The memory cache is skipped and the cache signature is the stored
                            // avatar value, which changeAvatar sets to a new timestamp after every
                            // upload, so a replaced avatar gets a new disk cache key and is
                            // fetched again instead of served stale.
                            Glide.with(getApplicationContext())
                                    .using(new FirebaseImageLoader())
                                    .load(DbConfig.getStorageReference().child("avatars").child(avatarRef))
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .signature(new StringSignature(match.getAvatar()))
                                    .error(R.drawable.ic_standard_match)
                                    .into(imgTbrAvatar);
                            avatarLoaded = true;
                        } else {
                            // No avatar stored: the default match drawable is shown as background.
                            imgTbrAvatar.setBackgroundResource(R.drawable.ic_standard_match);
                        }
                    }
                    if (!profileLoaded) {
                        if (match.getProfile() != null) {
                            // Loads profile/<id>.jpg, the path changeMatchPicture writes, with the
                            // stored profile value as signature so each upload invalidates the
                            // cached copy.
                            Glide.with(getApplicationContext())
                                    .using(new FirebaseImageLoader())
                                    .load(DbConfig.getStorageReference().child("profile").child(match.getId() + ".jpg"))
                                    .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            // Returning false leaves failure handling to Glide;
                                            // profileLoaded stays false.
                                            return false;
                                        }
                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            // Only a successful load marks the picture loaded and
                                            // opens the app bar, and only when the first tab is
                                            // showing.
                                            profileLoaded = true;
                                            appBarLayout.setExpanded(currentPage == 0, true);
                                            return false;
                                        }
                                    })
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .signature(new StringSignature(match.getProfile()))
                                    .into(imgTbrProfile);
                        } else {
                            // Without a profile picture the app bar is collapsed, since there is
                            // no header image.
                            appBarLayout.setExpanded(false, true);
                        }
                    }

                    // The first tab title depends on whether the match has a finish time (final
                    // versus resume text); the other two are the team names.
                    tabAdapter = new TabResumeMatch(getSupportFragmentManager(), match, new String[]{
                            getString((match.getFinalizadaEm() != null) ? R.string.resume_match_final : R.string.resume_match_resume),
                            match.getNomeEquipeA() ,
                            match.getNomeEquipeB()
                    });

                    slidingTabLayout.setDistributeEvenly(true);
                    slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getApplicationContext(), R.color.accent));
                    viewPager.setAdapter(tabAdapter);
                    // Keeps up to three pages on each side alive, so switching between the tabs
                    // does not recreate their fragments.
                    viewPager.setOffscreenPageLimit(3);
                    // Restores the remembered tab before the tab strip is bound to the pager.
                    viewPager.setCurrentItem(currentPage);
                    slidingTabLayout.setViewPager(viewPager);
                    // Both scrolling and selecting record the page; any page other than 0
                    // collapses the app bar, so the header picture is only open on the first tab.
                    slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            currentPage = position;
                            if (position != 0) {
                                appBarLayout.setExpanded(false, true);
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPage = position;
                            if (position != 0) {
                                appBarLayout.setExpanded(false, true);
                            }
                        }
                        @Override
                        public void onPageScrollStateChanged(int state) {}
                    });

                } else {
                    // The match node no longer exists, so there is nothing to show.
                    finish();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read shows the database message and closes the screen.
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

    /**
     * Shows the full picked bitmap at once and sets avatarLoaded so the read callback will not
     * overwrite it, while the upload uses a 96x96 PNG (PNG is lossless, so the quality argument
     * has no effect) at avatars/<id>.png.
     */
    private void changeAvatar() {
        Toast.makeText(getApplicationContext(), getString(R.string.config_match_avatar_upload), Toast.LENGTH_SHORT).show();
        imgTbrAvatar.setImageBitmap(pickedImgAvatar);
        avatarLoaded = true;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        pickedImgAvatar = ImagePicker.getScaledResizedBitmap(pickedImgAvatar, 96, 96);
        pickedImgAvatar.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        DbConfig.getStorageReference().child("avatars/" + match.getId() + ".png")
                .putBytes(byteArrayOutputStream.toByteArray())
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The timestamp written as the avatar value is all digits, so later reads
                        // take the default <id>.png path, and it changes the Glide signature so
                        // the new image is fetched.
                        match.setAvatar((String.valueOf(System.currentTimeMillis())));
                        match.update();
                        Toast.makeText(getApplicationContext(), getString(R.string.config_match_avatar_uploaded), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure only a toast is shown; the locally displayed image stays and
                        // the match record is left unchanged.
                        Toast.makeText(getApplicationContext(), getString(R.string.config_match_avatar_upload_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Same flow as changeAvatar but without resizing: a JPEG at quality 90 uploaded to
     * profile/<id>.jpg.
     */
    private void changeMatchPicture() {
        Toast.makeText(this, getString(R.string.config_match_profile_upload), Toast.LENGTH_SHORT).show();
        profileLoaded = true;
        imgTbrProfile.setImageBitmap(pickedImgProfile);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        pickedImgProfile.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        DbConfig.getStorageReference().child("profile/" + match.getId() + ".jpg")
                .putBytes(byteArrayOutputStream.toByteArray())
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // A non-null profile value makes later reads load the picture, and the new
                        // timestamp changes its cache signature.
                        match.setProfile((String.valueOf(System.currentTimeMillis())));
                        match.update();
                        Toast.makeText(getApplicationContext(), getString(R.string.config_match_profile_uploaded), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.config_match_profile_upload_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The extras must be present: getExtras() returning null, or a missing participationType,
     * fails with a NullPointerException before the screen is usable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_match);

        // Mobile ads configuration
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The interstitial is always requested, but it is shown only if the ad-count branch below
        // attaches a listener.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        lntMainLayout = (CoordinatorLayout) findViewById(R.id.lnt_resume_main_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbar = (Toolbar) findViewById(R.id.tbr_match);
        txvTbrTitle = (TextView) findViewById(R.id.txv_match_title);
        txvTbrSubTitle = (TextView) findViewById(R.id.txv_profile_sub_title);
        lntTbrBackIcon = (LinearLayout) findViewById(R.id.lnt_profile_back);
        imgTbrAvatar = (ImageView) findViewById(R.id.img_config_match_avatar);
        imgTbrProfile = (ImageView) findViewById(R.id.img_match_profile);
        imgTbrEditProfile = (ImageView) findViewById(R.id.img_match_edit_profile);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.stl_resume_match);
        viewPager = (ViewPager) findViewById(R.id.vp_resume_match);

        match = new Partida();
        prefs = new Preferencias(getApplicationContext());
        id = getIntent().getExtras().getString("matchId");
        participationType = getIntent().getExtras().getString("participationType");
        fromActivity = getIntent().getExtras().getString("fromActivity");
        // Only a reference is taken here; the read itself is started at the end of onCreate.
        matchReference = match.getById(id);
        matchEventListener = getMatchResume();

        currentPage = 0; // Return to first page

        // The action bar title and home icon are hidden because the layout supplies its own title
        // text and back icon.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).setMargins(0,0,0, (int) getResources().getDimension(R.dimen.scroll_tbr_bottom_margin));

        // Translucent system bars from KitKat on; older versions fit system windows instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Holds a dimension resource id, not a pixel value.
            topLayoutMargin = R.dimen.nested_scroll_tbr_top_margin;
        } else {
            lntMainLayout.setFitsSystemWindows(true);
            topLayoutMargin = R.dimen.nested_scroll_tbr_top_margin_before_kit_kat;
        }

        // Only participation types containing "1" can change the pictures; for others the edit
        // icon is hidden and the avatar gets no click handler.
        if (participationType.contains("1")) {
            imgTbrAvatar.setOnClickListener(pickImageListener(PICKED_AVATAR_ID, getString(R.string.config_match_pick_avatar_title)));
            imgTbrEditProfile.setOnClickListener(pickImageListener(PICKED_PROFILE_ID, getString(R.string.config_match_pick_profile_title)));
        } else {
            imgTbrEditProfile.setVisibility(View.GONE);
        }
        lntTbrBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPreviouslyActivity();
            }
        });

        // Just the presence of the "finished" extra, whatever its value, marks the match finished
        // before the read; otherwise the visit counts toward the ad counter.
        if (getIntent().hasExtra("finished")) {
            match.updateFinalizada(id);
        } else {
            prefs.addMatchAdIterator();
            // The ad shows for non-premium users when the counter is a multiple of the trigger;
            // with a trigger of 3, visits 3, 6 and 9 show it, as soon as it loads.
            if (!prefs.isPremium() && prefs.getMatchAdIterator() % Constants.matchIntersticialTrigger == 0) {
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialAd.show();
                    }
                });
            }
        }

        // Must come after the views are looked up, because the callback writes into them, and
        // after a finished match is marked, so that the read sees it finished.
        matchReference.addListenerForSingleValueEvent(matchEventListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick with no data goes to the superclass, as does any unknown request code
        // or result.
        if (data == null && resultCode == RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PICKED_AVATAR_ID && resultCode == RESULT_OK) {
            pickedImgAvatar = ImagePicker.getImageFromResult(this, resultCode, data, match.getId());
            // A picture that cannot be read changes nothing.
            if (pickedImgAvatar == null) return;
            changeAvatar();
        } else if (requestCode == PICKED_PROFILE_ID && resultCode == RESULT_OK) {
            pickedImgProfile = ImagePicker.getImageFromResult(this, resultCode, data, match.getId());
            if (pickedImgProfile == null) return;
            changeMatchPicture();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        backPreviouslyActivity();
    }

    /**
     * Captures the request code and chooser title, so the picked image is later routed by code in
     * onActivityResult.
     */
    private View.OnClickListener pickImageListener(final int requestCode, final String title) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ImagePicker.getPickImageIntent(ViewMatch.this, title);
                startActivityForResult(intent, requestCode);
            }
        };
    }
    /**
     * Divides by the density scale dpi/160 and truncates toward zero; at 320 dpi, 100 px gives 100
     * / 2 = 50, and at 480 dpi, 80 px gives 80 / 3 = 26.66, returned as 26.
     */
    public static int convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / (metrics.densityDpi / 160f));
    }

    /**
     * "perform" reopens PerformMatch with the same id and type, "profile" reopens ViewProfile with
     * the forwarded profileId, and "notification" opens MainActivity. Any other value, or none,
     * records a view for the stored phone only once the match has been loaded and has an id. Every
     * branch finishes this activity.
     */
    private void backPreviouslyActivity() {
        if (fromActivity != null && fromActivity.equals("perform")) {
            Intent intent = new Intent(ViewMatch.this, PerformMatch.class);
            intent.putExtra("matchId", id);
            intent.putExtra("participationType", participationType);
            startActivity(intent);
            finish();
        } else if (fromActivity != null && fromActivity.equals("profile")) {
            Intent intent = new Intent(ViewMatch.this, ViewProfile.class);
            intent.putExtra("profileId", getIntent().getExtras().getString("profileId"));
            startActivity(intent);
            finish();
        } else if (fromActivity != null && fromActivity.equals("notification")) {
            startActivity(new Intent(ViewMatch.this, MainActivity.class));
            finish();
        } else {
            if (match.getId() != null) match.updateVisualizacaoByUserId(prefs.getUserPhone());
            finish();
        }
    }

}
