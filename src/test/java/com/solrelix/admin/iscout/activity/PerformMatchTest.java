/*
 * Tests for PerformMatch, the live scoring screen: moving players between court and bench by drag
 * and drop, tapping stats, finishing or resetting a match, and opening a match that is already
 * finished or missing. create and match build a two-player match between Ana and the followed
 * Bruno, then open it with a participation type. scout, drag and yes drive the screen, while
 * participation and rating read results back from the database. The finishing path is checked end
 * to end: summary screen, MVP and double digits, winner flags, ratings, conquests, credits and a
 * follower's notification.
 */
package com.solrelix.admin.iscout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.OffCourtAthletes;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Notificacao;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Rating;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PerformMatchTest extends AppTest {

    private static final String BRUNO = "+5511912345678";

    private String ana;
    private String id;

    @Test
    public void scoringPlacingAndFinishingRateThePlayersAndOpenTheSummary() {
        // Type "10" opens the screen with scoring rights; the permission test opens a second
        // screen with "0", which has none.
        PerformMatch perform = match("10");
        // Ana brings 100 career points from an earlier match, so her next point earns a conquest.
        played(ana, 1700000000000L, 6f, false, scout(50, 0, 0, 0, 0, 0));

        // Ana (team B) is taken off court and placed back at position 3.
        drag(player(perform, R.id.rlt_teamB_pos1), perform.findViewById(R.id.frl_teamB_off_court));
        // Ana is team B's only player, so the bench then holds exactly her.
        RecyclerView bench = perform.findViewById(R.id.rcv_teamB_off_court_athletes);
        assertEquals(1, bench.getAdapter().getItemCount());
        drag(bench.getChildAt(0).findViewById(R.id.frl_athlete), perform.findViewById(R.id.rlt_teamB_pos3));
        // Dropping her on position 3 empties the bench and stores her court position as "3".
        assertEquals(0, bench.getAdapter().getItemCount());
        assertEquals("3", participation(ana).getPosQuadra());

        // Bruno, at team A position 1: five two-pointers make 10 points and ten rebounds add 10;
        // Ana's one free throw gives team B 1.
        scout(perform, R.id.rlt_teamA_pos1, R.id.img_scout_two_point, 5);
        scout(perform, R.id.rlt_teamA_pos1, R.id.img_scout_rebound, 10);
        scout(perform, R.id.rlt_teamB_pos3, R.id.img_scout_free_throw, 1);
        assertEquals("10", ((TextView) perform.findViewById(R.id.txv_teamA_score)).getText().toString());
        assertEquals("1", ((TextView) perform.findViewById(R.id.txv_teamB_score)).getText().toString());
        assertEquals("10", ((TextView) player(perform, R.id.rlt_teamA_pos1).findViewById(R.id.txv_ath_rebounds)).getText().toString());

        shadowOf(perform).clickMenuItem(R.id.menu_finish_match);
        yes();
        // Four seconds of looper time let the finishing work, including delayed steps, complete
        // before the summary is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent summary = shadowOf(perform).getNextStartedActivity();
        assertEquals(ViewMatch.class.getName(), summary.getComponent().getClassName());
        assertEquals("1", summary.getStringExtra("finished"));
        Atleta bruno = participation(BRUNO);
        assertEquals("1", bruno.getIsMvp());
        // Bruno reached 10 in both points and rebounds, giving double-digit value "2"; team A won
        // 10-1, so he also gets the winner flag.
        assertEquals("2", bruno.getDigitosDuplos());
        assertEquals("1", read(DbConfig.getDb().child("atletaPartida").child(BRUNO).child(id).child("isVencedor")).getValue());
        // Ana, on the losing side, has no winner flag at all.
        assertNull(read(DbConfig.getDb().child("atletaPartida").child(ana).child(id).child("isVencedor")).getValue());
        // The part ratings, Bruno's 20.5 and Ana's 1, filled up to 20 players at their average: 215.
        float total = 21.5f + 21.5f / 2 * 18;
        // Worked: 5 × 20 × 20.5 / 215 ≈ 9.535, plus 5 × 0.7 = 3.5, gives about 13.035 for Bruno.
        assertEquals(5f * 20 * 20.5f / total + 5f * (0.4f + 0.2f + 0.1f), rating(BRUNO), 0.001f);
        // Ana: 5 × 20 × 1 / 215 ≈ 0.465, plus 5 × 0.2 = 1.0, about 1.465.
        assertEquals(5f * 20 * 1f / total + 5f * 0.2f, rating(ana), 0.001f);
        List<String> conquests = new ArrayList<>();
        for (DataSnapshot conquest : read(DbConfig.getDb().child("perfilConquista").child(BRUNO).child(id)).getChildren()) {
            conquests.add(conquest.getValue(Conquista.class).getTipo());
        }
        // Bruno's conquests for this match are stored in the order victory, mvp, doubleDigit.
        assertEquals("[victory, mvp, doubleDigit]", conquests.toString());
        // doisPt under perfilScout/phone/match/"0" holds the count of two-pointers, 5, not the 10
        // points they made.
        assertEquals(5, read(DbConfig.getDb().child("perfilScout").child(BRUNO).child(id).child("0").child("doisPt")).getValue(Integer.class).intValue());
        // Ana's personal conquest pays her a credit (10 at sign-up, 5 spent on the match).
        assertEquals("100_points,", participation(ana).getConquistasPessoais());
        assertEquals("6", read(DbConfig.getDb().child("usuario").child(ana).child("creditos")).getValue());
        List<String> ledger = new ArrayList<>();
        for (DataSnapshot child : read(new Movimentacao().getByUser(ana)).getChildren()) {
            Movimentacao movement = child.getValue(Movimentacao.class);
            ledger.add(movement.getTipo() + " " + movement.getValor());
        }
        // The conquest credit appears in her ledger as type "3" with value 1.
        assertTrue(ledger.contains("3 1"));
        // Ana follows Bruno: she hears of his MVP.
        Notificacao notice = null;
        // Keeps the last notification stored under Ana.
        for (DataSnapshot child : read(DbConfig.getDb().child("notificacao").child(ana)).getChildren()) {
            notice = child.getValue(Notificacao.class);
        }
        // Type "3" carrying Bruno's id is the notice of his MVP.
        assertEquals("3", notice.getTipo());
        assertEquals(BRUNO, notice.getPerfilId());
    }

    @Test
    public void aPlayerWithNoNameIsScouted() {
        create();
        // As CreateMatch adds a team member who has no profile.
        Atleta bruno = participation(BRUNO);
        // The phone is set so the write goes back under Bruno, now with a null name.
        bruno.setTelefone(BRUNO);
        bruno.setNome(null);
        bruno.updateParticipacao(id);
        PerformMatch perform = start(PerformMatch.class, new Intent()
                .putExtra("matchId", id).putExtra("participationType", "10"));

        scout(perform, R.id.rlt_teamA_pos1, R.id.img_scout_two_point, 1);
        // One two-pointer by the nameless player still counts, and team A shows 2.
        assertEquals("2", ((TextView) perform.findViewById(R.id.txv_teamA_score)).getText().toString());
    }

    @Test
    public void aTieIsNotFinished() {
        PerformMatch perform = match("10");
        scout(perform, R.id.rlt_teamA_pos1, R.id.img_scout_two_point, 1);
        scout(perform, R.id.rlt_teamB_pos1, R.id.img_scout_two_point, 1);

        shadowOf(perform).clickMenuItem(R.id.menu_finish_match);

        // The 2-2 tie is refused with a toast before any confirm dialog, so nothing is started and
        // no MVP is stored.
        assertEquals(text(R.string.perform_mat_finish_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(perform).getNextStartedActivity());
        assertNull(participation(BRUNO).getIsMvp());
    }

    @Test
    public void noPermissionOrNobodyOnCourtIsNotFinished() {
        PerformMatch perform = match("10");
        scout(perform, R.id.rlt_teamA_pos1, R.id.img_scout_two_point, 1);

        // A second screen on the same match with type "0": tapping a player opens no scout panel,
        // and finishing is refused for lack of permission.
        PerformMatch follower = start(PerformMatch.class, new Intent()
                .putExtra("matchId", id).putExtra("participationType", "0"));
        player(follower, R.id.rlt_teamA_pos1).performClick();
        assertFalse(shown(follower, R.id.lnt_athleteA_scout));
        shadowOf(follower).clickMenuItem(R.id.menu_finish_match);
        assertEquals(text(R.string.perform_mat_finish_perm_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With both players dragged off court, finishing is refused with the same error as a tie,
        // even though team A leads 2-0.
        drag(player(perform, R.id.rlt_teamA_pos1), perform.findViewById(R.id.frl_teamA_off_court));
        drag(player(perform, R.id.rlt_teamB_pos1), perform.findViewById(R.id.frl_teamB_off_court));
        shadowOf(perform).clickMenuItem(R.id.menu_finish_match);
        assertEquals(text(R.string.perform_mat_finish_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(participation(BRUNO).getIsMvp());
    }

    @Test
    public void resetClearsEveryScout() {
        PerformMatch perform = match("10");
        scout(perform, R.id.rlt_teamA_pos1, R.id.img_scout_three_point, 2);
        scout(perform, R.id.rlt_teamB_pos1, R.id.img_scout_assist, 1);

        shadowOf(perform).clickMenuItem(R.id.menu_reset_match);
        yes();

        Partida match = read(new Partida().getById(id)).getValue(Partida.class);
        // Reset brings both scores and every player's stats back to 0.
        assertEquals(0, match.getPontosEquipeA());
        assertEquals(0, participation(BRUNO).getPartPontos());
        assertEquals(0, participation(ana).getPartAssistencias());
        assertEquals("0", ((TextView) perform.findViewById(R.id.txv_teamA_score)).getText().toString());
        assertEquals(text(R.string.menu_reset_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedMatchOpensItsSummaryAndAMissingOneCloses() {
        create();
        // The match is marked finished before the screen opens, so starting it goes straight to
        // the summary.
        new Partida().updateFinalizada(id);
        idle();
        PerformMatch finished = start(PerformMatch.class, new Intent()
                .putExtra("matchId", id).putExtra("participationType", "10"));
        Intent summary = shadowOf(finished).getNextStartedActivity();
        assertEquals(ViewMatch.class.getName(), summary.getComponent().getClassName());
        assertEquals(id, summary.getStringExtra("matchId"));
        assertEquals(text(R.string.perform_mat_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(finished.isFinishing());

        // No match was created under this id, so the screen shows the deleted-match toast and
        // closes.
        PerformMatch missing = start(PerformMatch.class, new Intent()
                .putExtra("matchId", "1+0" + ana).putExtra("participationType", "10"));
        assertEquals(text(R.string.perform_mat_deleted_error), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void aBenchRowReusedForAnExamplePlayerDropsThePhotoItShowed() throws Exception {
        PerformMatch perform = match("10");
        // An 8×8 PNG stored as Ana's avatar gives her bench row a real photo to load.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        DbConfig.getStorageReference().child("avatars").child(ana + ".png").putBytes(png.toByteArray());
        drag(player(perform, R.id.rlt_teamB_pos1), perform.findViewById(R.id.frl_teamB_off_court));
        // An example player, who has no photo, joins Ana on the bench.
        Atleta example = participation(ana);
        // Ana's participation is saved again under phone "0" and marked fake, so the bench gains a
        // second row with no photo.
        example.setTelefone("0");
        example.setFake("1");
        example.updateParticipacao(id);
        idle();

        RecyclerView bench = perform.findViewById(R.id.rcv_teamB_off_court_athletes);
        RecyclerView.ViewHolder row = bench.findViewHolderForAdapterPosition(0);
        ImageView avatar = row.itemView.findViewById(R.id.img_athlete_scout_avatar);
        // Waits up to 100 × 20 ms, two seconds, for the photo to load and be set on row 0.
        for (int i = 0; i < 100 && avatar.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(avatar.getDrawable());
        ((OffCourtAthletes) bench.getAdapter()).onBindViewHolder((OffCourtAthletes.ViewHolder) row, 1);
        // Binding position 1, the example player, into the holder that showed Ana's photo must
        // clear that photo.
        assertNull(avatar.getDrawable());
    }

    /**
     * Ana signs up, follows Bruno and creates a match with both; CreateMatch puts Ana on team B
     * and Bruno on team A, each on court at position 1.
     */
    private void create() {
        // Ana's phone is kept for the reads the tests make.
        ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        id = createMatch().getStringExtra("matchId");
        // Drops the activity starts recorded by sign-up and match creation, so
        // getNextStartedActivity in each test sees only what PerformMatch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A new match, open in PerformMatch as ConfigMatch opens it. */
    private PerformMatch match(String participationType) {
        create();
        return start(PerformMatch.class, new Intent()
                .putExtra("matchId", id).putExtra("participationType", participationType));
    }

    private static View player(PerformMatch perform, int position) {
        // Each court position container holds one player view with this id.
        return ((ViewGroup) perform.findViewById(position)).findViewById(R.id.rlt_athlete_scout);
    }

    /** Opens the scout panel of the player at a court position and taps one stat, times times. */
    private static void scout(PerformMatch perform, int position, int stat, int times) {
        for (int i = 0; i < times; i++) {
            player(perform, position).performClick();
            // Only team A's position 1 maps to team A's scout panel; every other position id is
            // looked up in team B's panel, which covers the positions these tests tap.
            int panel = position == R.id.rlt_teamA_pos1 ? R.id.lnt_athleteA_scout : R.id.lnt_athleteB_scout;
            perform.findViewById(panel).findViewById(stat).performClick();
            // Half a second of looper time after each tap lets that stat's posted work run before
            // the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** A long press on dragged and a drop on target (which hears the drag start first). */
    private static void drag(View dragged, View target) {
        // The long press begins the drag on the dragged view before the target hears any events.
        dragged.performLongClick();
        target.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(dragged).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build());
        idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Atleta participation(String phone) {
        // Reads participacao/matchId/phone fresh on each call.
        return read(DbConfig.getDb().child("participacao").child(id).child(phone)).getValue(Atleta.class);
    }

    private float rating(String phone) {
        // Reads the rating given to phone for this match.
        return read(Rating.getByPerfilId(phone).child(id)).getValue(Rating.class).getValor();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
