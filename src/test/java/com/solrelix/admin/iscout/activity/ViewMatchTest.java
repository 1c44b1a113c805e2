/*
 * Exercises the match screen on a finished or open match built through the model classes. It
 * covers the summary page's team points, victory marks and per-team leaders, the two team pages,
 * picture picking and upload, sharing, and back navigation chosen by where the screen was opened
 * from. Most tests call finishedMatch first, which fills the ana and id fields; open and
 * participation then read those fields. Pages are read by asking the pager's adapter for each
 * position's fragment. Stored pictures are read back as bytes from cloud storage.
 */
package com.solrelix.admin.iscout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.fragment.ViewMatchResume;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Scout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets the uploaded avatar be decoded into a real bitmap so its scaled size
 * can be checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewMatchTest extends AppTest {

    /**
     * Bruno's phone is fixed because follow takes it as given, while Ana's comes back from signUp.
     */
    private static final String BRUNO = "+5511912345678";

    /**
     * Set by finishedMatch or at the start of a test; it must be set before open or participation
     * are called.
     */
    private String ana;
    private String id;

    @Test
    public void aFinishedMatchShowsItsLeadersAndTeamsTakesItsPicturesAndSharesTheSummary() throws Exception {
        finishedMatch();
        ViewMatch view = start(ViewMatch.class, open("10", null));
        // Picks a 400x300 avatar and an 800x600 cover under participation type 10, under which the
        // pictures can be changed.
        pickPicture(view, R.id.img_config_match_avatar, 400, 300);
        pickPicture(view, R.id.img_match_edit_profile, 800, 600);

        // Slip 7: the avatar uploaded is the picture scaled to 96x96 at most, not the original.
        byte[] avatar = stored("avatars/" + id + ".png");
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // A 400x300 picture scaled to fit 96x96 keeps its 4:3 ratio, so its width becomes 96 and
        // its height 300*96/400 = 72.
        assertEquals(96, uploaded.getWidth());
        assertEquals(72, uploaded.getHeight());
        // The cover is stored as a JPEG under its own path, and both pictures end up recorded on
        // the stored match.
        assertNotNull(stored("profile/" + id + ".jpg"));
        Partida saved = read(new Partida().getById(id)).getValue(Partida.class);
        assertNotNull(saved.getAvatar());
        assertNotNull(saved.getProfile());

        // Opened again, with the cover that sharing needs.
        view = start(ViewMatch.class, open("10", null));
        View summary = page(view, 0);
        // Team A's three two-pointers give 6 and team B's one three gives 3, so only team A shows
        // the victory mark.
        assertEquals("6", text(summary, R.id.txv_resume_teamA_pts));
        assertEquals("3", text(summary, R.id.txv_resume_teamB_pts));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.img_teamA_victory).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.img_teamB_victory).getVisibility());
        // The first child of each team's leaders row is its top player: Bruno leads team A with 6
        // points as the first fundamental and carries the MVP mark.
        View leaderA = ((ViewGroup) summary.findViewById(R.id.lnt_teamA_features)).getChildAt(0);
        assertEquals("Bruno Dias", text(leaderA, R.id.txv_feature_athlete_name));
        assertEquals(View.VISIBLE, leaderA.findViewById(R.id.img_athlete_resume_mvp).getVisibility());
        assertEquals("PTS", text(leaderA, R.id.txv_first_fundamental));
        assertEquals("6", text(leaderA, R.id.txv_first_fundamental_value));
        View leaderB = ((ViewGroup) summary.findViewById(R.id.lnt_teamB_features)).getChildAt(0);
        assertEquals("Ana Lima", text(leaderB, R.id.txv_feature_athlete_name));

        // Page 1 is team A and page 2 is team B, and each lists only its own player.
        View teamA = page(view, 1);
        ListView players = teamA.findViewById(R.id.lsv_team_resume_athletes);
        ListView scouts = teamA.findViewById(R.id.lsv_team_resume_scouts);
        assertEquals(1, players.getAdapter().getCount());
        assertEquals("Bruno Dias", text(players.getAdapter().getView(0, null, players), R.id.txv_athlete_resume_name));
        View line = scouts.getAdapter().getView(0, null, scouts);
        // Bruno's scout line shows 6 points, 2 rebounds and 3/3 field goals from his three made
        // two-pointers.
        assertEquals("6", text(line, R.id.txv_resume_scout_pts));
        assertEquals("2", text(line, R.id.txv_resume_scout_reb));
        assertEquals("3/3", text(line, R.id.txv_resume_scout_fg));
        assertEquals("Ana Lima", text(page(view, 2).findViewById(R.id.lsv_team_resume_athletes), 0));

        // The first share option starts a chooser wrapping a JPEG send intent, and the stream it
        // carries must open through the content resolver and hold bytes.
        summary.findViewById(R.id.btn_share_match).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream shared = view.getContentResolver().openInputStream(image)) {
            assertTrue(shared.available() > 0);
        }
        // Sharing the features leaves them on the summary.
        summary.findViewById(R.id.btn_share_match).performClick();
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Option 1 shares the features block, which must still be shown afterwards.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertTrue(summary.findViewById(R.id.lnt_match_features).isShown());

        view.onBackPressed();
        // Queued work must run before checking, so that leaving has stamped when Ana viewed the
        // match on her own match link.
        idle();
        assertTrue(view.isFinishing());
        assertNotNull(read(DbConfig.getDb().child("atletaPartida").child(ana).child(id).child("visualizadaEm")).getValue());
    }

    @Test
    public void aMatchFinishedInPerformMatchOpensFinishedAndStaysSoWhenAPictureIsPicked() throws Exception {
        // Builds the finished state through PerformMatch's own screens rather than through
        // finishedMatch.
        ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        id = createMatch().getStringExtra("matchId");
        // Clears activities started during setup so they cannot be mistaken for the one that
        // finishing opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PerformMatch perform = start(PerformMatch.class, open("10", null));
        ((ViewGroup) perform.findViewById(R.id.rlt_teamA_pos1)).findViewById(R.id.rlt_athlete_scout).performClick();
        perform.findViewById(R.id.lnt_athleteA_scout).findViewById(R.id.img_scout_two_point).performClick();
        // Half a second of main-looper time lets the scoring's delayed work run before the match
        // is finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(perform).clickMenuItem(R.id.menu_finish_match);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five seconds of looper time cover the finishing work and the hand-over to the match
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Opening the match screen with the exact intent PerformMatch started checks the hand-over
        // path.
        ViewMatch view = start(ViewMatch.class, shadowOf(perform).getNextStartedActivity());
        View summary = page(view, 0);
        // Opened through that hand-over, the match shows as finished, with its features, victory
        // mark and share button.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.lnt_match_features).getVisibility());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.img_teamA_victory).getVisibility());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.btn_share_match).getVisibility());
        pickPicture(view, R.id.img_config_match_avatar, 400, 300);
        // Picking a picture afterwards must not clear the finish time on the stored match.
        assertNotNull(read(new Partida().getById(id)).getValue(Partida.class).getFinalizadaEm());
    }

    @Test
    public void leavingBeforeTheLeadersLoadIsQuiet() {
        finishedMatch();
        // Only created here, so the rest of the lifecycle can be driven step by step below.
        ActivityController<ViewMatch> screen = Robolectric.buildActivity(ViewMatch.class, open("10", null)).create();
        // The user leaves once the summary has asked for its players, before their profiles answer.
        screen.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                // Posting the teardown rather than running it inline lets the fragment finish its
                // view setup first. The screen is then destroyed before the leaders' reads answer,
                // and the test passes only if those late answers raise nothing.
                if (fragment instanceof ViewMatchResume) new Handler(Looper.getMainLooper()).post(() -> screen.pause().stop().destroy());
            }
        }, false);

        // The posted teardown runs while these lifecycle steps move the screen forward, so it ends
        // destroyed.
        screen.start().postCreate(null).resume().visible();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void aFollowerCannotChangeThePictures() {
        finishedMatch();
        // Type 0 opens the match as a follower: the cover edit control is hidden, and tapping the
        // avatar starts no picker.
        ViewMatch view = start(ViewMatch.class, open("0", null));

        assertFalse(shown(view, R.id.img_match_edit_profile));
        view.findViewById(R.id.img_config_match_avatar).performClick();
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void backReturnsToTheScreenItCameFrom() {
        finishedMatch();
        // Opened from "perform", back reopens PerformMatch with the same match id and
        // participation type.
        ViewMatch fromPerform = start(ViewMatch.class, open("10", "perform"));
        fromPerform.onBackPressed();
        Intent perform = shadowOf(fromPerform).getNextStartedActivity();
        assertEquals(PerformMatch.class.getName(), perform.getComponent().getClassName());
        assertEquals(id, perform.getStringExtra("matchId"));
        assertEquals("10", perform.getStringExtra("participationType"));

        // Opened from "profile", back opens the profile named by the profileId extra.
        ViewMatch fromProfile = start(ViewMatch.class, open("0", "profile").putExtra("profileId", BRUNO));
        fromProfile.onBackPressed();
        Intent profile = shadowOf(fromProfile).getNextStartedActivity();
        assertEquals(ViewProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(BRUNO, profile.getStringExtra("profileId"));

        // Opened from "notification", back opens the main screen and also finishes this one.
        ViewMatch fromNotice = start(ViewMatch.class, open("0", "notification"));
        fromNotice.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(fromNotice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromNotice.isFinishing());
    }

    @Test
    public void anOpenMatchHasNoLeadersNorSharingAndAMissingOneCloses() {
        ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        id = createMatch().getStringExtra("matchId");
        // A match that was created but never finished hides the features block and the share
        // button.
        View summary = page(start(ViewMatch.class, open("10", null)), 0);
        assertEquals(View.GONE, summary.findViewById(R.id.lnt_match_features).getVisibility());
        assertFalse(summary.findViewById(R.id.btn_share_match).getVisibility() == View.VISIBLE);

        // An id with no stored match behind it makes the screen close itself at once.
        id = "1+0" + ana;
        assertTrue(start(ViewMatch.class, open("10", null)).isFinishing());
    }

    /**
     * Ana and Bruno's match (Bruno on team A, Ana on team B), scored with the calls PerformMatch's
     * scout panel makes (Bruno three two-pointers and two rebounds, Ana one three), Bruno its MVP,
     * and finished as ViewMatch stamps it when PerformMatch hands it over.
     */
    private void finishedMatch() {
        ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        id = createMatch().getStringExtra("matchId");
        // The id is set on the read copy by hand for the update calls below.
        Partida match = read(new Partida().getById(id)).getValue(Partida.class);
        match.setId(id);
        Atleta bruno = participation(BRUNO);
        Scout brunoScout = bruno.getScouts().get(0);
        Scout teamA = match.getScoutEquipeA().get(0);
        // Each score goes to both the player's scout and the team's scout, keeping team totals
        // equal to their players': three two-pointers give 6 and two rebounds give 2.
        for (int i = 0; i < 3; i++) {
            brunoScout.add2pt();
            teamA.add2pt();
        }
        for (int i = 0; i < 2; i++) {
            brunoScout.addRebound();
            teamA.addRebound();
        }
        Atleta anaPlayer = participation(ana);
        anaPlayer.getScouts().get(0).add3pt();
        match.getScoutEquipeB().get(0).add3pt();
        // Participations and match totals are written first; the MVP flag and the finish stamp
        // come last.
        bruno.updateParticipacao(id);
        anaPlayer.updateParticipacao(id);
        match.update();
        bruno.setIsMvp("1");
        bruno.updateIsMvpParticipacao(id);
        match.updateFinalizada(id);
        // Runs queued work so the writes have landed, then clears activities started along the way
        // so each test's first started activity is its own.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private Intent open(String participationType, String fromActivity) {
        Intent intent = new Intent().putExtra("matchId", id).putExtra("participationType", participationType);
        // fromActivity is put only when given, so a null leaves the extra absent rather than set
        // to null.
        return fromActivity == null ? intent : intent.putExtra("fromActivity", fromActivity);
    }

    private Atleta participation(String phone) {
        // Participation is read by match id and then by phone, and the phone is set on the
        // returned copy for the update calls that use it.
        Atleta athlete = read(DbConfig.getDb().child("participacao").child(id).child(phone)).getValue(Atleta.class);
        athlete.setTelefone(phone);
        return athlete;
    }

    private static View page(ViewMatch view, int position) {
        ViewPager pager = view.findViewById(R.id.vp_resume_match);
        // Asks the pager's adapter for the fragment at that position and returns its view; the
        // positions run summary, team A, team B.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(ListView list, int position) {
        // Builds that row's view from the list's own adapter and reads its player name.
        return text(list.getAdapter().getView(position, null, list), R.id.txv_athlete_resume_name);
    }

    private static byte[] stored(String path) {
        // Long.MAX_VALUE lifts the download size cap; getResult is read at once, so the download
        // must already be complete or the task throws.
        return FirebaseStorage.getInstance().getReference().child(path).getBytes(Long.MAX_VALUE).getResult();
    }
}
