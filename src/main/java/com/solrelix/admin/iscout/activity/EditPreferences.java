/*
 * Lets the user review and change their stored email and default match settings: match name, team
 * names and colours, court lines and floor, an optional fixed start time, and whether avatars or
 * numbers are shown. onCreate binds the views, loads the stored match map from Preferencias and
 * fills the form through getPreferences. Nothing is written until the user leaves by back or the
 * toolbar up button. backPreviouslyActivity then saves the email first, then validates and saves
 * the match settings, and closes the screen only if both succeed. The time picker dialog writes
 * its result straight into the on-screen time text, which editPreferences later reads back.
 */
package com.solrelix.admin.iscout.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Usuario;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class EditPreferences extends AppCompatActivity {

    private EditText edtUserMail;
    private EditText edtMatchName;
    private EditText edtTeamAName, edtTeamBName;

    private TextView txvMatchTime;
    private ImageView imgPickTime;
    private Switch swtFixedOur;
    private Switch swtViewAvatars, swtViewNumbers;

    private Spinner spiTeamAColor, spiTeamBColor;
    private Spinner spiMatchLines, spiMatchFloor;

    private Preferencias prefs;
    /**
     * Stored match settings keyed by the strings the Preferencias key getters return. They are
     * read once in onCreate, and the period time and count are passed back unchanged when saving.
     */
    private HashMap<String,String> standardMatch;
    /**
     * Used only to convert between stored floor values and floor spinner positions.
     */
    private Partida match;
    private Toolbar toolbar;

    /**
     * Given the stored phone in onCreate, before editEmail sets and updates its email.
     */
    private Usuario user;

    /**
     * Runs at the end of onCreate, after the spinners have adapters and the switch listeners are
     * attached, so loading values here also fires those listeners.
     */
    private void getPreferences(){
        //Request user email
        if(prefs.getUserEmail() != null) {
            edtUserMail.setText(prefs.getUserEmail());
        }
        //Request match floor
        match.setPiso(standardMatch.get(prefs.getMatchCourtKey()));
        //Get match data
        edtMatchName.setText(standardMatch.get(prefs.getMatchNameKey()));

        edtTeamAName.setText(standardMatch.get(prefs.getTeamAKey()));
        edtTeamBName.setText(standardMatch.get(prefs.getTeamBKey()));

        spiTeamAColor.setSelection(TeamColor.getSpinIndexByColor(standardMatch.get(prefs.getTeamAColor())));
        spiTeamBColor.setSelection(TeamColor.getSpinIndexByColor(standardMatch.get(prefs.getTeamBColor())));

        spiMatchLines.setSelection(TeamColor.getSpinIndexByColor(standardMatch.get(prefs.getMatchLinesKey())));
        spiMatchFloor.setSelection(match.getFloorSpinIndex());

        // A null stored time means no fixed time. Checking the switch fires its listener, which
        // makes the time text and icon clickable.
        if(standardMatch.get(prefs.getMatchOurKey()) != null){
            // The time is split on dashes or colons and the hour is kept in 24-hour form with only
            // a suffix added, so "14:30" shows as "14:30 PM" and "09:05" as "09:05 AM".
            String[] split = standardMatch.get(prefs.getMatchOurKey()).split("[-:]+");
            txvMatchTime.setText(split[0]+":"+split[1]+" "+(new Integer(split[0]) >= 12 ? "PM" : "AM"));
            swtFixedOur.setChecked(true);
        }else{
            swtFixedOur.setChecked(false);
        }

        // "1" selects avatars and any other value selects numbers, so the two switches always end
        // up opposite.
        if(standardMatch.get(prefs.getMatchViewAvatarKey()).equals("1")){
            swtViewAvatars.setChecked(true);
            swtViewNumbers.setChecked(false);
        }else{
            swtViewAvatars.setChecked(false);
            swtViewNumbers.setChecked(true);
        }

    }

    /**
     * Returns false and saves nothing when validation fails. Otherwise it saves every form value
     * together with the unchanged period time and count.
     */
    private boolean editPreferences(){
        boolean isEdit = false;

        if(validatePreferencesData()){

            String matchTime = null;
            // With a fixed time, text such as "14:30 PM" splits on whitespace to "14:30".
            // Otherwise null is stored, which getPreferences reads back as no fixed time.
            if(swtFixedOur.isChecked()){
                matchTime = txvMatchTime.getText().toString().split("\\s+")[0];
            }

            prefs.salvarPartida(
                    edtTeamAName.getText().toString() ,
                    TeamColor.getColorBySpinIndex(spiTeamAColor.getSelectedItemPosition()),
                    edtTeamBName.getText().toString(),
                    TeamColor.getColorBySpinIndex(spiTeamBColor.getSelectedItemPosition()),
                    edtMatchName.getText().toString(),
                    match.getFloorBySpinIndex(spiMatchFloor.getSelectedItemPosition()),
                    TeamColor.getColorBySpinIndex(spiMatchLines.getSelectedItemPosition()),
                    standardMatch.get(prefs.getPeriodTimeKey()),
                    new Integer(standardMatch.get(prefs.getPeriodCountKey())),
                    matchTime,
                    swtViewAvatars.isChecked() ? "1" : "0"
            );

            isEdit = true;
        }

        return isEdit;
    }

    /**
     * Returns false only for a non-empty address that fails the email pattern; in that case the
     * field shows an error and nothing is stored. An empty field clears the email in both the
     * preferences and the user record.
     */
    private boolean editEmail(){
        boolean isEdit = true;
        String email = edtUserMail.getText().toString();

        if(!email.isEmpty()) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                prefs.editEmail(email);
                user.setEmail(email);
                user.updateEmail();
            }else{
                edtUserMail.setError(getString(R.string.edit_prefs_email_error));
                isEdit = false;
            }
        }else{
            prefs.editEmail(null);
            user.setEmail(null);
            user.updateEmail();
        }


        return isEdit;
    }

    /**
     * Order matters: the views and prefs must exist before the adapters and listeners are
     * attached, and getPreferences runs last so the listeners react to the loaded values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_preferences);

        toolbar = findViewById(R.id.tbr_edit_preferences);

        edtUserMail = findViewById(R.id.edt_prefs_user_mail);
        edtMatchName = findViewById(R.id.edt_prefs_match_name);
        edtTeamAName = findViewById(R.id.edit_prefs_match_teamA_name);
        edtTeamBName = findViewById(R.id.edit_prefs_match_teamB_name);

        txvMatchTime = findViewById(R.id.txv_edt_pref_match_time);
        imgPickTime = findViewById(R.id.img_edt_pref_pick_match_time);
        swtFixedOur = findViewById(R.id.swt_prefs_fix_time);
        swtViewAvatars = findViewById(R.id.swt_prefs_view_avatars);
        swtViewNumbers = findViewById(R.id.swt_prefs_view_numbers);

        spiTeamAColor = findViewById(R.id.spi_color_teamA);
        spiTeamBColor = findViewById(R.id.spi_color_teamB);
        spiMatchLines = findViewById(R.id.spi_edit_prefs_lines);
        spiMatchFloor = findViewById(R.id.spi_edit_prefs_floor);

        prefs = new Preferencias(getApplicationContext());
        standardMatch = prefs.getMatch();
        match = new Partida();
        user = new Usuario();
        user.setTelefone(prefs.getUserPhone());

        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setSubtitle(getString(R.string.edit_prefs_subtitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // One colour adapter is shared by both team colour spinners and the lines spinner, and
        // TeamColor maps its positions to and from colour values.
        ArrayAdapter<CharSequence> spinnerAdapter =
                ArrayAdapter.createFromResource(this,R.array.config_match_team_colors, R.layout.spi_text_item);
        spinnerAdapter.setDropDownViewResource(R.layout.spi_text_item);

        ArrayAdapter<CharSequence> floorAdapter =
                ArrayAdapter.createFromResource(this,R.array.config_match_floors, R.layout.spi_text_item);
        floorAdapter.setDropDownViewResource(R.layout.spi_text_item);

        spiTeamAColor.setAdapter(spinnerAdapter);
        spiTeamBColor.setAdapter(spinnerAdapter);

        spiMatchFloor.setAdapter(floorAdapter);
        spiMatchLines.setAdapter(spinnerAdapter);

        // The time text and picker icon are clickable only while the fixed-time switch is on, and
        // their colour changes with the switch.
        swtFixedOur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    imgPickTime.setOnClickListener(openTimePicker());
                    txvMatchTime.setOnClickListener(openTimePicker());
                    txvMatchTime.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.textDark));
                    imgPickTime.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(),R.color.textDark)));
                }else{
                    imgPickTime.setOnClickListener(null);
                    txvMatchTime.setOnClickListener(null);
                    txvMatchTime.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
                    imgPickTime.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(),R.color.black)));

                }
            }
        });

        // Keeps the two view switches opposite. Checking avatars unchecks numbers, whose listener
        // then sets avatars to true; since avatars is already true, no further change event fires
        // and the loop ends.
        swtViewAvatars.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    swtViewNumbers.setChecked(false);
                }else{
                    swtViewNumbers.setChecked(true);
                }
            }
        });

        swtViewNumbers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    swtViewAvatars.setChecked(false);
                }else{
                    swtViewAvatars.setChecked(true);
                }
            }
        });


        getPreferences();

    }

    /**
     * Back and the toolbar item both go through saving. If saving fails, the screen stays open
     * with the field error showing.
     */
    @Override
    public void onBackPressed() {
        backPreviouslyActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled this way, and true marks the selection as consumed.
        backPreviouslyActivity();
        return true;
    }

    /**
     * Each call returns a new listener. On each click it opens the picker preset to the current
     * time, passed as a "dd-MM-yyyy-HH:mm:ss" string.
     */
    private View.OnClickListener openTimePicker(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment time = new TimePickerFragment(new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Calendar.getInstance().getTime()));
                time.show(getFragmentManager(), "AppTheme");
            }
        };
    }


    /**
     * The hour and minute default to 0 when the no-argument constructor is used.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

        private int hour=0;
        private int minute=0;

        public TimePickerFragment(){}

        @SuppressLint("ValidFragment")
        public TimePickerFragment(String date){
            // Splitting on dashes and colons yields six parts, day, month, year, hour, minute and
            // second, so indexes 3 and 4 are the hour and minute.
            String[] split = date.split("[-:]+");
            hour = new Integer(split[3]);
            minute = new Integer(split[4]);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Whether the picker shows 24-hour or AM/PM input follows the device setting.
            TimePickerDialog timePicker = new TimePickerDialog(getActivity(), R.style.alertDialog,this, hour, minute, DateFormat.is24HourFormat(getActivity()));
            timePicker.setTitle("");
            return timePicker;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int h, int m) {
            // Writes into the activity's time text rather than returning a value. The minute is
            // zero-padded but the hour is not, so h=9 and m=5 give "9:05 AM", and h=14 and m=30
            // give "14:30 PM". That matches the whitespace split in editPreferences.
            TextView setHour = getActivity().findViewById(R.id.txv_edt_pref_match_time);
            setHour.setText(h + ":" + (m < 10 ? "0"+String.valueOf(m) : m) + (h >= 12 ? " PM" : " AM"));
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error. The
     * match name must be 3 to 25 characters and each team name 3 to 20.
     */
    private boolean validatePreferencesData() {
        boolean isValid;
        //Valida o nome da partida --------------------------------------------
        if (edtMatchName.getText().length() > 25) { //maior que 25
            edtMatchName.setError(getString(R.string.config_match_error_name_max));
            isValid = false;
        } else if ((edtMatchName.getText().length() < 3)) { //Menor que 3
            edtMatchName.setError(getString(R.string.config_match_error_name_min));
            isValid = false;
        }
        //Valida o nome da equipe ---------------------------------------------
        else if(edtTeamAName.getText().length() > 20){ //maior que 20
            edtTeamAName.setError(getString(R.string.config_match_error_team_max));
            isValid = false;
        }else if((edtTeamAName.getText().length() < 3)){ //menor que 3
            edtTeamAName.setError(getString(R.string.config_match_error_team_min));
            isValid = false;
        }else if(edtTeamBName.getText().length() > 20){ //maior que 20
            edtTeamBName.setError(getString(R.string.config_match_error_team_max));
            isValid = false;
        }else if((edtTeamBName.getText().length() < 3)){ //menor que 3
            edtTeamBName.setError(getString(R.string.config_match_error_team_min));
            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void backPreviouslyActivity(){
        // Because of the short-circuit, match settings are neither validated nor saved when the
        // email is invalid, while a valid email is already stored even if the match settings then
        // fail.
        if(editEmail() && editPreferences()) {
            finish();
        }
    }

}
