/*
 * Lets the signed-in user send a typed opinion of a chosen type, together with a star rating of
 * the app. onCreate binds the views and builds a placeholder Usuario keyed by the phone held in
 * Preferencias. It then starts a single read of that user's stored record, whose satisfaction
 * value pre-fills the rating bar. The rating bar's listener turns the current value into one of
 * five captions. The send button checks the text and rating, saves an Opiniao under the same
 * phone, writes the new satisfaction on the shared user object and closes the screen.
 */
package com.solrelix.admin.iscout.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Opiniao;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class SendFeedback extends AppCompatActivity {

    //Firebase
    private Usuario user;
    /**
     * Location of the current user's record, looked up by the phone saved in Preferencias and read
     * once at the end of onCreate.
     */
    private DatabaseReference userReference;

    // Controls
    private Toolbar toolbar;
    private TextView txvEvaluate;
    private RatingBar rtbEvaluate;
    private Spinner spiOpinion;
    private EditText edtOpnion;
    private FloatingActionButton btnSendFeedback;

    // Others
    private Preferencias prefs;

    //Listeners
    private ValueEventListener getUserEvaluate(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Replaces the placeholder user built in onCreate with the stored record; the
                // phone is copied from the snapshot key, the same value the record was looked up
                // by.
                user = dataSnapshot.getValue(Usuario.class);
                user.setTelefone(dataSnapshot.getKey());
                if(user.getSatisfacao()!=null){
                    // Satisfaction is kept as text, e.g. "3.5" from an earlier send, and parsed
                    // back to a float; setting it also notifies the rating listener, so the
                    // caption shows for the stored value.
                    rtbEvaluate.setRating(new Float(user.getSatisfacao()));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    //Listeners
    private View.OnClickListener sendFeedback(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is checked first: empty text marks the field with an error and the rating
                // is not looked at; only non-empty text with a rating above zero is saved.
                if (edtOpnion.getText().length()>0) {
                    if(rtbEvaluate.getRating()>0){
                        //Salvar opinião e avaliação
                        Opiniao opiniao = new Opiniao();
                        // With an ArrayAdapter the selected item id is the selected position, so
                        // the saved type is the index into the send_feedback_opinions array.
                        opiniao.setTipo((int) spiOpinion.getSelectedItemId());
                        opiniao.setTexto(edtOpnion.getText().toString());
                        opiniao.insertByUser(prefs.getUserPhone());

                        // Stored as the float's string form, e.g. a rating of 4 gives "4.0", which
                        // getUserEvaluate parses back on the next visit.
                        user.setSatisfacao(String.valueOf(rtbEvaluate.getRating()));
                        user.updateSatisfacao();

                        finish();
                        // The toast uses the application context, so it still shows after finish()
                        // has closed this screen.
                        Toast.makeText(getApplicationContext(), getString(R.string.send_feedback_send_opinion_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.send_feedback_send_opinion_error_rating), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    edtOpnion.setError(getString(R.string.send_feedback_send_opinion_error));
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        toolbar = (Toolbar) findViewById(R.id.tbr_send_feedback);
        txvEvaluate = (TextView) findViewById(R.id.txv_feedback_evaluation);
        // The caption stays hidden until the rating changes, either by the user or by the stored
        // value being applied.
        txvEvaluate.setVisibility(TextView.INVISIBLE);
        rtbEvaluate = (RatingBar) findViewById(R.id.rtb_evaluate);
        spiOpinion = (Spinner) findViewById(R.id.spi_feedback_opinions);
        edtOpnion = (EditText) findViewById(R.id.edt_feedback_opinion);
        btnSendFeedback = (FloatingActionButton) findViewById(R.id.btn_send_feedback);

        // Others
        prefs = new Preferencias(getApplicationContext());
        userReference = new Usuario().getById(prefs.getUserPhone());
        // The rating is saved under the user's phone even when it is sent before the user is read.
        user = new Usuario();
        user.setTelefone(prefs.getUserPhone());

        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setSubtitle(getString(R.string.send_feedback_subtitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Definindo layout do spinner
        ArrayAdapter<CharSequence> adpFeedbackType = ArrayAdapter.createFromResource(this, R.array.send_feedback_opinions, R.layout.spi_text_item);
        adpFeedbackType.setDropDownViewResource(R.layout.spi_text_item);
        spiOpinion.setAdapter(adpFeedbackType);
        spiOpinion.setSelection(2);

        // Picks a caption by upper bound: e.g. 2.5 is past 2, so it gets the third caption, and
        // any value up to 1, including 0, gets the first.
        rtbEvaluate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float value, boolean b) {
                txvEvaluate.setVisibility(TextView.VISIBLE);
                if(value<=1){
                    txvEvaluate.setText(getString(R.string.send_feedback_evaluate_1));
                }
                else if(value<=2){
                    txvEvaluate.setText(getString(R.string.send_feedback_evaluate_2));
                }
                else if(value<=3){
                    txvEvaluate.setText(getString(R.string.send_feedback_evaluate_3));
                }
                else if(value<=4){
                    txvEvaluate.setText(getString(R.string.send_feedback_evaluate_4));
                }
                else if(value<=5){
                    txvEvaluate.setText(getString(R.string.send_feedback_evaluate_5));
                }
            }
        });

        btnSendFeedback.setOnClickListener(sendFeedback());
        // Registered last, after every view the callback touches has been bound.
        userReference.addListenerForSingleValueEvent(getUserEvaluate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Any toolbar item, including the up arrow, closes the screen.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
