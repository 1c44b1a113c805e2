/*
 * Edits the settings of one match stored in the Firebase database, whose id comes from the
 * launching intent, and then hands control to PerformMatch. onStart attaches the single-read
 * listener built by getMatch. Its callback does one of three things: it fills the form and loads
 * the stored images with Glide, it moves to ViewMatch when the match has an end time, or it closes
 * the screen. Date and time live only as display text in two TextViews: the picker fragments write
 * that text and getDateFromText and getTimeFromText parse it back when editMatch saves. Picked
 * images arrive through onActivityResult, are held as Bitmaps with flags, and are uploaded to
 * Firebase Storage on save.
 */
package com.solrelix.admin.iscout.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.ImagePicker;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Partida;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;

public class ConfigMatch extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView txvTbrTitle;
    private TextView txvTbrSubTitle;
    private TextView txvCasterDesc;
    private ImageView imgTbrAvatar;
    private ImageView imgTbrProfile;
    private ImageView imgTbrEditProfile;
    private LinearLayout lntTbrBackIcon;
    private AppBarLayout appBarLayout;

    private Spinner spiTeamAColors;
    private Spinner spiTeamBColors;
    private Spinner spiFloors;
    private Spinner spiLines;
    private Spinner spiCaster;

    private EditText edtMatchName;
    private EditText edtTeamAName;
    private EditText edtTeamBName;
    private TextView txvMatchDate;
    private TextView txvMatchTime;

    private ImageView imgPickMatchDate;
    private ImageView imgPickMatchTime;

    private FloatingActionButton btnEditMatch;

    private Partida match;
    private DatabaseReference matchReference;
    private ValueEventListener matchEventListener;

    private Preferencias prefs;
    private String id;
    private String participationType;

    /**
     * Request codes handed to startActivityForResult by pickImageListener, so onActivityResult can
     * tell which image slot a returned picture belongs to.
     */
    private final int PICKED_AVATAR_ID = 1;
    private final int PICKED_PROFILE_ID = 2;
    /**
     * The changed flags mark a picked bitmap that still has to be uploaded on save. The loaded
     * flags stop a later database read from replacing a picked or already loaded image with the
     * stored one.
     */
    private boolean avatarChanged = false;
    private boolean profileChanged = false;
    private boolean avatarLoaded = false;
    private boolean profileLoaded = false;

    private Bitmap pickedImgAvatar;
    private Bitmap pickedImgProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_match);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbar = (Toolbar) findViewById(R.id.tbr_match);
        txvTbrTitle = (TextView) findViewById(R.id.txv_match_title);
        txvTbrSubTitle = (TextView) findViewById(R.id.txv_profile_sub_title);
        txvCasterDesc = (TextView) findViewById(R.id.txv_config_match_caster_desc);
        imgTbrAvatar = (ImageView) findViewById(R.id.img_config_match_avatar);
        imgTbrProfile = (ImageView) findViewById(R.id.img_match_profile);
        imgTbrEditProfile = (ImageView) findViewById(R.id.img_match_edit_profile);
        lntTbrBackIcon = (LinearLayout) findViewById(R.id.lnt_profile_back);
        spiTeamAColors = (Spinner) findViewById(R.id.spi_color_teamA);
        spiTeamBColors = (Spinner) findViewById(R.id.spi_color_teamB);
        spiCaster = (Spinner) findViewById(R.id.spi_config_match_cast_type);
        spiFloors = (Spinner) findViewById(R.id.spi_config_match_floor);
        spiLines = (Spinner) findViewById(R.id.spi_config_match_lines);

        edtMatchName = (EditText) findViewById(R.id.edt_config_match_name);
        edtTeamAName = (EditText) findViewById(R.id.edt_config_match_teamA);
        edtTeamBName = (EditText) findViewById(R.id.edt_config_match_teamB);
        txvMatchDate = (TextView) findViewById(R.id.txv_config_match_date);
        txvMatchTime = (TextView) findViewById(R.id.txv_config_match_time);

        imgPickMatchDate = (ImageView) findViewById(R.id.img_config_match_pick_date);
        imgPickMatchTime = (ImageView) findViewById(R.id.img_config_match_pick_time);

        btnEditMatch = (FloatingActionButton) findViewById(R.id.btn_config_match);

        // One adapter serves the team A, team B and lines spinners, so the same position-to-color
        // mapping through TeamColor applies to all three when reading and writing.
        ArrayAdapter<CharSequence> colorsAdapter = ArrayAdapter.createFromResource(this, R.array.config_match_team_colors, R.layout.spi_text_item);
        colorsAdapter.setDropDownViewResource(R.layout.spi_text_item);

        ArrayAdapter<CharSequence> floorAdapter = ArrayAdapter.createFromResource(this, R.array.config_match_floors, R.layout.spi_text_item);
        floorAdapter.setDropDownViewResource(R.layout.spi_text_item);

        ArrayAdapter<CharSequence> casterAdapter = ArrayAdapter.createFromResource(this, R.array.config_match_casters, R.layout.spi_text_item);
        casterAdapter.setDropDownViewResource(R.layout.spi_text_item);

        txvTbrSubTitle.setText(getString(R.string.config_match_sub_title));

        // Both extras are expected: matchId selects the record and participationType is passed on
        // unchanged to PerformMatch or ViewMatch.
        id = getIntent().getExtras().getString("matchId");
        participationType = getIntent().getExtras().getString("participationType");
        // This Partida only serves to obtain the database reference; onDataChange replaces match
        // with the object read from the snapshot.
        match = new Partida();
        matchReference = match.getById(id);

        prefs = new Preferencias(getApplicationContext());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        spiTeamAColors.setAdapter(colorsAdapter);
        spiTeamBColors.setAdapter(colorsAdapter);
        spiFloors.setAdapter(floorAdapter);
        spiLines.setAdapter(colorsAdapter);
        spiCaster.setAdapter(casterAdapter);

        // One listener instance is kept so the same object can be attached in onStart and detached
        // in onStop and before saving.
        matchEventListener = getMatch();
        imgPickMatchDate.setOnClickListener(openDatePicker());
        txvMatchDate.setOnClickListener(openDatePicker());
        imgPickMatchTime.setOnClickListener(openTimePicker());
        txvMatchTime.setOnClickListener(openTimePicker());
        imgTbrAvatar.setOnClickListener(pickImageListener(PICKED_AVATAR_ID, getString(R.string.config_match_pick_avatar_title)));
        imgTbrEditProfile.setOnClickListener(pickImageListener(PICKED_PROFILE_ID, getString(R.string.config_match_pick_profile_title)));
        btnEditMatch.setOnClickListener(editMatch());
        lntTbrBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPreviouslyActivity();
            }
        });

        // The selected position is also what editMatch stores as tipoRodizio, so positions 0, 1
        // and 2 must stay in the same order as the config_match_casters array.
        spiCaster.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    txvCasterDesc.setText(getString(R.string.config_match_caster_manual));
                } else if(i == 1) {
                    txvCasterDesc.setText(getString(R.string.config_match_caster_in_and_out));
                } else if(i == 2){
                    txvCasterDesc.setText(getString(R.string.config_match_caster_programmed));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // A single-value read fires once per attach, so each return to this activity, including
        // from the image picker, reads the match again and refills the text fields and spinners.
        // Only the images are guarded, by the loaded flags. keepSynced keeps the local copy of
        // this reference up to date.
        matchReference.addListenerForSingleValueEvent(matchEventListener);
        matchReference.keepSynced(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching here cancels the callback if the read has not yet completed when the activity
        // stops.
        matchReference.removeEventListener(matchEventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a choice returns no data and RESULT_CANCELED; it goes to the
        // default handling and no flag changes.
        if ((data == null) && (resultCode == RESULT_CANCELED)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if(requestCode == PICKED_AVATAR_ID && resultCode == RESULT_OK) {
            // The match id is handed to ImagePicker along with the result data.
            pickedImgAvatar = ImagePicker.getImageFromResult(this, resultCode, data, match.getId());
            // A picture that cannot be read changes nothing.
            if (pickedImgAvatar == null) return;
            avatarChanged = true;
            avatarLoaded = true;
            imgTbrAvatar.setImageBitmap(pickedImgAvatar);
        } else if (requestCode == PICKED_PROFILE_ID && resultCode == RESULT_OK) {
            pickedImgProfile = ImagePicker.getImageFromResult(this, resultCode, data, match.getId());
            if (pickedImgProfile == null) return;
            profileChanged = true;
            profileLoaded = true;
            // The app bar is expanded so the newly picked profile image is visible at once.
            appBarLayout.setExpanded(true,true);
            imgTbrProfile.setImageBitmap(pickedImgProfile);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the save handler. After validateData passes, it copies every form field into match,
     * starts any pending uploads, writes the match and opens PerformMatch. The uploads finish
     * later and write the match again from their own callbacks.
     */
    private View.OnClickListener editMatch() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateData()) {
                    match.setNome(edtMatchName.getText().toString());
                    match.setNomeEquipeA(edtTeamAName.getText().toString());
                    // Spinner positions are turned into stored values through TeamColor and
                    // Partida; onDataChange maps them back the same way.
                    match.setCorEquipeA(TeamColor.getColorBySpinIndex(spiTeamAColors.getSelectedItemPosition()));
                    match.setNomeEquipeB(edtTeamBName.getText().toString());
                    match.setCorEquipeB(TeamColor.getColorBySpinIndex(spiTeamBColors.getSelectedItemPosition()));
                    match.setPiso(match.getFloorBySpinIndex(spiFloors.getSelectedItemPosition()));
                    match.setLinhas(TeamColor.getColorBySpinIndex(spiLines.getSelectedItemPosition()));
                    // Stores the time in the form day-month-year-hour:minute:00, which
                    // onDataChange and both picker fragments split on "-" and ":". For example,
                    // date text "7 of", then the third month name, then the year becomes "7-3-"
                    // plus the year; time text "14:05 PM" adds "-14:05:00".
                    match.setOcorridaEm(getDateFromText() + "-" + getTimeFromText() + ":" + "00");
                    // The caster position is stored as a string, for example "2", and read back
                    // with Integer.parseInt in onDataChange.
                    match.setTipoRodizio(String.valueOf(spiCaster.getSelectedItemPosition()));

                    // Each upload runs asynchronously. On success it sets the avatar or profile
                    // field to the current time in milliseconds and calls update again. The new
                    // value then serves as the Glide signature, so the next load fetches the new
                    // image instead of the cached one.
                    if(avatarChanged) {
                        uploadAvatar();
                    }

                    if(profileChanged) {
                        uploadProfile();
                    }

                    // A match with no proxRodizio value gets "A" before it is written.
                    if(match.getProxRodizio() == null) {
                        match.setProxRodizio("A");
                    }

                    // The listener is detached before the write so that a read still in flight
                    // cannot replace match or refill the form with the stored values.
                    matchReference.removeEventListener(matchEventListener);
                    match.update();
                    onStop();

                    Intent intent = new Intent(ConfigMatch.this, PerformMatch.class);
                    intent.putExtra("matchId", match.getId());
                    intent.putExtra("participationType", participationType);
                    startActivity(intent);

                    finish();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        backPreviouslyActivity();
    }

    /**
     * Shrinks the picked avatar to 96 by 96 and encodes it as PNG, for which the quality argument
     * has no effect. It then uploads the bytes to avatars/<matchId>.png; onDataChange loads that
     * same path unless the stored avatar value names another file.
     */
    private void uploadAvatar() {
        Toast.makeText(getApplicationContext(), getString(R.string.config_match_avatar_upload), Toast.LENGTH_SHORT).show();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pickedImgAvatar = ImagePicker.getScaledResizedBitmap(pickedImgAvatar, 96, 96);
        pickedImgAvatar.compress(Bitmap.CompressFormat.PNG, 100, baos);
        StorageReference avatarRef = DbConfig.getStorageReference().child("avatars/" + match.getId() + ".png");

        avatarRef.putBytes(baos.toByteArray()).
                addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        match.setAvatar(String.valueOf(System.currentTimeMillis()));
                        match.update();
                        Toast.makeText(getApplicationContext(), getString(R.string.config_match_avatar_uploaded), Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.config_match_avatar_upload_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Encodes the picked profile image as JPEG at quality 90 without resizing and uploads it to
     * profile/<matchId>.jpg, the path onDataChange loads from.
     */
    private void uploadProfile() {
        Toast.makeText(this, getString(R.string.config_match_profile_upload), Toast.LENGTH_SHORT).show();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pickedImgProfile.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        StorageReference profileRef = DbConfig.getStorageReference().child("profile/" + match.getId() + ".jpg");

        profileRef.putBytes(baos.toByteArray()).
                addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        match.setProfile(String.valueOf(System.currentTimeMillis()));
                        match.update();
                        Toast.makeText(ConfigMatch.this, getString(R.string.config_match_profile_uploaded), Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(ConfigMatch.this, getString(R.string.config_match_profile_upload_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles the snapshot. If the match is missing, or the read fails (its error is shown), the
     * screen closes. If it has finalizadaEm set, it redirects to ViewMatch. Otherwise the form is
     * filled from the stored values.
     */
    private ValueEventListener getMatch() {
        // The listener reads the match once per attach and drives the whole form state; a failed
        // read shows the database error text as a toast.
        return new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null) {
                    // The snapshot object does not carry its key, so the key is copied into the id
                    // that later uploads, storage paths and intents depend on.
                    match = dataSnapshot.getValue(Partida.class);
                    match.setId(dataSnapshot.getKey());

                    if(match.getFinalizadaEm() == null) {
                        txvTbrTitle.setText(match.getNome());
                        edtMatchName.setText(match.getNome());
                        edtTeamAName.setText(match.getNomeEquipeA());
                        edtTeamBName.setText(match.getNomeEquipeB());
                        spiTeamAColors.setSelection(TeamColor.getSpinIndexByColor(match.getCorEquipeA()));
                        spiTeamBColors.setSelection(TeamColor.getSpinIndexByColor(match.getCorEquipeB()));
                        spiLines.setSelection(TeamColor.getSpinIndexByColor(match.getLinhas()));
                        spiFloors.setSelection(match.getFloorSpinIndex());

                        // Splitting on runs of "-" or ":" gives day, month, year, hour, minute and
                        // seconds, in that order. For example "7-3-Y-14:05:00" yields date[1] =
                        // "3", which selects months[2].
                        String[] date = match.getOcorridaEm().split("[-:]+");

                        txvMatchDate.setText(date[0] + " " + getString(R.string.of) + " "
                                + getResources().getStringArray(R.array.months)[new Integer(date[1]) -1] + ", " + date[2]);

                        // The hour stays in 24-hour form and only the suffix follows it, so 14
                        // shows as "14:05 PM" and 9 shows as "9:05 AM". getTimeFromText later
                        // keeps only the part before the space.
                        txvMatchTime.setText(date[3] + ":" + date[4] + " "
                                + (new Integer(date[3]) >= 12 ? "PM" : "AM"));

                        if(!avatarLoaded) {
                            if(match.getAvatar() != null) {
                                // By default the avatar file is named after the match id. When the
                                // stored avatar value contains "MSI", that value itself is used as
                                // the file name under avatars.
                                String  name = match.getId() + ".png";

                                if(match.getAvatar().contains("MSI")) {
                                    name = match.getAvatar();
                                }

                                // The avatar value is the cache signature, so a new value written
                                // after an upload makes Glide fetch again. On error the standard
                                // match drawable is shown.
                                Glide
                                        .with(getApplicationContext())
                                        .using(new FirebaseImageLoader())
                                        .load(DbConfig.getStorageReference().child("avatars").child(name))
                                        .skipMemoryCache(false)
                                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                        .signature(new StringSignature(match.getAvatar()))
                                        .error(R.drawable.ic_standard_match)
                                        .into(imgTbrAvatar);

                                // The flag is set as soon as the load is requested, not when it
                                // completes, so later reads do not start it again.
                                avatarLoaded = true;

                            } else {
                                imgTbrAvatar.setBackgroundResource(R.drawable.ic_standard_match);
                            }
                        }

                        // Unlike the avatar, profileLoaded is set only when the image has actually
                        // arrived, in onResourceReady. A failed load therefore leaves it false,
                        // and the next read tries again.
                        if(!profileLoaded && match.getProfile() != null) {
                            Glide
                                    .with(getApplicationContext())
                                    .using(new FirebaseImageLoader())
                                    .load(DbConfig.getStorageReference().child("profile").child(match.getId() + ".jpg"))
                                    .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            // Returning false in both callbacks lets Glide handle
                                            // the error or place the image into imgTbrProfile as
                                            // usual.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            profileLoaded = true;
                                            appBarLayout.setExpanded(true,true);
                                            return false;
                                        }
                                    })
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .signature(new StringSignature(match.getProfile()))
                                    .into(imgTbrProfile);
                        }

                        // An empty or missing rotation type falls back to position 0, the manual
                        // caster option.
                        if(!TextUtils.isEmpty(match.getTipoRodizio())) {
                            spiCaster.setSelection(Integer.parseInt(match.getTipoRodizio()));
                        } else {
                            spiCaster.setSelection(0);
                        }
                    } else {
                        // A match with an end time is no longer edited here. The listener is
                        // detached and the screen is replaced by ViewMatch with the same extras.
                        onStop();

                        Intent intent = new Intent(ConfigMatch.this, ViewMatch.class);
                        intent.putExtra("matchId", match.getId());
                        intent.putExtra("participationType", participationType);
                        startActivity(intent);

                        Toast.makeText(getApplicationContext(), getString(R.string.perform_mat_finished), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

    /**
     * The picker dialog writes its choice straight into txvMatchDate; nothing is stored in match
     * until editMatch runs.
     */
    private View.OnClickListener openDatePicker() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date currently stored in the match, not at the text on
                // screen, so it opens only once the match is read. The same applies to the time
                // picker below.
                if(match.getOcorridaEm() == null) return;
                DialogFragment datePickerDialog = new DatePickerFragment(match.getOcorridaEm());
                datePickerDialog.show(getFragmentManager(), "alertDialog");
            }
        };
    }

    private View.OnClickListener openTimePicker() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(match.getOcorridaEm() == null) return;
                DialogFragment timePickerDialog = new TimePickerFragment(match.getOcorridaEm());
                timePickerDialog.show(getFragmentManager(), "alertDialog");
            }
        };
    }

    /**
     * Each listener captures its own request code, which ties the chooser result to the avatar or
     * profile slot in onActivityResult.
     */
    private View.OnClickListener pickImageListener(final int requestCode, final String title) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooserIntent = ImagePicker.getPickImageIntent(ConfigMatch.this, title);
                startActivityForResult(chooserIntent, requestCode);
            }
        };
    }

    /**
     * Parses the display text "day, the 'of' string, month name with comma, year" split on
     * whitespace. Token 0 is the day, token 2 the month and token 3 the year. The month name is
     * replaced by its 1-based position in the months array, so the third name becomes "3". If no
     * name matches, the token is kept as is, comma included.
     */
    private String getDateFromText() {
        String[] date = txvMatchDate.getText().toString().split("\\s+");

        String[] months = getResources().getStringArray(R.array.months);

        int i = 0;
        for(String month: months) {
            if(month.equals(date[2].replace(",", ""))) {
                date[2] = String.valueOf(i + 1);
            }

            i++;
        }

        return date[0] + "-" + date[2] + "-" + date[3];
    }

    /**
     * Keeps the part before the first space. For example "9:05 AM" gives "9:05", which editMatch
     * completes with ":00".
     */
    private String getTimeFromText() {
        String[] date = txvMatchTime.getText().toString().split("\\s+");
        return date[0];
    }

    /**
     * Checks the fields in order and stops at the first failure, marking only that field. The
     * match name must be 3 to 25 characters and each team name 3 to 20. The length counts every
     * character, spaces included.
     */
    private boolean validateData() {
        if(edtMatchName.getText().length() > 25) {
            edtMatchName.setError(getString(R.string.config_match_error_name_max));
            return false;
        }

        if(edtMatchName.getText().length() < 3) {
            edtMatchName.setError(getString(R.string.config_match_error_name_min));
            return false;
        }

        if(edtTeamAName.getText().length() > 20) {
            edtTeamAName.setError(getString(R.string.config_match_error_team_max));
            return false;
        }

        if(edtTeamAName.getText().length() < 3) {
            edtTeamAName.setError(getString(R.string.config_match_error_team_min));
            return false;
        }

        if(edtTeamBName.getText().length() > 20) {
            edtTeamBName.setError(getString(R.string.config_match_error_team_max));
            return false;
        }

        if(edtTeamBName.getText().length() < 3) {
            edtTeamBName.setError(getString(R.string.config_match_error_team_min));
            return false;
        }

        return true;
    }

    /**
     * Time dialog seeded from the stored match time. Its result goes only to the activity's time
     * TextView.
     */
    @SuppressLint("ValidFragment")
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        private int hour = 0;
        private int minute = 0;

        /**
         * The no-argument constructor is the one the system uses when it recreates the fragment;
         * it leaves the dialog at 0:00.
         */
        public TimePickerFragment() {
        }

        @SuppressLint("ValidFragment")
        public TimePickerFragment(String date) {
            // Index 3 and 4 of the split are the hour and minute in the
            // day-month-year-hour:minute:seconds format written by editMatch.
            String[] dateSplited = date.split("[-:]+");
            hour = new Integer(dateSplited[3]);
            minute = new Integer(dateSplited[4]);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Whether the dialog uses a 24-hour clock follows the device setting, while the
            // displayed text always uses the 24-hour number with an AM or PM suffix.
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.alertDialog,
                    this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));

            dialog.setTitle("");
            return dialog;
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            TextView txvHour = (TextView) getActivity().findViewById(R.id.txv_config_match_time);
            // Pads the minute to two digits, but not the hour. For example, 9 hours and 5 minutes
            // shows as "9:05 AM" and 14 hours and 30 minutes as "14:30 PM".
            txvHour.setText(hourOfDay + ":" + (minute < 10 ? "0" + String.valueOf(minute) : minute) + (hourOfDay >= 12 ? " PM" : " AM"));
        }
    }

    /**
     * Date dialog seeded from the stored match date. Its result goes only to the activity's date
     * TextView.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private int year = 0;
        private int month = 0;
        private int day = 0;

        public DatePickerFragment() {
        }

        public DatePickerFragment(String date) {
            String[] dateSplited = date.split("[-:]+");
            day = new Integer(dateSplited[0]);
            // The stored month is 1-based, while DatePickerDialog uses 0-based months, so "3"
            // opens the dialog on index 2.
            month = (new Integer(dateSplited[1]) -1);
            year = new Integer(dateSplited[2]);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.alertDialog,
                    this, year, month, day);

            dialog.setTitle("");
            return dialog;
        }

        /**
         * The month passed back is 0-based and indexes the months array directly. The text uses
         * the same layout that getDateFromText parses.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView txvMonth = (TextView) getActivity().findViewById(R.id.txv_config_match_date);
            txvMonth.setText(day + " " + getString(R.string.of) + " "
                    + getResources().getStringArray(R.array.months)[month] + ", " + year);
        }
    }

    /**
     * Recolors the adapter items by position: item 0 dark blue and item 1 dark orange. Items after
     * index 1 keep their color.
     */
    private void setSpinnerColors(Spinner spinner) {
        ArrayAdapter array = (ArrayAdapter) spinner.getAdapter();

        for(int i = 0; i < array.getCount(); i++) {
            TextView textView = (TextView) array.getItem(i);

            if(i == 0) {
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            } else if(i == 1) {
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkOrange));
            }
        }
    }

    /**
     * Leaves without saving: it detaches the listener, opens PerformMatch with the same extras and
     * finishes. Any picked but unsaved images and form edits are dropped.
     */
    private void backPreviouslyActivity() {
        onStop();

        Intent intent = new Intent(ConfigMatch.this, PerformMatch.class);
        intent.putExtra("matchId", match.getId());
        intent.putExtra("participationType", participationType);
        startActivity(intent);

        finish();
    }
}
