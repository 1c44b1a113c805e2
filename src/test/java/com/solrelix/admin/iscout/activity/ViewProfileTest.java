/*
 * Drives the profile screen through the AppTest helpers, which seed the database, start activities
 * and read stored records back. Each test builds its data, opens a profile with open, acts on
 * views or toolbar items, and then checks two things: the rendered header and tabs, and the
 * records written to the realtime database and storage. The helpers below find tabs by fragment
 * class, read a stored profile, the current season's all-star votes and a user's notifications,
 * and fill a season with votes. The tests treat the most recent signUp as the user viewing the
 * profile.
 */
package com.solrelix.admin.iscout.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.fragment.ViewConquests;
import com.solrelix.admin.iscout.fragment.ViewStats;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.AllStarVote;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Notificacao;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Seguidor;
import com.solrelix.admin.iscout.model.Solicitacao;
import com.solrelix.admin.iscout.model.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewProfileTest extends AppTest {

    /**
     * Phone key of the profile most tests open; the same key is used to read that profile, its
     * votes and its notifications.
     */
    private static final String BIA = "+5511911110001";
    /**
     * Computed once, when the class loads, from the current date, so votes() reads the season that
     * the date falls in.
     */
    private static final String SEASON = SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime());

    /** Opens a profile with the extra its callers pass (MainActivity, rankings, notifications). */
    private static ViewProfile open(String profileId) {
        ViewProfile profile = start(ViewProfile.class, new Intent().putExtra("profileId", profileId));
        // Advances the main looper by one simulated second so that delayed posts and database
        // callbacks queued during start run before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return profile;
    }

    /**
     * Returns the root view of the first attached fragment of the given class, or null when the
     * pager has not created that page; callers then fail on the null view.
     */
    private static <T extends Fragment> View tab(ViewProfile profile, Class<T> type) {
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void menu(ViewProfile profile, int id) {
        ((Toolbar) profile.findViewById(R.id.tbr_profile)).getMenu().performIdentifierAction(id, 0);
        // Idles after firing the item so that any writes, dialogs or activity results it started
        // have settled before assertions.
        idle();
    }

    private static Perfil stored(String phone) {
        // Reads what the screen saved, not what it displays, so assertions can tell the two apart.
        return read(new Perfil().getById(phone)).getValue(Perfil.class);
    }

    private static DataSnapshot votes() {
        // Snapshot of every all-star vote of the current season; its value is null once no vote is
        // left.
        return read(DbConfig.getDb().child("allStarVote").child(SEASON));
    }

    private static Notificacao lastNotification(String phone) {
        Notificacao last = null;
        // Keeps whichever child comes last in snapshot order, so the result stays null when the
        // user has no notification.
        for (DataSnapshot child : read(DbConfig.getDb().child("notificacao").child(phone)).getChildren()) {
            last = child.getValue(Notificacao.class);
        }
        return last;
    }

    @Test
    public void profileShowsTheHeaderTabsStatsAndTheChosenSeason() {
        signUp("Ana Lima", "11", "987654321");
        follow("Bia Maria Souza", BIA, "7");
        // Two matches for the profile, one flagged true and one false, passed the values 6 and 8;
        // the header and stats checked below are derived from these.
        played(BIA, 1700000000000L, 6f, true, scout(10, 1, 4, 5, 2, 1));
        played(BIA, 1700086400000L, 8f, false, scout(4, 0, 2, 3, 0, 1));
        ViewProfile profile = open(BIA);

        // The seeded name has three words, but the header shows only the first and the last.
        assertEquals("Bia Souza", text(profile.getWindow().getDecorView(), R.id.txv_profile_full_name));
        assertEquals("7", text(profile.getWindow().getDecorView(), R.id.txv_profile_fav_number));
        assertEquals("PG", text(profile.getWindow().getDecorView(), R.id.txv_profile_position_short_name));
        // Another user's profile has two pages; the owner's own profile has three, as the next
        // test checks.
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.vp_profile)).getAdapter().getCount());
        assertTrue(tab(profile, ViewConquests.class).findViewById(R.id.lnt_victories).getVisibility() == View.VISIBLE);
        View stats = tab(profile, ViewStats.class);
        // Two matches with one of them won gives 1 / 2, shown as .500.
        assertEquals("2 1 .500", text(stats, R.id.txv_profile_matches_played) + " " + text(stats, R.id.txv_profile_victories_count)
                + " " + text(stats, R.id.txv_profile_matches_percentage));
        // The 31 total points over 2 matches average 15.5, and 7.0 is the mean of the 6 and 8
        // passed to played.
        assertEquals("15.5 31 7.0", text(stats, R.id.txv_profile_points) + " " + text(stats, R.id.txv_profile_total_points)
                + " " + text(stats, R.id.txv_rating_value));

        tap(profile, R.id.lnt_profile_season);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Picking the dialog's second season reloads the profile, so the looper must run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No match was seeded in that season, so the stats fall to zero and the victories show
        // their empty layout.
        assertEquals(SeasonHelper.getSeasonNameBySeason("2019"), text(profile.getWindow().getDecorView(), R.id.txv_season_name));
        assertEquals("0", text(tab(profile, ViewStats.class), R.id.txv_profile_matches_played));
        assertTrue(tab(profile, ViewConquests.class).findViewById(R.id.lnt_victories_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ownerEditsTheProfileAndUploadsTheScaledAvatar() throws Exception {
        String ana = signUp("Ana Lima", "11", "987654321");
        ViewProfile profile = open(ana);
        // Opening one's own profile adds a third page.
        assertEquals(3, ((ViewPager) profile.findViewById(R.id.vp_profile)).getAdapter().getCount());

        menu(profile, R.id.action_edit_profile);
        type(profile, R.id.edt_profile_name, "Ana Maria Lima");
        type(profile, R.id.edt_profile_fav_number, "10");
        menu(profile, R.id.action_save_profile);
        // Saving keeps the header at first and last name, so the three-word name still shows in
        // two words while the stored records carry it whole.
        assertEquals("Ana Lima", text(profile.getWindow().getDecorView(), R.id.txv_profile_full_name));
        assertEquals("Ana Maria Lima", stored(ana).getNome());
        assertEquals("10", stored(ana).getNumeroPreferido());
        // The new name is written to the user record and to the user's own athlete entry as well
        // as to the profile.
        assertEquals("Ana Maria Lima", read(new Usuario().getById(ana)).getValue(Usuario.class).getNome());
        assertEquals("Ana Maria Lima", read(new Atleta().getByUser(ana, ana)).getValue(Atleta.class).getNome());

        // Slip 7: the avatar uploaded is the picture scaled to 96 wide, not the 400x300 original.
        pickPicture(profile, () -> menu(profile, R.id.menu_edit_avatar), 400, 300);
        byte[] avatar = FirebaseStorage.getInstance().getReference()
                .child("avatars/" + ana + ".png").getBytes(Long.MAX_VALUE).getResult();
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // Scaling keeps the aspect ratio: 400 x 300 scaled to 96 wide gives 96 * 300 / 400 = 72
        // high.
        assertEquals(96, uploaded.getWidth());
        assertEquals(72, uploaded.getHeight());
        assertTrue(stored(ana).getAvatar() != null);

        // The full picture is stored apart from the avatar, as a JPEG under profile/.
        pickPicture(profile, () -> menu(profile, R.id.menu_edit_picture), 400, 300);
        assertTrue(FirebaseStorage.getInstance().getReference().child("profile/" + ana + ".jpg")
                .getBytes(Long.MAX_VALUE).isSuccessful());
        assertEquals("0", stored(ana).getIsUltimaPartidaProfile());

        // A picture that cannot be read leaves the avatar as it is.
        menu(profile, R.id.menu_edit_avatar);
        // Answers the pending picker request with a file that does not exist in the cache
        // directory, so no picture can be decoded from it.
        shadowOf(profile).receiveResult(shadowOf(profile).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(profile.getCacheDir(), "gone.png"))));
        idle();
        assertTrue(stored(ana).getAvatar() != null);
    }

    @Test
    public void editRefusesAShortNameAndAnEmptyNumber() {
        String ana = signUp("Ana Lima", "11", "987654321");
        ViewProfile profile = open(ana);

        menu(profile, R.id.action_edit_profile);
        // A two-letter name is refused: the field gets an error and nothing is saved.
        type(profile, R.id.edt_profile_name, "Jo");
        menu(profile, R.id.action_save_profile);
        assertEquals(profile.getString(R.string.view_profile_name_incomplete),
                ((EditText) profile.findViewById(R.id.edt_profile_name)).getError());
        // A valid name alone is not enough; an empty favourite number is refused as well.
        type(profile, R.id.edt_profile_name, "Joana");
        type(profile, R.id.edt_profile_fav_number, "");
        menu(profile, R.id.action_save_profile);
        assertEquals(profile.getString(R.string.view_profile_fav_number_empty),
                ((EditText) profile.findViewById(R.id.edt_profile_fav_number)).getError());
        // Neither refused save changed the stored name.
        assertEquals("Ana Lima", stored(ana).getNome());
    }

    @Test
    public void starVotesAndUnvotesAnAllStarAndTellsTheCandidate() {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bia Souza", BIA, "7");
        ViewProfile profile = open(BIA);

        // Tapping the star on another user's profile writes one vote for the current season and
        // notifies the candidate.
        tap(profile, R.id.lnt_profile_allstar);
        DataSnapshot vote = votes().getChildren().iterator().next();
        assertEquals(BIA, vote.getValue(AllStarVote.class).getCandidatoId());
        assertEquals(ana, vote.getValue(AllStarVote.class).getEleitorId());
        // The vote sends notification type "8", and its profile id points back to the voter.
        assertEquals("8", lastNotification(BIA).getTipo());
        assertEquals(ana, lastNotification(BIA).getPerfilId());

        // A second tap withdraws the vote; since it was the only one, the whole season node is
        // gone.
        tap(profile, R.id.lnt_profile_allstar);
        assertNull(votes().getValue());
    }

    /** The user has already cast this many votes this season (the calls the star makes). */
    private static void voted(String voter, int count) {
        // Each vote goes to a different candidate phone built from the index, and all of them come
        // from the same voter.
        for (int i = 0; i < count; i++) {
            AllStarVote vote = new AllStarVote();
            vote.setCandidatoId("+55119000000" + i);
            vote.setEleitorId(voter);
            vote.insert(SEASON);
        }
    }

    @Test
    public void theEleventhUnpaidVoteOpensTheOfferInstead() {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bia Souza", BIA, "7");
        voted(ana, 10);
        ViewProfile profile = open(BIA);

        // With ten votes already cast and no premium, the star writes nothing and opens the
        // purchase screen for a subscription.
        tap(profile, R.id.lnt_profile_allstar);
        assertEquals(10, votes().getChildrenCount());
        Intent offer = shadowOf(profile).getNextStartedActivity();
        assertEquals(BuyProducts.class.getName(), offer.getComponent().getClassName());
        assertEquals("subs", offer.getStringExtra("purchaseType"));
    }

    @Test
    public void premiumVotesGoOnToTwenty() throws Exception {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bia Souza", BIA, "7");
        follow("Caio Reis", "+5511911110002", "9");
        voted(ana, 10);
        ViewProfile profile = open(BIA);
        tap(profile, R.id.lnt_profile_allstar);
        // Completes the purchase through the offer screen, after which the preferences report
        // premium.
        buyPremium(shadowOf(profile).getNextStartedActivity());
        assertTrue(new Preferencias(RuntimeEnvironment.getApplication()).isPremium());
        // Nine more votes bring the total to 19, so exactly one more fits under the limit of 20.
        voted(ana, 9);

        tap(open(BIA), R.id.lnt_profile_allstar);
        assertEquals(20, votes().getChildrenCount());
        // The 21st vote, for another candidate, is refused with a toast and leaves the count at
        // 20.
        tap(open("+5511911110002"), R.id.lnt_profile_allstar);
        assertEquals(20, votes().getChildrenCount());
        assertEquals(profile.getString(R.string.allstar_vote_limited), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followRequestThenTheFollowersList() {
        String ana = signUp("Ana Lima", "11", "987654321");
        // bia signs up last, so bia is the one viewing ana's profile below.
        String bia = signUp("Bia Souza", "11", "911110001");
        ViewProfile profile = open(ana);

        // A viewer who does not follow the profile yet sees the follow switch.
        assertTrue(shown(profile, R.id.lnt_follow_user));
        // The switch does not follow at once: it stores a request and notifies ana with type "1",
        // pointing back to bia.
        tap(profile, R.id.swt_follow_profile);
        assertTrue(read(Solicitacao.getBySolicitanteId(ana, bia)).getValue() != null);
        assertEquals("1", lastNotification(ana).getTipo());
        assertEquals(bia, lastNotification(ana).getPerfilId());

        // Ana accepts in her main screen's request dialog (SolicitationAdapter's calls).
        Solicitacao.remove(ana, bia);
        Atleta followed = new Atleta();
        followed.setNome("Ana Lima");
        followed.setTelefone(ana);
        followed.insertToUser(bia);
        Seguidor follower = new Seguidor();
        follower.setTelefone(ana);
        follower.setCadastradoEm(SeasonHelper.getNowDateTime());
        follower.insertUserAsFollower(bia);

        profile = open(ana);
        // Once accepted, the follow switch is hidden and the follower count reads 1.
        assertFalse(shown(profile, R.id.lnt_follow_user));
        assertEquals("1", text(profile.getWindow().getDecorView(), R.id.txv_profile_followers_count));
        tap(profile, R.id.lnt_followers);
        // The followers dialog lists a single row, for bia's name.
        RecyclerView followers = ShadowDialog.getLatestDialog().findViewById(R.id.rcv_athletes);
        assertEquals(1, followers.getAdapter().getItemCount());
        assertEquals("Bia Souza", text(followers.getChildAt(0), R.id.txv_athlete_name));
    }
}
