/*
 * Looks up a phone number, typed as country, area and number, as a Perfil record in Firebase
 * Realtime Database, then either shows the found record locked or opens the form for a new one
 * with an optional avatar. A listener on ".info/connected" is attached in onResume and removed in
 * onPause; it sets isOnline and swaps the create button for an error button. Boolean fields carry
 * state between the callbacks: profileChecked gates the create click, profileExists decides
 * whether a Perfil is written, and avatarUploaded with pickedImgBitMap decides whether an upload
 * to Firebase Storage starts. A lookup has to finish before create is accepted.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.ImagePicker;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Seguidor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;

public class CreateAthlete extends AppCompatActivity {

    /**
     * Request code that pickAvatarListener passes to startActivityForResult; onActivityResult
     * decodes an image only for this code and hands every other code to super.
     */
    private static final int PICK_IMAGE_ID = 2;

    private EditText edtName;
    private EditText edtHeigth;
    private EditText edtWeigth;

    private EditText edtFavNumber;
    private EditText edtCountry;
    private EditText edtArea;
    private EditText edtPhone;

    private ImageView imgAvatar;
    private ImageView imgCamera;
    private ImageView imgCheck;
    private ImageView imgChecked;
    private ImageView imgWarning;

    private ProgressBar pgbCheck;

    private FloatingActionButton btnCreate;
    private FloatingActionButton btnCreateError;

    private Toolbar tbrMain;

    private Spinner spnPosition;

    /**
     * Set from the chooser result in onActivityResult, then replaced by its 96x96 scaled copy
     * inside uploadAvatar.
     */
    private Bitmap pickedImgBitMap;

    /**
     * Becomes true as soon as any pick result arrives and is reset only by enableEditProfileData;
     * it marks a picked image and does not track whether an upload finished.
     */
    private Boolean avatarUploaded = false;
    /**
     * True after a lookup finds a stored record; createAthlete then skips writing the Perfil
     * entirely.
     */
    private Boolean profileExists = false;
    /**
     * Mirrors the last connection callback and is false until the first one arrives, so a create
     * tap before that shows the connection error.
     */
    private Boolean isOnline = false;

    /**
     * Set true by every lookup that returns data, whether or not a record was found; set back to
     * false by a too-short phone in checkProfileExistis or validateData.
     */
    private Boolean profileChecked = false;

    /**
     * Held in fields so that onPause removes exactly the listener instance that onResume added.
     */
    private DatabaseReference connectedRef;
    private DatabaseReference profileReference;
    private Preferencias prefs;
    private ValueEventListener connectionListener;

    /**
     * Click handler that enableCreateAthlete installs on btnCreate. When online and checked, it
     * builds the phone key, validates, locks the form, writes the Atleta and possibly a Seguidor,
     * and writes a new Perfil only when the lookup found none; the activity then finishes.
     */
    private View.OnClickListener createAthlete() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline){

                    if (profileChecked) {
                        String athName = edtName.getText().toString();
                        String athWeigth = edtWeigth.getText().toString();
                        String athHeigth = edtHeigth.getText().toString();
                        // Fields are joined in country, area, phone order, the same order
                        // checkProfileExistis uses.
                        String athPhone = edtCountry.getText().toString()
                                + edtArea.getText().toString()
                                + edtPhone.getText().toString();
                        String athFavNumber = edtFavNumber.getText().toString();

                        // Strips every non-digit and prefixes "+", so country "55", area "(11)"
                        // and phone "9876-5432" become "+551198765432". The same rule is used in
                        // checkProfileExistis, so both paths build the same key.
                        athPhone = "+"+athPhone.replaceAll("[^0-9]", "");

                        // The spinner index is stored as the position; getProfile later restores
                        // it with setSelection.
                        Integer athPosition = spnPosition.getSelectedItemPosition();

                        // The length check sees the "+" key, so "+12345678", nine characters
                        // holding eight digits, passes.
                        if (!validateData(athName, athPhone, athFavNumber)) {
                            return;
                        }

                        // Passing true also disables the name field, so the whole form is locked
                        // while writes run; the create button is hidden below to stop a second
                        // tap.
                        disableEditProfileData(true);
                        imgChecked.setVisibility(View.GONE);
                        imgCheck.setVisibility(View.GONE);
                        imgWarning.setVisibility(View.GONE);
                        pgbCheck.setVisibility(View.VISIBLE);
                        imgAvatar.setOnClickListener(null);
                        imgCamera.setVisibility(View.GONE);
                        btnCreate.setVisibility(View.GONE);

                        Atleta novoAtleta = new Atleta();
                        novoAtleta.setNome(athName);
                        novoAtleta.setTelefone(athPhone);
                        // The Atleta write happens whether or not a record already existed, using
                        // the user phone kept in Preferencias.
                        novoAtleta.insertToUser(prefs.getUserPhone());

                        // A Seguidor is added only when the normalized key differs from the stored
                        // user phone, with setNotConquista true and the current time from
                        // SeasonHelper.
                        if (!novoAtleta.getTelefone().equals(prefs.getUserPhone())){
                            Seguidor seguidor = new Seguidor();
                            seguidor.setTelefone(novoAtleta.getTelefone());
                            seguidor.setNotConquista(true);
                            seguidor.setCadastradoEm(SeasonHelper.getNowDateTime());
                            seguidor.insertUserAsFollower(prefs.getUserPhone());
                        }
                        /**
                         * Atributos do Perfil
                         */
                        if (!profileExists) {
                            novoAtleta.getPerfil().setTelefone(novoAtleta.getTelefone());
                            // Empty weight or height are stored as null rather than as an empty
                            // string.
                            novoAtleta.getPerfil().setPeso((athWeigth.isEmpty())
                                    ? null
                                    : athWeigth);
                            novoAtleta.getPerfil().setAltura((athHeigth.isEmpty())
                                    ? null
                                    : athHeigth);
                            novoAtleta.getPerfil().setPosicao(athPosition);
                            novoAtleta.getPerfil().setNome(athName);
                            novoAtleta.getPerfil().setNumeroPreferido(athFavNumber);
                            // Every new Perfil gets the fixed value "1" here.
                            novoAtleta.getPerfil().setIsUltimaPartidaProfile("1");
                            // The image file itself is named after the phone key, not after this
                            // value; in the shown code the avatar field is only tested for null,
                            // in getProfile.
                            novoAtleta.getPerfil().setAvatar(""+System.currentTimeMillis());

                            // The null check covers a pick result for which ImagePicker produced
                            // no bitmap, since avatarUploaded is set regardless.
                            if (avatarUploaded && pickedImgBitMap != null) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.create_ath_avatar_upload),
                                        Toast.LENGTH_LONG).show();
                                // The phone key becomes the file name, matching the
                                // avatars/<key>.png path that getProfile loads.
                                UploadTask uploadTask = uploadAvatar(athPhone);
                                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        Toast.makeText(getApplicationContext(),
                                                getString(R.string.create_ath_created),
                                                Toast.LENGTH_SHORT).show();
                                        // On success the activity finishes only after the upload
                                        // completes.
                                        backPreviouslyActivity();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(getApplicationContext(),
                                                getString(R.string.create_ath_avatar_upload_error),
                                                Toast.LENGTH_SHORT).show();
                                        // The athlete is kept without the avatar that is not stored.
                                        novoAtleta.getPerfil().setAvatar(null);
                                        novoAtleta.getPerfil().insert();
                                        backPreviouslyActivity();
                                    }
                                });
                            } else {
                                // No image picked, so the avatar is cleared before the insert
                                // below and the activity finishes at once.
                                novoAtleta.getPerfil().setAvatar(null);
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.create_ath_created),
                                        Toast.LENGTH_SHORT).show();
                                backPreviouslyActivity();
                            }
                            // insert runs after the upload listeners are attached, so the profile
                            // write does not wait for the upload; a failed upload writes it again
                            // without the avatar. The activity may finish before either one
                            // completes.
                            novoAtleta.getPerfil().insert();
                        } else {
                            // An existing record is left untouched; only the Atleta and Seguidor
                            // writes above take effect.
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.create_ath_created),
                                    Toast.LENGTH_SHORT).show();
                            backPreviouslyActivity();
                        }
                    } else {
                        // Reached when no lookup has returned data yet, or the last phone check
                        // failed.
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.create_ath_not_checked),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // While offline the error button replaces the create button, and tapping it
                    // repeats this message.
                    disableCreateAthlete(getString(R.string.create_ath_connection_error));
                }
            }
        };
    }

    /**
     * Single-read listener for the phone lookup. On data it marks the check done; a found record
     * fills the form with only the name editable and loads the avatar from Storage, while a
     * missing record clears and unlocks the form. On cancel profileChecked keeps its earlier
     * value.
     */
    private ValueEventListener getProfile() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when nothing is stored; profile is only dereferenced
                // inside the non-null branch below.
                Perfil profile = dataSnapshot.getValue(Perfil.class);
                profileChecked = true;
                if (dataSnapshot.getValue() != null) {
                    profileExists = true;

                    // The snapshot key is the phone key passed to getById, kept so the Storage
                    // path can be built from it.
                    profile.setTelefone(dataSnapshot.getKey());
                    edtName.setText(profile.getNome() != null ? profile.getNome() : "");
                    edtFavNumber.setText(profile.getNumeroPreferido() != null ? profile.getNumeroPreferido() : "");
                    edtWeigth.setText(profile.getPeso() != null ? profile.getPeso() : "");
                    edtHeigth.setText(profile.getAltura() != null ? profile.getAltura() : "");
                    // Restores the spinner index that createAthlete saved from
                    // getSelectedItemPosition.
                    spnPosition.setSelection(profile.getPosicao());

                    if(profile.getAvatar() != null){
                        // FirebaseImageLoader lets Glide load straight from a StorageReference; a
                        // failed load shows the standard athlete drawable.
                        Glide.with(CreateAthlete.this)
                                .using(new FirebaseImageLoader())
                                .load(DbConfig.getStorageReference()
                                        .child("avatars")
                                        .child(profile.getTelefone()+".png"))
                                .error(R.drawable.ic_standard_athlete)
                                .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                // The profile is checked without its image.
                                                pgbCheck.setVisibility(View.GONE);
                                                imgWarning.setVisibility(View.GONE);
                                                imgChecked.setVisibility(View.VISIBLE);
                                                disableEditProfileData(false);
                                                // Returning false lets Glide carry on and show the
                                                // error drawable in imgAvatar.
                                                return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(GlideDrawable glideDrawable, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                        pgbCheck.setVisibility(View.GONE);
                                        imgCheck.setVisibility(View.GONE);
                                        imgWarning.setVisibility(View.GONE);
                                        imgChecked.setVisibility(View.VISIBLE);
                                        disableEditProfileData(false);
                                        // Returning false lets Glide set the loaded image into
                                        // imgAvatar as usual.
                                        return false;
                                    }
                                })
                                .into(imgAvatar);
                    } else {
                        // False re-enables only the name field, which still goes into the Atleta;
                        // the stored Perfil fields stay locked.
                        disableEditProfileData(false);
                        pgbCheck.setVisibility(View.GONE);
                        imgCheck.setVisibility(View.GONE);
                        imgWarning.setVisibility(View.GONE);
                        imgChecked.setVisibility(View.VISIBLE);
                        imgAvatar.setImageResource(R.drawable.ic_standard_athlete);
                    }
                } else {
                    pgbCheck.setVisibility(View.GONE);
                    imgCheck.setVisibility(View.GONE);
                    imgWarning.setVisibility(View.GONE);
                    imgChecked.setVisibility(View.VISIBLE);

                    profileExists = false;
                    // Clears whatever was typed, unlocks every field and attaches the avatar
                    // picker.
                    enableEditProfileData();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The lookup can be tried again.
                pgbCheck.setVisibility(View.GONE);
                // The phone fields are unlocked only here; after a successful lookup they stay
                // disabled, so the number cannot change on this screen.
                imgCheck.setVisibility(View.VISIBLE);
                edtArea.setEnabled(true);
                edtCountry.setEnabled(true);
                edtPhone.setEnabled(true);
                Toast.makeText(CreateAthlete.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_athlete);

        /**
         * Pesquisa pelos componentes da view
         */

        edtName = (EditText) findViewById(R.id.edt_new_athlete_name);
        edtHeigth = (EditText) findViewById(R.id.edt_new_athlete_height);
        edtWeigth = (EditText) findViewById(R.id.edt_new_athlete_weight);

        edtArea = (EditText) findViewById(R.id.edt_new_athlete_area);
        edtFavNumber = (EditText) findViewById(R.id.edt_new_athlete_fav_number);
        edtCountry = (EditText) findViewById(R.id.edt_new_athlete_country);
        edtPhone = (EditText) findViewById(R.id.edt_new_athlete_phone);

        btnCreate  = (FloatingActionButton) findViewById(R.id.btn_create_athlete);
        // Hidden until the connection listener reports online and enableCreateAthlete shows it.
        btnCreate.setVisibility(View.GONE);

        btnCreateError = (FloatingActionButton) findViewById(R.id.btn_create_athlete_error);

        tbrMain = (Toolbar) findViewById(R.id.tbr_base);

        imgAvatar = (ImageView) findViewById(R.id.img_new_athlete_avatar);
        imgCamera = (ImageView) findViewById(R.id.img_new_athlete_camera);

        spnPosition = (Spinner) findViewById(R.id.spn_new_ath_positions);

        imgCheck = (ImageView) findViewById(R.id.img_create_ath_check);
        imgChecked = (ImageView) findViewById(R.id.img_create_ath_checked);
        imgWarning = (ImageView) findViewById(R.id.img_create_ath_warning);

        pgbCheck = (ProgressBar) findViewById(R.id.pgr_create_ath_check);

        prefs = new Preferencias(getApplicationContext());

        // ".info/connected" is the Realtime Database path that reports the client's connection
        // state as a boolean.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectionListener = getInternetConnectionListener();
        /**
         * Configuração da Toolbar
         */
        setSupportActionBar(tbrMain);
        tbrMain.setTitle(getString(R.string.app_name));
        tbrMain.setSubtitle(getString(R.string.create_ath_subtitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        /**
         * Preenchimento do Spinner
         */
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.create_ath_pos_array, R.layout.spi_text_item);
        adapter.setDropDownViewResource(R.layout.spi_text_item);
        spnPosition.setAdapter(adapter);

        edtPhone.requestFocus();

        /**
         * Formatador da altura como N.NN
         */
        SimpleMaskFormatter smfHeigth = new SimpleMaskFormatter("N.NN");
        // Digits typed into height are shaped by the mask, so typing 185 shows 1.85.
        MaskTextWatcher mtwHeigth = new MaskTextWatcher(edtHeigth, smfHeigth);
        edtHeigth.addTextChangedListener(mtwHeigth);

        // True locks every profile field, the name included, until a lookup decides what may be
        // edited.
        disableEditProfileData(true);

        imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkProfileExistis();
            }
        });

        // The search key on the phone keyboard starts the same lookup as the check icon; other
        // actions return false so default handling continues.
        edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    checkProfileExistis();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The warning icon is shown only while offline, so tapping it explains why.
        imgWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CreateAthlete.this,
                        getString(R.string.create_ath_connection_error), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached in onResume and detached in onPause, so connection callbacks
        // only reach this screen while it is in the foreground.
        connectedRef.addValueEventListener(connectionListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so no connection callback reaches the screen while it is paused.
        connectedRef.removeEventListener(connectionListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up and back both end in finish() with no result set.
        if (id == android.R.id.home) {
            backPreviouslyActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backPreviouslyActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel without data goes to super; a result for PICK_IMAGE_ID that carries data, even
        // a cancel, is handed to ImagePicker.
        if (data == null && resultCode == RESULT_CANCELED)
            super.onActivityResult(requestCode, resultCode, data);
        else if (requestCode == PICK_IMAGE_ID) {
            pickedImgBitMap = ImagePicker.getImageFromResult(this, resultCode, data, SeasonHelper.getNowDateTime());
            // Set even if decoding yielded no bitmap, which is why createAthlete also tests
            // pickedImgBitMap.
            avatarUploaded = true;
            imgAvatar.setImageBitmap(pickedImgBitMap);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the lookup for the typed number. The length test runs on the raw text before digits
     * are kept: "55", "11" and "12345" give nine characters and pass, while an eight-character
     * input only marks the field invalid.
     */
    private void checkProfileExistis() {

        String athPhone = edtCountry.getText().toString()
                + edtArea.getText().toString()
                + edtPhone.getText().toString();

        if (athPhone.length() >= 9) {
            // All profile fields and the three phone fields are locked while the read is pending;
            // getProfile decides what gets unlocked.
            disableEditProfileData(true);
            imgCheck.setVisibility(View.GONE);
            imgChecked.setVisibility(View.GONE);
            imgWarning.setVisibility(View.GONE);
            pgbCheck.setVisibility(View.VISIBLE);
            edtArea.setEnabled(false);
            edtCountry.setEnabled(false);
            edtPhone.setEnabled(false);


            // Same key rule as createAthlete, so the lookup and the later writes use one key.
            athPhone = "+"+athPhone.replaceAll("[^0-9]", "");
            profileReference = (new Perfil()).getById(athPhone);
            profileReference.addListenerForSingleValueEvent(getProfile());

        } else {
            // A short number leaves create blocked until a valid lookup runs.
            profileChecked = false;
            edtPhone.setError(getString(R.string.create_acc_phone_invalid));
        }
    }

    /**
     * Checks, in order, the key length including "+", a name of at least three characters, and a
     * non-empty favourite number; the first failure sets an error on that field and returns false.
     */
    private boolean validateData(String pName, String pPhone, String favNumber) {
        if (pPhone.length() < 9) {
            edtPhone.setError(getString(R.string.create_acc_phone_invalid));
            // Only a phone failure clears profileChecked, forcing a new lookup.
            profileChecked = false;
            return false;
        }

        if (pName.length() < 3) {
            edtName.setError(getString(R.string.create_ath_name_empty));
            return false;
        }

        if (favNumber == null || favNumber.equals("")) {
            edtFavNumber.setError(getString(R.string.create_ath_fav_number_empty));
            return false;
        }

        return true;
    }

    /**
     * Scales the picked image to 96x96, encodes it as PNG, where the quality value is ignored, and
     * starts putBytes to avatars/<fileName>.png; the caller attaches the result listeners.
     */
    private UploadTask uploadAvatar(String fileName) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        pickedImgBitMap = ImagePicker.getScaledResizedBitmap(pickedImgBitMap, 96, 96);
        pickedImgBitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        StorageReference storageRef = DbConfig.getStorageReference().child("avatars/" + fileName + ".png");
        byte[] byteArray = stream.toByteArray();
        return storageRef.putBytes(byteArray);
    }


    /**
     * Listener for ".info/connected": online shows the create button and restores the check icons,
     * offline swaps in the error button and the warning icon.
     */
    private ValueEventListener getInternetConnectionListener(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    isOnline = true;
                    enableCreateAthlete();
                    // Picks the icon that matches profileChecked, so after a reconnect a finished
                    // lookup still shows as checked.
                    if (profileChecked) {
                        imgChecked.setVisibility(View.VISIBLE);
                        imgCheck.setVisibility(View.GONE);
                        imgWarning.setVisibility(View.GONE);
                        pgbCheck.setVisibility(View.GONE);
                    } else {
                        imgChecked.setVisibility(View.GONE);
                        imgCheck.setVisibility(View.VISIBLE);
                        imgWarning.setVisibility(View.GONE);
                        pgbCheck.setVisibility(View.GONE);
                    }
                } else {
                    isOnline = false;
                    disableCreateAthlete(getString(R.string.create_ath_connection_error));
                    Toast.makeText(CreateAthlete.this,
                            getString(R.string.create_ath_connection_error),
                            Toast.LENGTH_LONG).show();
                    imgChecked.setVisibility(View.GONE);
                    imgCheck.setVisibility(View.GONE);
                    imgWarning.setVisibility(View.VISIBLE);
                    pgbCheck.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Finishes without setting a result.
     */
    private void backPreviouslyActivity() {
        finish();
    }

    /**
     * The message is final so the anonymous listener can capture it; each call replaces the error
     * button's click listener.
     */
    private void disableCreateAthlete(final String errorMessage) {
        btnCreateError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(CreateAthlete.this,
                        errorMessage, Toast.LENGTH_LONG).show();
            }
        });
        btnCreate.setVisibility(View.GONE);
        btnCreateError.setVisibility(View.VISIBLE);
    }

    private void enableCreateAthlete() {
        btnCreate.setVisibility(View.VISIBLE);
        btnCreateError.setVisibility(View.GONE);
        // A fresh click listener is attached on every online callback.
        btnCreate.setOnClickListener(createAthlete());
    }

    /**
     * True locks the name as well; false enables the name with the Done action and focuses it.
     * Both lock the other fields and remove avatar picking.
     */
    private void disableEditProfileData(boolean isFirstTime) {
        if (isFirstTime) {
            edtName.setEnabled(false);
        } else {
            edtName.setEnabled(true);
            edtName.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edtName.requestFocus();
        }
        edtFavNumber.setEnabled(false);
        edtWeigth.setEnabled(false);
        edtHeigth.setEnabled(false);
        spnPosition.setEnabled(false);
        imgAvatar.setOnClickListener(null);
        imgCamera.setVisibility(View.GONE);
    }

    /**
     * Resets the form to a blank new record; clearing avatarUploaded stops an earlier picked
     * bitmap from being uploaded.
     */
    private void enableEditProfileData() {
        profileExists = false;
        edtName.setText("");
        edtName.setEnabled(true);
        edtName.requestFocus();
        // Next moves keyboard focus onward, unlike Done used for an existing record.
        edtName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edtFavNumber.setText("");
        edtFavNumber.setEnabled(true);
        edtWeigth.setText("");
        edtWeigth.setEnabled(true);
        edtWeigth.setHint("");
        edtHeigth.setText("");
        edtHeigth.setHint("");
        edtHeigth.setEnabled(true);
        spnPosition.setSelection(0);
        spnPosition.setEnabled(true);
        avatarUploaded = false;
        imgAvatar.setImageResource(R.drawable.ic_standard_athlete);
        // Both the avatar and the camera icon open the same image chooser.
        imgAvatar.setOnClickListener(pickAvatarListener());

        imgCamera.setVisibility(View.VISIBLE);
        imgCamera.setOnClickListener(pickAvatarListener());

    }

    /**
     * Opens the chooser from ImagePicker; its result comes back through onActivityResult with
     * PICK_IMAGE_ID.
     */
    private View.OnClickListener pickAvatarListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooserIntent = ImagePicker.getPickImageIntent(CreateAthlete.this, getString(R.string.pick_image_intent_text));
                startActivityForResult(chooserIntent, PICK_IMAGE_ID);
            }
        };
    }
}
