/*
 * Wraps a Play Billing client for one activity: it connects on construction, runs purchase flows
 * and SKU queries once the client is ready, and credits the user's account when purchases
 * complete. Requests go through startServiceConnectionIfNeeded, which runs the work at once or
 * after a fresh connection succeeds. Finished purchases arrive in onPurchasesUpdated, which reads
 * the user record keyed by the phone stored in preferences and writes new credits, a movement
 * entry and, for the subscription, premium fields. destroy ends the connection when the activity
 * is done with billing.
 */
package com.solrelix.admin.iscout.helper;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Built once in the constructor with this instance as the purchases listener, so each flow it
     * launches reports back to onPurchasesUpdated.
     */
    private final BillingClient mBillingClient;
    /**
     * Hosts the billing flow and the toasts, and supplies the application context behind
     * Preferencias.
     */
    private final Activity mActivity;

    /**
     * SKUs for our products, by billing type
     **/
    private static final HashMap<String, List<String>> SKUS;

    static {
        // One subscription SKU and two consumable coin SKUs; getSkus returns these lists by type,
        // and onPurchasesUpdated matches the same literals.
        SKUS = new HashMap<>();
        SKUS.put(BillingClient.SkuType.SUBS, Arrays.asList("premium"));
        SKUS.put(BillingClient.SkuType.INAPP, Arrays.asList("50_scoutcoins", "100_scoutcoins"));
    }

    /**
     * The caller's listener gets the initial connection result; later calls check readiness
     * themselves instead of relying on it.
     */
    public BillingManager(Activity activity, final BillingClientStateListener listener) {
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        mBillingClient.startConnection(listener);
    }

    /**
     * Start a purchase flow
     */
    public void startPurchaseFlow(final String sku, final String billingType) {
        // Specify a runnable to start when connection to Billing client is established.
        Runnable executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                // The purchase outcome is not returned here; it arrives asynchronously in
                // onPurchasesUpdated.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setType(billingType).setSku(sku).build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        };

        // If Billing client was disconnected, we reconnect and if success, launch the billing flow
        startServiceConnectionIfNeeded(executeOnConnectedService);
    }


    /**
     * Starts a connection to the Google billing services if needed and runs
     * the given runnable once billing services are set up and ready.
     * @param executeOnSuccess Runnable to execute once Billing client is connected
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        // When already connected, the work runs straight away on the calling thread.
        if (mBillingClient.isReady()){
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            // Otherwise a new connection is started; the work runs only if setup returns OK, else
            // the raw response code is shown in a toast and the work is dropped without retry.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }else{
                        Toast.makeText(BillingManager.this.mActivity, String.valueOf(billingResponseCode), Toast.LENGTH_SHORT).show();
                    }
                }

                // A later disconnect is not handled here; the next request checks isReady again
                // and reconnects if needed.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Asynchronous execution to get the sku details.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Specify a runnable to start when connection to Billing client is established.
        Runnable executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(itemType).build();
                // The inner listener forwards the response code and details list unchanged to the
                // caller's listener.
                mBillingClient.querySkuDetailsAsync(skuDetailsParams,
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode,
                                                             List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                            }
                        });
            }
        };

        startServiceConnectionIfNeeded(executeOnConnectedService);
    }


    /**
    * Handle a callback that purchases were updated from the Billing library
     * Implement onPurchasesUpdated() to receive the PurchaseUpdatedListener notification in response
     * to the launchBillingFlow() call
    * */
    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int resultCode, @Nullable List<Purchase> purchases) {
        // Only an OK result processes purchases; apart from the three codes toasted below, other
        // codes give no feedback.
        if (resultCode == BillingClient.BillingResponse.OK) {
            // Supplies the user's phone, which keys the user record read for every purchase.
            Preferencias preferencias = new Preferencias(mActivity.getApplicationContext());
            for (final Purchase purchase : purchases) {
                // Premium: read the user once, add 30 credits, log a type "2" movement of 30, then
                // store the order time, id and token on the user and set the local premium flag; a
                // missing user record does nothing.
                if(purchase.getSku().equals("premium")){
                    Usuario usuario = new Usuario();
                    usuario.getById(preferencias.getUserPhone()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.getValue() != null){
                                Usuario u = dataSnapshot.getValue(Usuario.class);
                                u.setTelefone(dataSnapshot.getKey());

                                //Update Credits
                                u.setCreditos(String.valueOf((new Integer(u.getCreditos())) + 30));
                                u.updateCreditos();

                                //Create movimentation
                                Movimentacao mov = new Movimentacao();
                                mov.setTipo("2");
                                mov.setValor(String.valueOf(30));
                                // The movement goes under the snapshot key, the same key set as
                                // the user's phone above.
                                mov.insertToUser(dataSnapshot.getKey());

                                Usuario.updatePremium(preferencias.getUserPhone(), String.valueOf(purchase.getPurchaseTime()),
                                        purchase.getOrderId(), purchase.getPurchaseToken());
                                // The local flag is set inside the read callback, after the remote
                                // writes are issued.
                                preferencias.setPremium(true);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

                // Coin packs are consumed so they can be bought again, and crediting happens
                // inside the consume callback.
                if(purchase.getSku().equals("50_scoutcoins") || purchase.getSku().equals("100_scoutcoins")){
                    mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int i, String s) {
                            Usuario usuario = new Usuario();
                            usuario.getById(preferencias.getUserPhone()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.getValue() != null){
                                        Usuario u = dataSnapshot.getValue(Usuario.class);
                                        u.setTelefone(dataSnapshot.getKey());

                                        //Update Credits
                                        int creditsToAdd;
                                        // Only the two coin SKUs reach here, so anything other
                                        // than the 50 pack counts as 100, e.g. credits "10" plus
                                        // the 50 pack become "60".
                                        if(purchase.getSku().equals("50_scoutcoins")){
                                            creditsToAdd = 50;
                                        }else{
                                            creditsToAdd = 100;
                                        }
                                        u.setCreditos(String.valueOf((new Integer(u.getCreditos())) + creditsToAdd));
                                        u.updateCreditos();

                                        //Create movimentation
                                        Movimentacao mov = new Movimentacao();
                                        mov.setTipo("2");
                                        if(purchase.getSku().equals("50_scoutcoins")){
                                            creditsToAdd = 50;
                                        }else{
                                            creditsToAdd = 100;
                                        }
                                        mov.setValor(String.valueOf(creditsToAdd));
                                        // Unlike the premium movement, coin movements also record
                                        // the order id, purchase token and purchase time.
                                        mov.setOrderId(purchase.getOrderId());
                                        mov.setOrderToken(purchase.getPurchaseToken());
                                        mov.setOrderTime(String.valueOf(purchase.getPurchaseTime()));
                                        mov.insertToUser(dataSnapshot.getKey());
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    });
                }
            }
        } else if (resultCode == BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
            // Each handled failure code maps to its own localized toast message.
            Toast.makeText(mActivity, mActivity.getString(R.string.disconnected), Toast.LENGTH_LONG).show();
        }
        else if (resultCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            Toast.makeText(mActivity, mActivity.getString(R.string.alreadyOwned), Toast.LENGTH_LONG).show();
        } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(mActivity, mActivity.getString(R.string.cancelled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends the billing client connection; call when the owning activity is finished with billing.
     */
    public void destroy(){
        mBillingClient.endConnection();
    }

    public BillingClient getmBillingClient() {
        return mBillingClient;
    }

    /**
     * Returns the configured SKU list for SUBS or INAPP, or null for any other type.
     */
    public List<String> getSkus(@BillingClient.SkuType String itemType) {
        return SKUS.get(itemType);
    }
}
