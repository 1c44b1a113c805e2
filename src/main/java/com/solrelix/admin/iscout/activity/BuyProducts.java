/*
 * Lists the billable products or subscriptions selected by the purchaseType extra, and starts a
 * purchase when one is tapped. onCreate connects a BillingManager, and only after setup reports OK
 * is the adapter attached and showProductsAndSubscribes called. Its asynchronous details response
 * fills inList, swaps the spinner for the list and wires taps to startPurchaseFlow. The static
 * isRunning flag is true from onCreate until onDestroy, where the billing connection is also
 * released.
 */
package com.solrelix.admin.iscout.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.BillingAdapter;
import com.solrelix.admin.iscout.helper.BillingManager;
import com.solrelix.admin.iscout.helper.BillingSku;
import com.solrelix.admin.iscout.helper.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BuyProducts extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance: set true in onCreate and false in onDestroy.
     */
    public static boolean isRunning;

    private BillingManager billingManager;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayout lntProgress;

    /**
     * Starts empty and is only appended to by the SKU details response; taps look items up here by
     * position.
     */
    private List<BillingSku> inList;
    /**
     * Billing SKU type to query; any value other than subscriptions or in-app items sends no
     * query, so the spinner stays visible.
     */
    private String purchaseType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_products);

        isRunning = true;

        mRecyclerView     = (RecyclerView) findViewById(R.id.list);
        lntProgress       = (LinearLayout) findViewById(R.id.lnt_progress);
        inList            = new ArrayList<>();

        // The starter must pass extras with a purchaseType, which is compared with equals later in
        // showProductsAndSubscribes.
        purchaseType = getIntent().getExtras().getString("purchaseType");

        // mostrar spinner na tela
        lntProgress.setVisibility(View.VISIBLE);
        // The list stays hidden until the details response arrives; on a failed setup the activity
        // finishes instead.
        mRecyclerView.setVisibility(View.GONE);

        // Setup completes asynchronously, so all list work waits for this callback and no details
        // are queried before the client reports ready.
        billingManager = new BillingManager(this, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

                // Any setup result other than OK closes the screen instead of showing an empty
                // list.
                if (responseCode == BillingClient.BillingResponse.OK) {

                    // The adapter is built over the still-empty inList; rows are appended and the
                    // adapter notified once the details response arrives.
                    mAdapter = new BillingAdapter(inList, BuyProducts.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.setLayoutManager(
                            new LinearLayoutManager(getApplicationContext())
                    );

                    showProductsAndSubscribes();
                } else {
                    finish();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /**
     * Mostra os produtos e assinaturas disponíveis
     */
    private void showProductsAndSubscribes() {
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                // A failed query or a null list leaves the spinner showing and adds no rows.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {

                    // Each SkuDetails becomes one BillingSku with its id, title, price,
                    // description and type, appended in response order.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        BillingSku inSku = new BillingSku(
                                skuDetails.getSku(),
                                skuDetails.getTitle(),
                                skuDetails.getPrice(),
                                skuDetails.getDescription(),
                                skuDetails.getType()
                        );
                        inList.add(inSku);
                    }

                    // Esconde o Progress do List
                    lntProgress.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                            getApplicationContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                // The tapped position is used directly as an index into inList.
                                BillingSku item = inList.get(position);
                                Toast.makeText(BuyProducts.this, item.getSku(), Toast.LENGTH_SHORT).show();
                                billingManager.startPurchaseFlow(item.getSku(), item.getBillingType());
                            }

                            @Override public void onLongItemClick(View view, int position) {}
                        })
                    );
                }
            }
        };

        // Both branches pass the same listener, so subscriptions and in-app items fill the list
        // the same way.
        if (purchaseType.equals(BillingClient.SkuType.SUBS)) {
            List<String> skuList = billingManager.getSkus(BillingClient.SkuType.SUBS);
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, listener);
        } else if (purchaseType.equals(BillingClient.SkuType.INAPP)) {
            List<String> skuList = billingManager.getSkus(BillingClient.SkuType.INAPP);
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, listener);
        }


    }

    @Override
    protected void onDestroy() {

        isRunning = false;
        // Releases the billing connection opened in onCreate before the superclass teardown.
        billingManager.destroy();

        super.onDestroy();
    }
}
