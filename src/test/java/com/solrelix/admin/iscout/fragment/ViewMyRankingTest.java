/*
 * Drives the ranking tab of the main screen under Robolectric. Each test signs a user up, seeds
 * followed athletes and their matches, starts MainActivity, switches the pager to the tab and
 * reads the rows of its athlete list. open fills the shared fields main, ranking and rows, which
 * row, filtered, menu and manage then rely on, so open or openRanking must run first in each test.
 * Interaction goes through real views, synthetic long-press touches and the dialogs they open,
 * with the main looper idled after each step so queued work lands before an assertion.
 */
package com.solrelix.admin.iscout.fragment;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Seguidor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ViewMyRankingTest extends AppTest {

    /**
     * Phone numbers in international form are the profile ids of the followed athletes; followed
     * and the removal checks look the stored records up by these keys.
     */
    private static final String BIA = "+5511911110001", CAIO = "+5511911110002";

    private MainActivity main;
    private View ranking;
    private RecyclerView rows;

    /** Ana follows Bia and Caio, who each played one match; the main screen shows her ranking tab. */
    private String openRanking() {
        // The id returned for Ana is the user key under which her followed athletes are stored and
        // read back later.
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bia Souza", BIA, "7");
        follow("Caio Reis", CAIO, "9");
        // The boolean marks a won match, so Caio's single win makes him the leader of the default
        // conquest sort with a count of 1; Bia's loss leaves her none.
        played(BIA, 1700000000000L, 6f, false, scout(15, 0, 1, 8, 0, 3));
        played(CAIO, 1700000001000L, 7f, true, scout(5, 2, 6, 2, 4, 0));
        open();
        return ana;
    }

    /** The signed-in user's main screen on its ranking tab. */
    private void open() {
        main = start(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_pager)).setCurrentItem(1);
        idle();
        // Scans the attached fragments for the ranking one; if none matches, ranking keeps its
        // earlier value, null in a fresh test instance, and the next line throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewMyRanking) ranking = fragment.getView();
        }
        rows = ranking.findViewById(R.id.rcv_athletes);
    }

    /**
     * Reads one text of the row at that child index, which equals the adapter position only while
     * the list is unscrolled; with three rows all of them are laid out.
     */
    private String row(int position, int id) {
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Waits for the search filter, which runs on its own thread, to publish this many rows. */
    private void filtered(int count) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds, idling between them so a
        // result posted back to the main thread is applied; on timeout it returns without failing
        // and leaves the check to the caller's next assertion.
        for (int i = 0; i < 250 && rows.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    private void menu(int id) {
        ((Toolbar) main.findViewById(R.id.tbr_main)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Long-presses a row and picks an entry of the dialog it opens (0 rename, 1 remove). */
    private void manage(int position, int entry) {
        View row = rows.getChildAt(position);
        // Both events share one down time and are a second apart; idling the main looper for that
        // second lets the long-press timeout fire between them, and touching 10 pixels inside the
        // row's top-left corner makes the hit land on that row.
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getX() + 10, row.getY() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, row.getX() + 10, row.getY() + 10, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        idle();
    }

    private void rename(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's field is found by type, taking the first EditText in its view tree,
        // and the positive button confirms the new name.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search: returns the view itself if it has the type, else the first match among
     * its descendants in child order, or null; a view that is not a group ends the loop at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads the record the user's list stores for that athlete and maps it to an Atleta.
     */
    private static Atleta followed(String user, String athlete) {
        return read(new Atleta().getByUser(user, athlete)).getValue(Atleta.class);
    }

    @Test
    public void rankingSortsSearchesRenamesAndRemovesTheFollowedAthletes() throws Exception {
        String ana = openRanking();

        // Each sort puts its leader first with the season total: conquests, points, assists,
        // rebounds, steals, blocks and threes.
        assertEquals("Caio Reis 1", row(0, R.id.txv_name) + " " + row(0, R.id.txv_sort_count));
        int[] sorts = {R.id.lnt_sort_points, R.id.lnt_sort_assists, R.id.lnt_sort_rebounds,
                R.id.lnt_sort_steals, R.id.lnt_sort_blocks, R.id.lnt_sort_threes};
        // With one match each, every season total equals that match's figure, which is why the
        // leaders alternate between Bia and Caio from one sort to the next.
        String[] leaders = {"Bia Souza 30", "Caio Reis 6", "Bia Souza 8", "Caio Reis 4", "Bia Souza 3", "Caio Reis 2"};
        for (int i = 0; i < sorts.length; i++) {
            ranking.findViewById(sorts[i]).performClick();
            idle();
            assertEquals(leaders[i], row(0, R.id.txv_name) + " " + row(0, R.id.txv_sort_count));
        }
        // Positions are shown from 1 with an ordinal sign, so the first row reads 1º.
        assertEquals("1º", row(0, R.id.txv_position));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.tbr_main)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Lowercase bia finds Bia Souza, so the filter ignores case; clearing the query brings
        // back all three rows, Ana's own entry, Bia and Caio.
        search.setQuery("bia", false);
        filtered(1);
        assertEquals("Bia Souza", row(0, R.id.txv_name));
        search.setQuery("", false);
        filtered(3);

        // The last sort was threes, which Caio leads, so the rename applies to him and is checked
        // in stored data, not just on screen.
        manage(0, 0);
        rename("Caio Reis Filho");
        assertEquals("Caio Reis Filho", followed(ana, CAIO).getNome());

        // Sorting by points puts Bia first again, so the removal drops her: her record under Ana
        // and Ana's follower entry under Bia are both deleted, and three rows become two.
        ranking.findViewById(R.id.lnt_sort_points).performClick();
        idle();
        manage(0, 1);
        assertNull(read(new Atleta().getByUser(ana, BIA)).getValue());
        assertNull(read(Seguidor.getByProfileId(BIA).child(ana)).getValue());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void aRankingWithoutFollowedAthletesStopsLoadingAndStaysEmpty() {
        String ana = signUp("Ana Lima", "11", "987654321");
        // Ana has removed herself from her list, as its long press offers.
        Atleta athlete = new Atleta();
        athlete.setTelefone(ana);
        athlete.removeFromUserId(ana);
        open();
        // A second of looper time lets delayed work run; the loading panel must then be hidden
        // although no row ever arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, ranking.findViewById(R.id.lnt_content_load).getVisibility());

        // Bia is followed and dropped again before the reads of her data answer.
        athlete.setNome("Bia Souza");
        athlete.setTelefone(BIA);
        // Insert and removal both happen before any idling, so the reads started for Bia answer
        // only after she is gone and must not bring a row back.
        athlete.insertToUser(ana);
        athlete.removeFromUserId(ana);
        idle();
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void aShortNameIsNotSaved() {
        String ana = openRanking();

        // Caio leads the default conquest sort; the three-letter name is not stored, his name
        // stays Caio Reis and the success toast does not appear.
        manage(0, 0);
        rename("Cai");

        assertEquals("Caio Reis", followed(ana, CAIO).getNome());
        assertNotEquals(main.getString(R.string.frag_ath_athlete_edited), ShadowToast.getTextOfLatestToast());
    }

    /** A contact list with Dani's mobile in international form and a number nobody uses. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this same cursor of type and number columns, whatever its URI,
            // projection or selection; the mobile row reduces to +5511955554444, Dani's number,
            // while the home number belongs to no profile.
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.TYPE, Phone.NUMBER});
            phones.addRow(new Object[] {Phone.TYPE_MOBILE, "+55 (11) 95555-4444"});
            phones.addRow(new Object[] {Phone.TYPE_HOME, "3333-2222"});
            return phones;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void syncFollowsTheContactsThatHaveAProfile() throws Exception {
        // Dani signs up first so a profile with her number exists; the provider is registered
        // under the contacts authority and the permission granted before the screen opens, so the
        // sync can read the contacts.
        String dani = signUp("Dani Costa", "11", "955554444");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        String ana = openRanking();

        menu(R.id.menu_sync_contacts);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sync completes asynchronously, so the loop polls stored data for Dani under Ana for
        // up to about five seconds before the looper is advanced.
        for (int i = 0; i < 250 && read(new Atleta().getByUser(ana, dani)).getValue() == null; i++) {
            Thread.sleep(20);
        }
        // Three seconds of looper time let the new row and the toast reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("Dani Costa", followed(ana, dani).getNome());
        assertNotNull(read(Seguidor.getByProfileId(dani).child(ana)).getValue());
        // The toast starts with the count of added contacts, 1 here, and the list grows from three
        // rows to four.
        assertEquals("1" + main.getString(R.string.menu_sync_message_added), ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows.getAdapter().getItemCount());
    }

    @Test
    public void contactNumbersTakeTheMissingPrefixes() {
        ViewMyRanking screen = new ViewMyRanking();

        // Every case ends in the same international form: a bare local number gets country and
        // area code, a leading 0 before the area code is dropped, an area code already present
        // only gets the country, formatting is stripped and an international number is kept; a
        // string without digits leaves just the plus sign.
        assertEquals("+5511955554444", screen.filterContact("95555-4444", "+55", "11"));
        assertEquals("+5511955554444", screen.filterContact("0 11 95555-4444", "+55", "11"));
        assertEquals("+551133332222", screen.filterContact("(11) 3333-2222", "+55", "11"));
        assertEquals("+5511955554444", screen.filterContact("+55 11 95555-4444", "+55", "11"));
        assertEquals("+", screen.filterContact("*#*", "+55", "11"));
    }
}
