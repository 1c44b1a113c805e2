/*
 * Drives the AddParticipant screen, opened from ManageParticipants' add menu item, and checks what
 * leaving it with back writes to the database: participation records, the participant index,
 * notifications, and the intent that returns to ManageParticipants. Helpers build a match for a
 * signed-up creator and followed athletes, tap rows by name, and read back stored records. The id
 * field holds the current match id, and it must be set before stored, index or openAddParticipant
 * are called.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Atleta;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddParticipantTest extends AppTest {

    /**
     * Phones are the keys under which athletes, participation records and notifications are
     * stored.
     */
    private static final String ANA = "+5511987654321";
    private static final String BRUNO = "+5521912345678";
    private static final String CAIO = "+5531987650000";

    private String id;

    @Test
    public void anAddedPlayerJoinsTheMatchWithOneInvitation() {
        AddParticipant add = open();
        ListView athletes = add.findViewById(R.id.lst_add_participants);
        // Ana and Bruno were in the match at creation, so their rows start ticked; Caio and Davi
        // were followed only after it, so their rows start unticked.
        assertEquals("[Ana Lima, Bruno Dias] [Caio Reis, Davi Lopes]", ticks(athletes));

        tick(athletes, "Caio Reis");
        // Nothing is written on a tick, only on back, so the looper is idled before the database
        // is read.
        add.onBackPressed();
        idle();

        Atleta caio = stored(CAIO);
        assertEquals("0", caio.getTipoParticipacao());
        // The shirt number "12" given to follow becomes the participation number, and the added
        // player goes to team B with type "0".
        assertEquals("12", caio.getNumero());
        assertEquals("B", caio.getEquipe());
        assertEquals(1, caio.getScouts().size());
        assertEquals("0", read(index(CAIO).child("tipoParticipacao")).getValue());
        // Slip 3: one "added to match" notification, not two.
        DataSnapshot notifications = read(DbConfig.getDb().child("notificacao").child(CAIO));
        assertEquals(1, notifications.getChildrenCount());
        DataSnapshot notification = notifications.getChildren().iterator().next();
        assertEquals("2", notification.child("tipo").getValue());
        assertEquals(id, notification.child("partidaId").getValue());
        // Davi is listed but never ticked, so he gets no record.
        assertNull(stored("+5541955554444"));

        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(ManageParticipants.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("matchId"));
        // The count sent on is "20", the cap that the subtitle and the over-cap toast also show,
        // not the "10" given to ManageParticipants.
        assertEquals("20", next.getStringExtra("playersCount"));
    }

    @Test
    public void aPlayerOverTheMatchCapIsNotAdded() {
        // Ana and 19 followers (i runs from 10 to 28) exist before the match, so it starts with 20
        // ticked players.
        signUp("Ana Lima", "11", "987654321");
        for (int i = 10; i < 29; i++) {
            // The loop appends i to the prefix, so i = 10 gives "+5511900000010", and each
            // follower gets a distinct phone and shirt number.
            follow("Player " + i, "+55119000000" + i, String.valueOf(i));
        }
        id = createMatch().getStringExtra("matchId");
        follow("Zeca Alves", "+5511900000099", "99");
        AddParticipant add = openAddParticipant();
        ListView athletes = add.findViewById(R.id.lst_add_participants);

        // Zeca would be the 21st player, so the tap only shows the cap toast and his box stays
        // unticked.
        tick(athletes, "Zeca Alves");
        assertEquals(add.getString(R.string.create_mat_athlets_more) + 20
                + add.getString(R.string.create_mat_athlets_more_players), ShadowToast.getTextOfLatestToast());
        assertTrue(ticks(athletes).endsWith("] [Zeca Alves]"));
        add.onBackPressed();
        idle();
        assertNull(stored("+5511900000099"));
        assertNull(read(DbConfig.getDb().child("notificacao").child("+5511900000099")).getValue());
    }

    @Test
    public void untickingRemovesAPlayerAndLeavesTheCreatorAsAdministrator() {
        AddParticipant add = open();
        ListView athletes = add.findViewById(R.id.lst_add_participants);
        // Tapping an already ticked row drops that player; dropping the creator keeps her record,
        // but with type "1" and no number.
        tick(athletes, "Bruno Dias");
        tick(athletes, "Ana Lima");
        add.onBackPressed();
        idle();

        assertNull(stored(BRUNO));
        // Both the participation record and the index entry for Bruno are gone.
        assertNull(read(index(BRUNO)).getValue());
        Atleta ana = stored(ANA);
        assertEquals("1", ana.getTipoParticipacao());
        assertNull(ana.getNumero());
        assertEquals("1", read(index(ANA).child("tipoParticipacao")).getValue());
    }

    @Test
    public void withNoAthleteFollowedTheLoadingStillEnds() {
        signUp("Ana Lima", "11", "987654321");
        id = createMatch().getStringExtra("matchId");
        // Ana drops herself from her ranking, the last athlete she followed.
        Atleta ana = new Atleta();
        ana.setTelefone(ANA);
        ana.removeFromUserId(ANA);
        AddParticipant add = openAddParticipant();
        // Lets a simulated second of posted work run; with nobody followed, the loading layout
        // must still end up hidden, and the subtitle counts Ana alone out of 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, add.findViewById(R.id.lnt_content_load).getVisibility());
        assertEquals("1 " + add.getString(R.string.create_mat_subTitleOf) + " 20 "
                + add.getString(R.string.create_mat_subTitleSelected), add.getSupportActionBar().getSubtitle());
    }

    /**
     * Ana creates a match with Bruno, then follows Caio and Davi, and opens AddParticipant from
     * ManageParticipants.
     */
    private AddParticipant open() {
        // Bruno is followed before createMatch, and Caio and Davi after it, which gives the ticked
        // and unticked split the first test asserts.
        signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        id = createMatch().getStringExtra("matchId");
        follow("Caio Reis", CAIO, "12");
        follow("Davi Lopes", "+5541955554444", "3");
        return openAddParticipant();
    }

    private AddParticipant openAddParticipant() {
        // AddParticipant starts from the intent ManageParticipants sends for its add item, so it
        // gets the extras that screen builds from the id and "10".
        ManageParticipants manage = start(ManageParticipants.class, manageParticipants(id, "10"));
        shadowOf(manage).clickMenuItem(R.id.action_add_participant);
        return start(AddParticipant.class, shadowOf(manage).getNextStartedActivity());
    }

    private Atleta stored(String phone) {
        // getValue yields null when the phone has no record under the match, which the removal
        // checks rely on.
        return read(new Atleta().getParticipationsByMatchId(id).child(phone)).getValue(Atleta.class);
    }

    private DatabaseReference index(String phone) {
        Atleta athlete = new Atleta();
        athlete.setTelefone(phone);
        // The index path comes from Atleta itself rather than a hard-coded path, so the tests
        // follow wherever the app stores it.
        return athlete.isAthleteParticipant(id);
    }

    /** Taps the athlete's row, as the user picks or drops a player. */
    private static void tick(ListView athletes, String name) {
        for (int i = 0; i < athletes.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with no recycled view, so this works even though the
            // ListView was never laid out.
            View row = athletes.getAdapter().getView(i, null, athletes);
            if (name.equals(((TextView) row.findViewById(R.id.txv_athlete_name)).getText().toString())) {
                // Goes through the list's click listener as a tap does, then idles so that work
                // the tap posted has run before the caller asserts.
                athletes.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The names the rows show ticked, then the rest, each set by name. */
    private static String ticks(ListView athletes) {
        // TreeSets sort the names, so the result ignores adapter order; it prints as "[ticked
        // names] [other names]".
        Set<String> ticked = new TreeSet<>();
        Set<String> rest = new TreeSet<>();
        for (int i = 0; i < athletes.getAdapter().getCount(); i++) {
            View row = athletes.getAdapter().getView(i, null, athletes);
            String name = ((TextView) row.findViewById(R.id.txv_athlete_name)).getText().toString();
            (((CheckBox) row.findViewById(R.id.chb_athleteConfirm)).isChecked() ? ticked : rest).add(name);
        }
        return ticked + " " + rest;
    }
}
