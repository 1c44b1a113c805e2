/*
 * Tests for ManageCredits: the balance text, a balance icon chosen by tier, and a ledger of credit
 * movements listed newest first. Movements and balances are written straight to the database. open
 * then starts the screen and runs delayed main-looper work before any view is read. row builds a
 * list row from the adapter instead of from laid-out children, so every position can be read.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ManageCreditsTest extends AppTest {

    @Test
    public void showsBalanceAndLedgerAndOpensTheShopOnlyFromItsButton() {
        String phone = signUp("Ana Lima", "11", "987654321");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // sign-up's MainActivity

        ManageCredits credits = open();

        // Issue 8, slip 1: the screen stays; it used to open BuyProducts on every start.
        assertNull(shadowOf(credits).getNextStartedActivity());
        // A new account holds 10 credits, and that balance shows the first coin icon.
        assertEquals("10", text(credits, R.id.txv_user_credits));
        assertEquals(R.drawable.ic_credits_coins_1, icon(credits));
        View welcome = row(credits, 0);
        assertEquals("+10", text(welcome, R.id.txv_movimentation_value));
        assertEquals(credits.getString(R.string.view_credits_welcome), text(welcome, R.id.txv_movimentation_title));
        // Showing the ledger also stamps the movement as seen in the database.
        assertNotNull("the shown movement is marked seen", movements(phone).get(0).getVisualizadaEm());

        tap(credits, R.id.lnt_buy_scout_coins);
        Intent shop = shadowOf(credits).getNextStartedActivity();
        assertEquals(BuyProducts.class.getName(), shop.getComponent().getClassName());
        // The shop is opened for one-off purchases, marked by the "inapp" extra.
        assertEquals("inapp", shop.getStringExtra("purchaseType"));
    }

    @Test
    public void balanceIconByTier() {
        String phone = signUp("Ana Lima", "11", "987654321");
        // Pairs of balance and expected icon at the tier edges: 0 is empty, 100 and 200 each have
        // their own icon, and 201 already shows the 500 icon.
        int[][] tiers = {{0, R.drawable.ic_credits_coins_empty}, {100, R.drawable.ic_credits_coins_100},
                {200, R.drawable.ic_credits_coins_200}, {201, R.drawable.ic_credits_coins_500}};
        for (int[] tier : tiers) {
            Usuario user = new Usuario();
            user.setTelefone(phone);
            // Each round overwrites the signed-up user's balance before the screen is opened
            // again.
            user.setCreditos(String.valueOf(tier[0]));
            user.updateCreditos();

            // The message names the balance, so a failing tier identifies itself.
            assertEquals("balance " + tier[0], tier[1], icon(open()));
        }
    }

    @Test
    public void ledgerNewestFirstWithSpendingsNegative() {
        String phone = signUp("Ana Lima", "11", "987654321");
        // Day-first dates: as text 31-01 would sort before 01-02 and the 2019 ones before today's.
        record(phone, "1", "-1", "5", "m1", "31-01-2019-10:00:00");
        record(phone, "2", "3", "1", "100_points,", "01-02-2019-10:00:00");

        ManageCredits credits = open();

        // Sign-up's +10 welcome is newest, then the 01-02-2019 conquest credit of 1, then the
        // 31-01-2019 spending of 5.
        assertEquals("+10", text(row(credits, 0), R.id.txv_movimentation_value));
        assertEquals("+1", text(row(credits, 1), R.id.txv_movimentation_value));
        assertEquals("01 of February", text(row(credits, 1), R.id.txv_movimentation_date));
        // A movement of type "-1" shows its value with a minus sign and the one-match title.
        assertEquals("-5", text(row(credits, 2), R.id.txv_movimentation_value));
        assertEquals(credits.getString(R.string.view_credits_new_1_match), text(row(credits, 2), R.id.txv_movimentation_title));
    }

    private static ManageCredits open() {
        ManageCredits credits = start(ManageCredits.class, null);
        // Runs main-looper work posted up to two seconds ahead, so the screen's delayed updates
        // land before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return credits;
    }

    /**
     * Writes a movement directly under movimentacao/phone/key, so the test fixes its key and its
     * date text.
     */
    private static void record(String phone, String key, String type, String value, String item, String date) {
        Movimentacao movement = new Movimentacao();
        movement.setTipo(type);
        movement.setValor(value);
        movement.setItemId(item);
        movement.setGeradaEm(date);
        DbConfig.getDb().child("movimentacao").child(phone).child(key).setValue(movement);
    }

    private static View row(ManageCredits credits, int position) {
        ListView list = (ListView) credits.findViewById(R.id.lsv_view_movimentations);
        // Asks the adapter for a fresh view with no recycled one, so the position need not be on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(ManageCredits credits) {
        // Returns the drawable resource id that Robolectric recorded when the ImageView's drawable
        // was made from a resource.
        return shadowOf(((ImageView) credits.findViewById(R.id.img_user_credits)).getDrawable()).getCreatedFromResId();
    }

    private static String text(ManageCredits credits, int id) {
        return ((TextView) credits.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
