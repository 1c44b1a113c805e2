/*
 * Opens the BuyProducts shop for in-app packs or subscriptions and lays out its list by hand so
 * that rows exist. It then hands purchase results straight to the screen's BillingManager
 * listener, as the billing client would. Tests read the user and its movements to check credited
 * coins, premium fields and the premium preference. After signUp the user has 10 coins and one
 * movement, the baseline every count starts from.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.BillingManager;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BuyProductsTest extends AppTest {

    @Test
    public void listsTheCoinPacksAndAPaidPackCreditsItsCoins() throws Exception {
        String phone = signUp("Ana Lima", "11", "987654321");
        BuyProducts shop = open("inapp");

        assertEquals(shop.getString(R.string.basic_title), title(shop, 0));
        assertEquals(shop.getString(R.string.medium_title), title(shop, 1));
        assertEquals(2, list(shop).getAdapter().getItemCount());

        // The 100-coin pack takes the balance from 10 to 110, then the 50-coin pack takes it to
        // 160; each adds a movement of type "2" after the sign-up one at index 0.
        pay(shop, "100_scoutcoins", "o1");
        assertEquals("110", user(phone).getCreditos());
        pay(shop, "50_scoutcoins", "o2");
        assertEquals("160", user(phone).getCreditos());
        List<Movimentacao> movements = movements(phone);
        assertEquals(3, movements.size());
        assertEquals("2", movements.get(1).getTipo());
        assertEquals("100", movements.get(1).getValor());
        assertEquals("o1", movements.get(1).getOrderId());
        assertEquals("50", movements.get(2).getValor());
    }

    @Test
    public void aPurchaseThroughBillingStaysUnpaid() {
        String phone = signUp("Ana Lima", "11", "987654321");
        BuyProducts shop = open("inapp");

        // A row tap goes through the billing client rather than pay and ends in the cancelled
        // toast, leaving coins and movements at the sign-up values.
        touch(list(shop).getChildAt(1));

        assertEquals(shop.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals("10", user(phone).getCreditos());
        assertEquals(1, movements(phone).size());
    }

    @Test
    public void subscriptionsListPremiumAndAPaidOneMakesThePremiumUser() throws Exception {
        String phone = signUp("Ana Lima", "11", "987654321");
        BuyProducts shop = open("subs");

        assertEquals(1, list(shop).getAdapter().getItemCount());
        assertEquals(shop.getString(R.string.premium_title), title(shop, 0));

        // Premium adds 30 coins, taking 10 to 40, and stores the order id and the token "t-o3"
        // that pay derives from it.
        pay(shop, "premium", "o3");

        Usuario user = user(phone);
        assertEquals("40", user.getCreditos());
        assertEquals("o3", user.getPremiumOrderId());
        assertEquals("t-o3", user.getPremiumToken());
        assertTrue(new Preferencias(RuntimeEnvironment.getApplication()).isPremium());
        assertEquals("30", movements(phone).get(1).getValor());
    }

    private static BuyProducts open(String purchaseType) {
        BuyProducts shop = start(BuyProducts.class, new Intent().putExtra("purchaseType", purchaseType));
        idle();
        RecyclerView list = list(shop);
        // RecyclerView creates no child views until measured and laid out, and title and touch
        // read getChildAt, which is null before that.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // After idling, the list is shown and the progress view hidden, so loading has finished.
        assertTrue(shown(shop, R.id.list));
        assertFalse(shown(shop, R.id.lnt_progress));
        return shop;
    }

    /** Play's answer to a paid purchase, handed to the screen's own listener. */
    private static void pay(BuyProducts shop, String sku, String order) throws Exception {
        Thread.sleep(2); // movements are keyed by the millisecond, as no user buys faster
        // The purchase is parsed from JSON like the billing service sends, where purchaseState 0
        // means purchased; the token is "t-" plus the order id.
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + order
                + "\",\"purchaseToken\":\"t-" + order + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"autoRenewing\":true,\"purchaseState\":0}", "sig");
        // Reads the screen's billingManager field so the result reaches the same listener a real
        // purchase would.
        BillingManager manager = ReflectionHelpers.getField(shop, "billingManager");
        manager.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase));
        idle();
    }

    private static RecyclerView list(BuyProducts shop) {
        return (RecyclerView) shop.findViewById(R.id.list);
    }

    /**
     * Positions are those of laid-out children, so this needs the layout done in open.
     */
    private static String title(BuyProducts shop, int position) {
        return ((TextView) list(shop).getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private static Usuario user(String phone) {
        return read(new Usuario().getById(phone)).getValue(Usuario.class);
    }
}
