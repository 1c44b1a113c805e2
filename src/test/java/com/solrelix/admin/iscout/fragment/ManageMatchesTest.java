/*
 * Exercises the matches tab of MainActivity. It covers listing the season's matches, searching,
 * opening, removing, reopening and leaving them, and how a recycled row shows conquest icons. It
 * also checks how changes to entries keep the list and its order, the toolbar menu, and deleting a
 * removed match's cover. Each test seeds data through AppTest; openList then starts MainActivity
 * and stores the screen and its list in the fields that the row, name, position, longPress and
 * search helpers read. A long press opens a list dialog answered through answer and a confirmation
 * accepted through yes, and the effect is checked in the database paths the screen writes.
 */
package com.solrelix.admin.iscout.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.BuyProducts;
import com.solrelix.admin.iscout.activity.ConfigMatch;
import com.solrelix.admin.iscout.activity.CreateAthlete;
import com.solrelix.admin.iscout.activity.EditPreferences;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.activity.ManageCredits;
import com.solrelix.admin.iscout.activity.PerformMatch;
import com.solrelix.admin.iscout.activity.SendFeedback;
import com.solrelix.admin.iscout.activity.ViewAbout;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageMatchesTest extends AppTest {

    private static final String BRUNO = "+5511912345678";

    /**
     * Set by openList and matchesOf and read by every helper below, so a test must call openList
     * first.
     */
    private MainActivity main;
    private ListView list;

    @Test
    public void theSeasonsMatchesAreListedSearchedOpenedAndRemoved() throws Exception {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        // createMatch returns the intent it led to; that intent's matchId extra is the new match's
        // key.
        String sunday = createMatch().getStringExtra("matchId");
        ConfigMatch config = start(ConfigMatch.class, new Intent()
                .putExtra("matchId", sunday).putExtra("participationType", "10"));
        type(config, R.id.edt_config_match_name, "Sunday final");
        tap(config, R.id.btn_config_match);
        String pickup = createMatch().getStringExtra("matchId");
        openList();

        // Compared as sets, since this test fixes no order between the two matches.
        assertEquals(new HashSet<>(Arrays.asList("Sunday final", "Pickup game")),
                new HashSet<>(Arrays.asList(name(0), name(1))));

        // The search stays an icon until it is tapped, so it covers neither avatar nor season.
        SearchView field = (SearchView) searchItem().getActionView();
        assertFalse(field.isShown());
        assertTrue(main.findViewById(R.id.lnt_season).isShown());
        // Expanding the search shows the field, and the filter leaves only the renamed match.
        search("sunday", 1);
        assertTrue(field.isShown());
        assertFalse(field.isIconified());
        assertEquals("Sunday final", name(0));
        // Tapping a row opens PerformMatch with the match key and the participation type.
        list.performItemClick(row(0), 0, 0);
        Intent perform = shadowOf(main).getNextStartedActivity();
        assertEquals(PerformMatch.class.getName(), perform.getComponent().getClassName());
        assertEquals(sunday, perform.getStringExtra("matchId"));
        assertEquals("10", perform.getStringExtra("participationType"));

        // Clearing the query lists both matches again so that the other one can be long-pressed.
        search("", 2);
        // For an unfinished match, the first option, once confirmed, removes it: the match is
        // flagged excluida and each participant's atletaPartida entry is deleted.
        longPress(position(pickup));
        answer(0);
        yes();
        assertEquals("1", read(new Partida().getById(pickup).child("excluida")).getValue());
        assertNull(read(DbConfig.getDb().child("atletaPartida").child(ana).child(pickup)).getValue());
        assertNull(read(DbConfig.getDb().child("atletaPartida").child(BRUNO).child(pickup)).getValue());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sunday final", name(0));

        // Another season, picked once the search is closed, lists none of this season's matches.
        searchItem().collapseActionView();
        // The season selector is used after collapsing the search, and the dialog's second option
        // picks the other season.
        main.findViewById(R.id.lnt_season).performClick();
        answer(1);
        // The list is looked up again after the season change, before counting.
        matchesOf(main);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSearchMatchingNothingSaysSo() throws Exception {
        signUp("Ana Lima", "11", "987654321");
        createMatch();
        openList();

        search("derby", 0);

        // A query matching nothing hides the list and shows the message with the query in quotes.
        assertEquals(View.GONE, list.getVisibility());
        TextView none = main.findViewById(R.id.txv_no_match_found);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_acc_no_match) + "'derby'",
                none.getText().toString());
    }

    @Test
    public void reopeningAFinishedMatchClearsItsResults() {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        String id = createMatch().getStringExtra("matchId");
        // Makes BRUNO MVP, stores his match scouts and marks the match finished, the state that
        // the long press below undoes.
        Atleta bruno = read(DbConfig.getDb().child("participacao").child(id).child(BRUNO)).getValue(Atleta.class);
        bruno.setTelefone(BRUNO);
        bruno.setIsMvp("1");
        bruno.updateIsMvpParticipacao(id);
        bruno.getPerfil().insertMatchScouts(id, bruno.getScouts());
        new Partida().updateFinalizada(id);
        openList();

        // On a finished match, the first option reopens it once confirmed.
        longPress(0);
        answer(0);
        yes();

        // Reopening clears the finish time, the MVP flag in both places and the match scouts, but
        // keeps the creator in the match.
        assertNull(read(new Partida().getById(id).child("finalizadaEm")).getValue());
        assertNull(read(DbConfig.getDb().child("participacao").child(id).child(BRUNO).child("isMvp")).getValue());
        assertNull(read(DbConfig.getDb().child("atletaPartida").child(BRUNO).child(id).child("isMvp")).getValue());
        assertNull(read(DbConfig.getDb().child("perfilScout").child(BRUNO).child(id)).getValue());
        assertNotNull(read(DbConfig.getDb().child("atletaPartida").child(ana).child(id)).getValue());
    }

    @Test
    public void aPlayerSignsOutOfAnotherUsersMatch() {
        // bruno creates the match with ana in it; ana then signs up and is the user opening the
        // list.
        String bruno = signUp("Bruno Dias", "11", "912345678");
        String ana = "+5511987654321";
        follow("Ana Lima", ana, "23");
        String id = createMatch().getStringExtra("matchId");
        signUp("Ana Lima", "11", "987654321");
        openList();
        assertEquals(1, list.getAdapter().getCount());

        // For a match created by someone else, the first option takes the user out of it.
        longPress(0);
        answer(0);
        yes();

        // Only the leaving user's entry goes; the creator's participation stays, and the leaving
        // user's list empties.
        assertNull(read(DbConfig.getDb().child("atletaPartida").child(ana).child(id)).getValue());
        assertNotNull(read(DbConfig.getDb().child("participacao").child(id).child(bruno)).getValue());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aReusedRowShowsTheConquestIconsOfItsMatch() {
        String ana = signUp("Ana Lima", "11", "987654321");
        String plain = createMatch().getStringExtra("matchId");
        String won = createMatch().getStringExtra("matchId");
        conquests(ana, won, "2", "100_points,");
        openList();

        // The row of a match without conquests, its icons hidden, is reused for one with them.
        View row = list.getAdapter().getView(position(won), row(position(plain)), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_match_conquest_double_digit).getVisibility());
        View personal = row.findViewById(R.id.img_match_conquest_personal);
        assertEquals(View.VISIBLE, personal.getVisibility());
        assertEquals(R.drawable.ic_conquest_points, shadowOf(personal.getBackground()).getCreatedFromResId());

        // A single entry without an underscore is the icon's name by itself.
        conquests(ana, plain, null, "points");
        personal = row(position(plain)).findViewById(R.id.img_match_conquest_personal);
        assertEquals(R.drawable.ic_conquest_points, shadowOf(personal.getBackground()).getCreatedFromResId());
    }

    @Test
    public void anotherSeasonsEntryThatChangesOrIsRemovedLeavesTheListAndItsOrder() {
        String ana = signUp("Ana Lima", "11", "987654321");
        String first = createMatch().getStringExtra("matchId");
        String second = createMatch().getStringExtra("matchId");
        String old = createMatch().getStringExtra("matchId");
        // The second match gets the later atualizadaEm, so it is listed first.
        new Partida().getById(first).child("atualizadaEm").setValue("01-01-2020-10:00:00");
        new Partida().getById(second).child("atualizadaEm").setValue("02-01-2020-10:00:00");
        // Ana's entry of the third match belongs to another season, so that match is not listed.
        DbConfig.getDb().child("atletaPartida").child(ana).child(old).child("temporada").setValue("2019");
        openList();
        assertEquals(0, position(second));

        // Changing an entry of the other season's match must not add that match, so the count
        // stays 2.
        DbConfig.getDb().child("atletaPartida").child(ana).child(old).child("visualizadaEm").setValue("03-01-2020-10:00:00");
        idle();
        assertEquals(2, list.getAdapter().getCount());

        // Its removal lowers no count: the list is still sorted when a listed match changes.
        Atleta user = new Atleta();
        user.setTelefone(ana);
        user.updateRemoveMatch(old, "1");
        // Giving the first match the latest atualizadaEm moves it to the top.
        new Partida().getById(first).child("atualizadaEm").setValue("03-01-2020-10:00:00");
        idle();
        assertEquals(0, position(first));
    }

    @Test
    public void theMenuOpensItsScreens() {
        signUp("Ana Lima", "11", "987654321");
        openList();
        Toolbar toolbar = main.findViewById(R.id.tbr_main);
        // Items and screens are paired by index; each tap must start the screen at the same index.
        int[] items = {R.id.action_add_user, R.id.menu_premium, R.id.menu_settings, R.id.menu_credits,
                R.id.menu_feedback, R.id.menu_about};
        Class<?>[] screens = {CreateAthlete.class, BuyProducts.class, EditPreferences.class,
                ManageCredits.class, SendFeedback.class, ViewAbout.class};
        for (int i = 0; i < items.length; i++) {
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            Intent screen = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // The premium item also asks for a subscription purchase.
            if (items[i] == R.id.menu_premium) assertEquals("subs", screen.getStringExtra("purchaseType"));
        }
        // The contacts sync item is in the menu but hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_sync_contacts).isVisible());
    }

    @Test
    public void removingAMatchDeletesItsCover() {
        signUp("Ana Lima", "11", "987654321");
        String id = createMatch().getStringExtra("matchId");
        // The cover is stored where ViewMatch and ConfigMatch upload it.
        DbConfig.getStorageReference().child("profile/" + id + ".jpg").putBytes(new byte[] {1, 2, 3});
        Partida match = new Partida();
        match.setId(id);

        // remove deletes both the stored cover and the match record; idle lets the storage delete
        // finish.
        match.remove();
        idle();

        // Slip 11: the cover is profile/<id>.jpg, not .png.
        assertFalse(FirebaseStorage.getInstance().getReference().child("profile/" + id + ".jpg")
                .getBytes(Long.MAX_VALUE).isSuccessful());
        assertNull(read(new Partida().getById(id)).getValue());
    }

    /** The signed-in user's main screen, on its matches tab. */
    private void openList() {
        // Drops activities started earlier so that getNextStartedActivity sees only the ones the
        // test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = start(MainActivity.class, null);
        matchesOf(main);
    }

    /**
     * Points list at the ListView of the attached ManageMatches fragment that has a view; if none
     * has one, list keeps its old value.
     */
    private void matchesOf(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ManageMatches && fragment.getView() != null) {
                list = fragment.getView().findViewById(R.id.lvt_matches);
            }
        }
    }

    /** Stores the double digits and personal conquests that finishing a match gives the user. */
    private static void conquests(String phone, String matchId, String doubleDigits, String personal) {
        Atleta athlete = new Atleta();
        athlete.setTelefone(phone);
        athlete.setDigitosDuplos(doubleDigits);
        athlete.setConquistasPessoais(personal);
        athlete.updateMatch(matchId);
        idle();
    }

    private View row(int position) {
        // A fresh row view for the position, never a recycled one.
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.txv_match_name)).getText().toString();
    }

    private int position(String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Partida) list.getAdapter().getItem(i)).getId().equals(id)) return i;
        }
        // Returns -1 when no listed match has that key.
        return -1;
    }

    /**
     * Taps the toolbar's search icon, types and waits for the filter, which runs on its own
     * thread.
     */
    private void search(String text, int count) throws InterruptedException {
        searchItem().expandActionView();
        ((SearchView) searchItem().getActionView()).setQuery(text, false);
        // Waits up to 100 x 20 ms for the filter thread to reach the expected count, then runs one
        // more pass so the assertion also catches a late update that changes the count again.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        Thread.sleep(20);
        idle();
        assertEquals(count, list.getAdapter().getCount());
    }

    private MenuItem searchItem() {
        return ((Toolbar) main.findViewById(R.id.tbr_main)).getMenu().findItem(R.id.action_search);
    }

    private void longPress(int position) {
        // Calls the long-click listener directly with a freshly built row, using the position as
        // the id too.
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
        idle();
    }

    /** Picks an option of the list dialog just opened. */
    private static void answer(int option) {
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the option's view so the click carries a real view, then idles for whatever
        // dialog the choice opens.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
