/*
 * Tests for ManageParticipants, where a match's creator moves players on and off court, between
 * teams and through a line-up swap, and edits each player's role. Every test builds the same
 * twelve-player match with createTwelvePlayerMatch, which sets the id field. stored and match use
 * that id to read participations and the match back from the database. The screen is started with
 * participation type "10" for the creator and "0" for a plain player. row asks the list adapter
 * for a fresh view per position, so names, lineUp and checkBox see every row whether or not it is
 * laid out.
 */
package com.solrelix.admin.iscout.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageParticipantsTest extends AppTest {

    /**
     * These phones follow createTwelvePlayerMatch's pattern: Player A ends in 10 and each later
     * letter adds one, so J ends in 19 and K in 20.
     */
    private static final String PLAYER_A = "+5511900000010";
    private static final String PLAYER_B = "+5511900000011";
    private static final String PLAYER_J = "+5511900000019";
    private static final String PLAYER_K = "+5511900000020";

    /**
     * Set by createTwelvePlayerMatch; stored and match read null paths until a match has been
     * created.
     */
    private String id;

    @Test
    public void theCreatorMovesPlayersOnAndOffCourtAndEditsARole() {
        ManageParticipants screen = open();
        ListView teamA = screen.findViewById(R.id.lsv_teamA);
        ListView teamB = screen.findViewById(R.id.lsv_teamB);
        // At the start, each team has five players on court and one on the bench, ten starters in
        // all.
        assertEquals("[Player A, Player C, Player E, Player G, Player I] [Player K]", lineUp(teamA));
        assertEquals("[Ana Lima, Player B, Player D, Player F, Player H] [Player J]", lineUp(teamB));

        checkBox(teamA, "Player A").performClick();
        idle();
        // Unticking sets the court flag to "0", drops the court position and lowers the starter
        // count from 10 to 9.
        assertEquals("0", stored(PLAYER_A).getEmQuadra());
        assertNull(stored(PLAYER_A).getPosQuadra());
        assertEquals("9", match().getTitularesCount());
        checkBox(teamA, "Player K").performClick();
        idle();
        assertEquals("1", stored(PLAYER_K).getEmQuadra());
        // Ticking bench player K puts him on court at position "1" and brings the count back to
        // 10.
        assertEquals("1", stored(PLAYER_K).getPosQuadra());
        assertEquals("10", match().getTitularesCount());

        // A plain item click on Player B's row opens the edit dialog.
        teamB.performItemClick(null, names(teamB).indexOf("Player B"), 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.swt_edit_part_adm).performClick();
        // Slip 2: switching Admin -> Scoutist keeps the scoutist's type.
        edit.findViewById(R.id.swt_edit_part_scoutist).performClick();
        ((EditText) edit.findViewById(R.id.edt_edit_part_number)).setText("77");
        ((Spinner) edit.findViewById(R.id.spn_edit_participation_caster)).setSelection(1);
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Atleta edited = stored(PLAYER_B);
        // Admin switched on and then scoutist leaves type "20", number 77, and rotation group "A"
        // from spinner position 1.
        assertEquals("20", edited.getTipoParticipacao());
        assertEquals("77", edited.getNumero());
        assertEquals("A", edited.getRodizio());
        Atleta playerB = new Atleta();
        playerB.setTelefone(PLAYER_B);
        // The same type is read again through the player's isAthleteParticipant reference for this
        // match.
        assertEquals("20", read(playerB.isAthleteParticipant(id).child("tipoParticipacao")).getValue());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aColumnShowsTheNameAndStatLineOnANarrowPhone() {
        // The narrow-screen qualifier and native graphics give the text views real measured
        // layouts, so the ellipsis figures reflect actual text widths.
        ListView teamA = open().findViewById(R.id.lsv_teamA);
        TextView name = teamA.getChildAt(0).findViewById(R.id.txv_athlete_name);
        TextView stats = teamA.getChildAt(0).findViewById(R.id.txv_athlete_desc);
        // The name line is not cut at all.
        assertEquals(0, name.getLayout().getEllipsisCount(0));
        // At least the number and points ("#8 - 0p") of the stat line show before it is cut.
        assertTrue(stats.getLayout().getEllipsisStart(0) >= 7);
    }

    @Test
    public void aSixthPlayerOnCourtIsRefused() {
        ManageParticipants screen = open();
        // Team A already has five players on court, so ticking its bench player K would make six.
        CheckBox sixth = checkBox((ListView) screen.findViewById(R.id.lsv_teamA), "Player K");
        sixth.performClick();
        idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.part_lineUp_full),
                ShadowToast.getTextOfLatestToast());
        // The refused tick is undone on screen and nothing is written: K stays off court and the
        // count stays at 10.
        assertFalse(sixth.isChecked());
        assertEquals("0", stored(PLAYER_K).getEmQuadra());
        assertEquals("10", match().getTitularesCount());
    }

    @Test
    public void swappingTheLineUpBenchesEveryStarterAndPutsTheBenchOn() {
        ManageParticipants screen = open();
        // The refresh menu item swaps the line-up.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();

        assertEquals("0", stored(PLAYER_A).getEmQuadra());
        assertEquals("0", stored(PLAYER_B).getEmQuadra());
        assertEquals("1", stored(PLAYER_K).getEmQuadra());
        assertEquals("1", stored(PLAYER_K).getPosQuadra());
        assertEquals("1", stored(PLAYER_J).getEmQuadra());
        // Only the two bench players go on, so the starter count falls from 10 to 2.
        assertEquals("2", match().getTitularesCount());
    }

    @Test
    public void afterASwapTheListsFollowChangesMadeElsewhereOnce() {
        ManageParticipants screen = open();
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();
        // Another phone's PerformMatch swaps Player J and Player K between the teams: two writes
        // that arrive together.
        Atleta j = stored(PLAYER_J);
        Atleta k = stored(PLAYER_K);
        // stored returns the record as read; the phone is set on it before the record is written
        // back under this match with its new team.
        j.setTelefone(PLAYER_J);
        j.setEquipe("A");
        j.updateParticipacao(id);
        k.setTelefone(PLAYER_K);
        k.setEquipe("B");
        k.updateParticipacao(id);
        idle();

        ListView teamA = screen.findViewById(R.id.lsv_teamA);
        ListView teamB = screen.findViewById(R.id.lsv_teamB);
        // A sorted set is compared because the lists put players on court first; J now appears in
        // team A.
        assertEquals("[Player A, Player C, Player E, Player G, Player I, Player J]", new TreeSet<>(names(teamA)).toString());
        // Six rows on each side means each player moved once, with no row left behind or repeated.
        assertEquals(6, teamA.getAdapter().getCount());
        assertEquals(6, teamB.getAdapter().getCount());
        assertTrue(names(teamB).contains("Player K"));
    }

    @Test
    public void aProgrammedRotationSwapsOnlyTheGroupDueThenTheOther() {
        createTwelvePlayerMatch();
        // ConfigMatch's programmed (A/B) rotation, and two players put in group A by the edit
        // dialog.
        Partida programmed = match();
        programmed.setId(id);
        // Rotation type "2" with next group "A" makes the swap act only on players placed in group
        // A.
        programmed.setTipoRodizio("2");
        programmed.setProxRodizio("A");
        programmed.update();
        for (String phone : Arrays.asList(PLAYER_A, PLAYER_K)) {
            Atleta player = stored(phone);
            player.setTelefone(phone);
            player.setRodizio("A");
            player.updateTipoParticipacao(id);
        }
        ManageParticipants screen = start(ManageParticipants.class, manageParticipants(id, "10"));
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();

        // A, a group-A starter, goes off and K, a group-A bench player, comes on; B and J, outside
        // the group, keep their places, and the next group flips to "B".
        assertEquals("0", stored(PLAYER_A).getEmQuadra());
        assertEquals("1", stored(PLAYER_K).getEmQuadra());
        assertEquals("1", stored(PLAYER_B).getEmQuadra());
        assertEquals("0", stored(PLAYER_J).getEmQuadra());
        assertEquals("B", match().getProxRodizio());
    }

    @Test
    public void droppingAPlayerOnTheOtherTeamMovesHimThereOffCourt() {
        ManageParticipants screen = open();
        ListView teamA = screen.findViewById(R.id.lsv_teamA);
        View panelB = screen.findViewById(R.id.lnt_teamB);
        View dragged = row(teamA, "Player A");
        // The panel hears the drag start before the drop, as the system sends them, and the
        // dragged row travels as the event's local state.
        panelB.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, dragged));
        panelB.dispatchDragEvent(drag(DragEvent.ACTION_DROP, dragged));
        idle();

        assertEquals("B", stored(PLAYER_A).getEquipe());
        assertEquals("0", stored(PLAYER_A).getEmQuadra());
        // Team A drops from 6 rows to 5 and team B grows from 6 to 7.
        assertEquals(5, teamA.getAdapter().getCount());
        assertEquals(7, ((ListView) screen.findViewById(R.id.lsv_teamB)).getAdapter().getCount());
    }

    @Test
    public void teamListsPutPlayersOnCourtFirstOrOrderThemByName() {
        ManageParticipants screen = open();
        ListView teamA = screen.findViewById(R.id.lsv_teamA);
        checkBox(teamA, "Player A").performClick();
        idle();
        List<Boolean> onCourt = new ArrayList<>();
        for (int i = 0; i < teamA.getAdapter().getCount(); i++) {
            onCourt.add(((CheckBox) row(teamA, i).findViewById(R.id.chb_athleteConfirm)).isChecked());
        }
        // With A unticked, team A's four starters come first, then the two players off court, A
        // and K.
        assertEquals(Arrays.asList(true, true, true, true, false, false), onCourt);

        // The order menu item sorts team A by name regardless of who is on court.
        shadowOf(screen).clickMenuItem(R.id.action_order);
        assertEquals(Arrays.asList("Player A", "Player C", "Player E", "Player G", "Player I",
                "Player K"), names(teamA));
    }

    @Test
    public void aPlainPlayerCanNeitherSwapTheLineUpNorAddParticipants() {
        open();
        // Signing up with Player B's number, which is already in the match, makes the next screen
        // his, opened as a plain player with type "0".
        signUp("Player B", "11", "900000011");
        ManageParticipants screen = start(ManageParticipants.class, manageParticipants(id, "0"));
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.make_caster_error),
                ShadowToast.getTextOfLatestToast());
        // The refused swap leaves Player A on court.
        assertEquals("1", stored(PLAYER_A).getEmQuadra());

        shadowOf(screen).clickMenuItem(R.id.action_add_participant);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_part_error),
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A plain player's court checkboxes cannot be clicked.
        assertFalse(checkBox((ListView) screen.findViewById(R.id.lsv_teamA), "Player A").isClickable());
    }

    /** ManageParticipants on the twelve-player match, opened by Ana, its creator. */
    private ManageParticipants open() {
        createTwelvePlayerMatch();
        return start(ManageParticipants.class, manageParticipants(id, "10"));
    }

    /**
     * Ana and eleven followed players, Player A to K, in a match that CreateMatch splits in turn
     * by name: team B Ana, B, D, F, H and team A A, C, E, G, I on court, J and K on the bench.
     */
    private void createTwelvePlayerMatch() {
        signUp("Ana Lima", "11", "987654321");
        for (int i = 0; i < 11; i++) {
            // i from 0 to 10 gives Player A to Player K, with phones ending in 10 to 20, matching
            // the PLAYER_ constants.
            follow("Player " + (char) ('A' + i), "+55119000000" + (10 + i), String.valueOf(i));
        }
        // createMatch returns an Intent whose matchId extra becomes the id used by every later
        // read.
        id = createMatch().getStringExtra("matchId");
    }

    /** What the system hands a team panel while the row is dragged over it. */
    private static DragEvent drag(int action, View row) {
        // DragEvent's no-argument obtain is not public API, so the instance is fetched and filled
        // in by reflection with the action and the dragged row.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", row);
        return event;
    }

    private Atleta stored(String phone) {
        // Reads this match's participation for phone fresh from the database on each call, so
        // values written by the screen are visible.
        return read(new Atleta().getParticipationsByMatchId(id).child(phone)).getValue(Atleta.class);
    }

    private Partida match() {
        return read(new Partida().getById(id)).getValue(Partida.class);
    }

    private static List<String> names(ListView team) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < team.getAdapter().getCount(); i++) {
            names.add(((TextView) row(team, i).findViewById(R.id.txv_athlete_name)).getText().toString());
        }
        return names;
    }

    /** The names the team's rows show ticked (on court), then the rest, each set by name. */
    private static String lineUp(ListView team) {
        Set<String> onCourt = new TreeSet<>();
        Set<String> bench = new TreeSet<>();
        for (int i = 0; i < team.getAdapter().getCount(); i++) {
            View row = row(team, i);
            String name = ((TextView) row.findViewById(R.id.txv_athlete_name)).getText().toString();
            (((CheckBox) row.findViewById(R.id.chb_athleteConfirm)).isChecked() ? onCourt : bench).add(name);
        }
        // Ticked names go into onCourt and the rest into bench, each sorted by TreeSet, giving
        // text such as "[Player A, Player C] [Player K]".
        return onCourt + " " + bench;
    }

    private static View row(ListView team, int position) {
        // Builds a new view with no recycled one, so positions beyond the visible rows still work.
        return team.getAdapter().getView(position, null, team);
    }

    private static View row(ListView team, String name) {
        // An unknown name gives indexOf -1, which is passed on as the position.
        return row(team, names(team).indexOf(name));
    }

    private static CheckBox checkBox(ListView team, String name) {
        return row(team, name).findViewById(R.id.chb_athleteConfirm);
    }
}
