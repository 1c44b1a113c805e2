/*
 * Shows the user's ScoutCoin balance and a list of credit movements, with a button that opens the
 * in-app purchase screen. onCreate reads the user record and the movement list once each, using
 * the stored phone number. One callback animates the balance and picks a coin icon. The other
 * fills the shared movimentations list, marks unseen entries as viewed, sorts the list newest
 * first and then hides the loading panel.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.Movimentation;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ManageCredits extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView txvMyCredits,txvCred;
    private DatabaseReference userRef;
    private DatabaseReference movimentationsRef;
    private Usuario user;
    /**
     * Shared with the Movimentation adapter. It is filled in place and then sorted, so the adapter
     * sees the change after notifyDataSetChanged.
     */
    private ArrayList<Movimentacao> movimentations;
    private Movimentation adapter;
    private ListView lsvMovimentations;
    private Preferencias prefs;
    private LinearLayout lntLoading;
    private ImageView imgUserCredits;
    private LinearLayoutCompat lntBuyScoutCoins;

    /**
     * One-time read of the user record. It animates the credit count up from 0 to the stored
     * value.
     */
    private ValueEventListener getCredits(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(Usuario.class);
                // getCreditos is text and is parsed on each use, so a non-numeric value throws
                // NumberFormatException.
                AppAnimation.startCountAnimation(0,new Integer(user.getCreditos()),txvMyCredits);
                // Colors and icon change only for a positive balance. A zero or negative balance
                // keeps the layout defaults.
                if(new Integer(user.getCreditos()) > 0) {
                    txvMyCredits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkOrange));
                    txvCred.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkYellow));
                    // The icon is chosen by bands: 1 to 10, 11 to 100, 101 to 200, and above 200.
                    // For example, 150 credits gets the 200 icon.
                    if (new Integer(user.getCreditos()) <= 10)
                        imgUserCredits.setImageResource(R.drawable.ic_credits_coins_1);
                    else if (new Integer(user.getCreditos()) <= 100)
                        imgUserCredits.setImageResource(R.drawable.ic_credits_coins_100);
                    else if (new Integer(user.getCreditos()) <= 200)
                        imgUserCredits.setImageResource(R.drawable.ic_credits_coins_200);
                    else
                        imgUserCredits.setImageResource(R.drawable.ic_credits_coins_500);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * One-time read of all the user's movements. Opening this screen counts as viewing each one.
     */
    private ValueEventListener getMovimentations(){
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot snapshot: dataSnapshot.getChildren()){
                    Movimentacao movimentacao = snapshot.getValue(Movimentacao.class);
                    movimentacao.setId(snapshot.getKey());

                    // Unseen movements are marked as viewed for this user, while the entry already
                    // loaded into the list keeps its empty viewed time.
                    if(movimentacao.getVisualizadaEm() == null)
                        movimentacao.updateVisualizacaoByUser(prefs.getUserPhone());

                    movimentations.add(movimentacao);
                }
                // Sorted before notifying so the first draw is already newest first. The loading
                // panel fades out only after that.
                sortMovimentationsByGen(movimentations);
                adapter.notifyDataSetChanged();
                AppAnimation.fadeOutAndHide(lntLoading);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Opens BuyProducts for one-off purchases ("inapp"), while the main screen opens it with
     * "subs" for subscriptions.
     */
    private View.OnClickListener buyCredits(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ManageCredits.this, BuyProducts.class);
                it.putExtra("purchaseType","inapp");
                startActivity(it);
                ManageCredits.this.overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_credits);

        toolbar = (Toolbar) findViewById(R.id.tbr_base);
        lntLoading = (LinearLayout) findViewById(R.id.lnt_content_load);
        lntLoading.setVisibility(View.VISIBLE);
        txvMyCredits = (TextView) findViewById(R.id.txv_user_credits);
        txvCred = (TextView) findViewById(R.id.txv_user_cred);
        imgUserCredits = (ImageView) findViewById(R.id.img_user_credits);
        lsvMovimentations = (ListView) findViewById(R.id.lsv_view_movimentations);
        lntBuyScoutCoins = (LinearLayoutCompat) findViewById(R.id.lnt_buy_scout_coins);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(getString(R.string.view_credits_title));

        // This empty Usuario is only used to build the reference; getCredits replaces it with the
        // loaded record.
        user = new Usuario();
        prefs = new Preferencias(getApplicationContext());
        userRef = user.getById(prefs.getUserPhone());
        movimentations = new ArrayList<>();
        movimentationsRef = new Movimentacao().getByUser(prefs.getUserPhone());

        adapter = new Movimentation(ManageCredits.this,0,movimentations);
        lsvMovimentations.setAdapter(adapter);

        userRef.addListenerForSingleValueEvent(getCredits());
        movimentationsRef.addListenerForSingleValueEvent(getMovimentations());

        lntBuyScoutCoins.setOnClickListener(buyCredits());
    }

    /**
     * Every menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Sorts in place with the newest generation time first.
     */
    private void sortMovimentationsByGen(ArrayList<Movimentacao> movimentations){
        Collections.sort(movimentations, new Comparator<Movimentacao>() {
            @Override
            public int compare(Movimentacao item1, Movimentacao item2) {
                try {
                    // Timestamps are parsed as "dd-MM-yyyy-HH:mm:ss", with a new formatter made
                    // for each comparison.
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
                    Date firstGenDate = format.parse(item1.getGeradaEm());
                    Date secondGenDate = format.parse(item2.getGeradaEm());
                    // For example, "02-03-2019-10:00:00" comes before "01-03-2019-23:59:59"
                    // because it is later, so -1 puts item1 first.
                    return firstGenDate.after(secondGenDate) ? -1 : secondGenDate.after(firstGenDate) ? 1 : 0;

                } catch (ParseException e1) {
                    e1.printStackTrace();
                    // An unparseable timestamp compares as equal to the other item, so its
                    // position relative to that item is left to the sort.
                    return 0;
                }

            }
        });
    }
}
