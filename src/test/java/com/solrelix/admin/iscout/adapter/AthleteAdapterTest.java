/*
 * Checks the athlete rows of two participant screens: the search list of AddParticipant and the
 * team lists of ManageParticipants. The data comes from AppTest helpers that sign up a user,
 * follow athletes and create a match. One test also edits the match and a participation directly
 * before opening its screen. Rows are read by asking each ListView's adapter for its views, so no
 * layout pass is needed.
 */
package com.solrelix.admin.iscout.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.AddParticipant;
import com.solrelix.admin.iscout.activity.ManageParticipants;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AthleteAdapterTest extends AppTest {

    private static final String BRUNO = "+5521912345678";

    @Test
    public void searchMatchesNamesIgnoringCaseOrPhonesAndSaysWhenNothingMatches() throws Exception {
        signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        String id = createMatch().getStringExtra("matchId");
        follow("Caio Reis", "+5531987650000", "12");
        // ManageParticipants hands AddParticipant the extras it was opened with.
        Intent intent = manageParticipants(id, "10");
        // setClass retargets the same intent at AddParticipant and keeps its extras.
        AddParticipant screen = start(AddParticipant.class,
                intent.setClass(RuntimeEnvironment.getApplication(), AddParticipant.class));
        ListView list = screen.findViewById(R.id.lst_add_participants);

        // The query matches the name regardless of case.
        search(screen, R.id.lst_add_participants, "cAIO");
        assertEquals(Arrays.asList("Caio Reis"), names(list));
        // When nothing matches, the list hides and the message ends with the query in single
        // quotes.
        search(screen, R.id.lst_add_participants, "zz");
        assertFalse(shown(screen, R.id.lst_add_participants));
        assertEquals(screen.getString(R.string.main_acc_no_athlete) + "'zz'", ((TextView)
                screen.findViewById(R.id.txv_participant_no_athlete_found)).getText().toString());
        // A phone prefix matches too, and only BRUNO's number starts with it.
        search(screen, R.id.lst_add_participants, "+5521");
        assertEquals(Arrays.asList("Bruno Dias"), names(list));
        // An empty query brings every row back, in name order.
        search(screen, R.id.lst_add_participants, "");
        assertTrue(shown(screen, R.id.lst_add_participants));
        assertEquals(Arrays.asList("Ana Lima", "Bruno Dias", "Caio Reis"), names(list));
    }

    @Test
    public void managedRowsShowTheRotationGroupNumberAndOnlyAdminOrScoutRoles() {
        signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        follow("Caio Reis", "+5531987650000", "12");
        String id = createMatch().getStringExtra("matchId");
        // ConfigMatch sets the programmed (A/B) rotation; the edit dialog makes Bruno a
        // scoutist of group A.
        Partida match = read(new Partida().getById(id)).getValue(Partida.class);
        // The update calls below need the id and phone set on the objects read back.
        match.setId(id);
        match.setTipoRodizio("2");
        match.update();
        Atleta bruno = read(new Atleta().getParticipationsByMatchId(id).child(BRUNO)).getValue(Atleta.class);
        bruno.setTelefone(BRUNO);
        bruno.setTipoParticipacao("20");
        bruno.setRodizio("A");
        bruno.updateTipoParticipacao(id);
        ManageParticipants screen = start(ManageParticipants.class, manageParticipants(id, "10"));

        // CreateMatch put Ana and Caio in team B, Bruno in team A.
        View brunoRow = row((ListView) screen.findViewById(R.id.lsv_teamA), "Bruno Dias");
        // The description starts with the rotation group and the shirt number, followed by the
        // zeroed counts of a fresh match.
        assertEquals("A #7 - 0p 0a 0r 0s 0b | 0f 0to ", text(brunoRow, R.id.txv_athlete_desc));
        assertEquals("scout", text(brunoRow, R.id.txv_part_type));
        assertEquals(View.VISIBLE, brunoRow.findViewById(R.id.txv_part_type).getVisibility());
        ListView teamB = screen.findViewById(R.id.lsv_teamB);
        View anaRow = row(teamB, "Ana Lima");
        // The match creator is labelled "adm"; a participant with no special role keeps the label
        // INVISIBLE, so it still takes its space in the row.
        assertEquals("adm", text(anaRow, R.id.txv_part_type));
        assertEquals(View.VISIBLE, anaRow.findViewById(R.id.txv_part_type).getVisibility());
        View caioRow = row(teamB, "Caio Reis");
        assertEquals(View.INVISIBLE, caioRow.findViewById(R.id.txv_part_type).getVisibility());
    }

    private static List<String> names(ListView list) {
        // Builds one row per adapter position with no recycled view and reads the names in adapter
        // order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.txv_athlete_name));
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // The name must be listed; otherwise indexOf returns -1 and getView is asked for an
        // invalid position.
        return list.getAdapter().getView(names(list).indexOf(name), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
