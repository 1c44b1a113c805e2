/*
 * Startup screen that sets no content view and only decides where the user goes next. onCreate
 * starts consuming pending coin purchases and then calls logIn. With a Firebase user and a stored
 * phone, logIn records the login data, subscribes to the "AllUsers" topic and reads the user's
 * record once; without them it opens CreateAccount. When the record holds a premium token, the
 * subscription is checked with Play Billing before MainActivity opens; otherwise MainActivity
 * opens at once. The billingManager field holds whichever manager was created last, and onDestroy
 * releases it.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.BillingManager;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadApp extends AppCompatActivity {

    private Preferencias prefs;
    private BillingManager billingManager;

    private void logIn(){
        // The Firebase user's phone number is the key of the user record that is read below.
        if(DbConfig.getFirebaseAuth().getCurrentUser() != null && prefs.getUserPhone() != null){

            Usuario.updateLogin(
                    DbConfig.getFirebaseAuth().getCurrentUser().getPhoneNumber(),
                    DbConfig.getFirebaseAuth().getUid(),
                    FirebaseInstanceId.getInstance().getToken()
            );

            FirebaseMessaging.getInstance().subscribeToTopic("AllUsers");

            final String userId = DbConfig.getFirebaseAuth().getCurrentUser().getPhoneNumber();
            Usuario user = new Usuario();
            final DatabaseReference ref = user.getById(userId);
            // Reads the record once. Its key is the phone number, so it is copied into telefone. A
            // non-empty premium token sets premium to true before checkPremium confirms or clears
            // it. A read error is shown in a toast and closes this screen.
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Usuario usuario = dataSnapshot.getValue(Usuario.class);
                    usuario.setTelefone(dataSnapshot.getKey());

                    if(!TextUtils.isEmpty(usuario.getPremiumToken())){
                        prefs.setPremium(true);
                        checkPremium(usuario.getPremiumToken());
                    }else{
                        startApp();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(LoadApp.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            // Keeps this user reference synced in the local Firebase cache.
            ref.keepSynced(true);
        }else{
            startActivity(new Intent(this, CreateAccount.class));
            finish();
        }
    }

    private void startApp(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * When setup reports OK and there are no subscriptions, premium is cleared in the preferences
     * and the user record. For a purchase whose token matches, purchaseState 1 or 2 clears
     * premium. A purchase older than 366 days keeps premium with refreshed details if it
     * auto-renews, and clears premium if not. A newer purchase leaves premium as logIn set it.
     */
    private void checkPremium(final String premiumToken){

        billingManager = new BillingManager(this, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

                if(responseCode == BillingClient.BillingResponse.OK){

                    if(billingManager.getmBillingClient().queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().size() == 0){
                        prefs.setPremium(false);
                        Usuario.updatePremium(prefs.getUserPhone(), null,null, null);
                    }else {

                        for (Purchase purchase : billingManager.getmBillingClient().queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList()) {
                            if (purchase.getPurchaseToken().equals(premiumToken)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                                    int state = jsonObject.getInt("purchaseState");

                                    if (state == 2 || state == 1) {
                                        prefs.setPremium(false);
                                        Usuario.updatePremium(prefs.getUserPhone(), null,null, null);
                                    }else{
                                        // Number of days between the purchase time and now.
                                        long diferenca = SeasonHelper.getDaysDiffFromNow(SeasonHelper.getDateFromStamp(purchase.getPurchaseTime()));

                                        if(diferenca > 366){
                                            if(purchase.isAutoRenewing()){
                                                Usuario.updatePremium(
                                                        prefs.getUserPhone(),
                                                        String.valueOf(purchase.getPurchaseTime()),
                                                        purchase.getOrderId(),
                                                        purchase.getPurchaseToken()
                                                );
                                                prefs.setPremium(true);
                                            }else{
                                                prefs.setPremium(false);
                                                Usuario.updatePremium(prefs.getUserPhone(), null,null, null);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A purchase whose JSON cannot be parsed is skipped; startApp
                                    // still runs afterwards.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Runs for every response code, including a failed billing setup.
                startApp();
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new Preferencias(getApplicationContext());
        consumeItems();
        logIn();
    }

    @Override
    protected void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * When setup reports OK, each owned in-app purchase of either coin SKU is consumed so it can
     * be bought again, and the response code is shown in a short toast. This runs asynchronously
     * alongside logIn.
     */
    private void consumeItems(){
        billingManager = new BillingManager(this, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if(responseCode == BillingClient.BillingResponse.OK){
                    for (Purchase purchase : billingManager.getmBillingClient().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
                        if (purchase.getSku().equals("50_scoutcoins") || purchase.getSku().equals("100_scoutcoins")) {
                            billingManager.getmBillingClient().consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(int responseCode, String purchaseToken) {
                                    Toast.makeText(LoadApp.this, String.valueOf(responseCode), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

}
