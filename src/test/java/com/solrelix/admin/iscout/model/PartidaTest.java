/*
 * Drives match creation end to end through the CreateMatch activity under Robolectric, then reads
 * back what it wrote to the Firebase database. It checks the per-match participation records, the
 * per-user match index and the invitation notifications. AppTest helpers sign up the creator, add
 * one followed athlete and read snapshots. The two tests differ only in whether the creator plays,
 * which decides the creator's participation type.
 */
package com.solrelix.admin.iscout.model;

import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.CreateMatch;
import com.solrelix.admin.iscout.config.DbConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PartidaTest extends AppTest {

    /**
     * The followed athlete's phone, which is also the key of their participation, index and
     * notification records.
     */
    private static final String BRUNO = "+5521912345678";

    @Test
    public void aCreatorWhoDoesNotPlayIsKeptAsAdministratorAndOnlyPlayersAreInvited() {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        CreateMatch create = start(CreateMatch.class, null);
        tap(create, R.id.lnt_create_5x5_match);
        tap(create, R.id.btn_create_match_choose_type);
        ListView athletes = create.findViewById(R.id.lsv_select_athletes);
        // Listed by name: Ana Lima, Bruno Dias; only Bruno plays.
        athletes.performItemClick(athletes.getAdapter().getView(1, null, athletes), 1, 1);
        tap(create, R.id.btn_create_match);
        Intent configure = shadowOf(create).getNextStartedActivity();
        String id = configure.getStringExtra("matchId");

        // Type "1" is the non-playing creator's type: it is passed to the configure screen and
        // stored in both the participation and the creator's index entry.
        assertEquals("1", configure.getStringExtra("participationType"));
        assertEquals("1", participation(id, ana).child("tipoParticipacao").getValue());
        assertEquals("1", index(id, ana).child("tipoParticipacao").getValue());
        // The index entry records who created the match, keyed by the creator's phone.
        assertEquals(ana, index(id, ana).child("criadorId").getValue());
        // The creator gets no invitation record at all.
        assertNull(read(DbConfig.getDb().child("notificacao").child(ana)).getValue());

        // A player is stored as an Atleta with type "0" and one Scout period ready for scoring.
        Atleta bruno = participation(id, BRUNO).getValue(Atleta.class);
        assertEquals("0", bruno.getTipoParticipacao());
        assertEquals(1, bruno.getScouts().size());
        assertEquals("0", index(id, BRUNO).child("tipoParticipacao").getValue());
        DataSnapshot invitations = read(DbConfig.getDb().child("notificacao").child(BRUNO));
        // Exactly one invitation: type "2", carrying the match id and the default name "Pickup
        // game".
        assertEquals(1, invitations.getChildrenCount());
        DataSnapshot invitation = invitations.getChildren().iterator().next();
        assertEquals("2", invitation.child("tipo").getValue());
        assertEquals(id, invitation.child("partidaId").getValue());
        assertEquals("Pickup game", invitation.child("partidaName").getValue());
    }

    @Test
    public void aPlayingCreatorIsAnAdministratorPlayerAndIsNotInvited() {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        // Here the creator plays, and the expected type becomes "10" in the extras, the
        // participation and the index alike.
        Intent configure = createMatch();
        String id = configure.getStringExtra("matchId");

        assertEquals("10", configure.getStringExtra("participationType"));
        assertEquals("10", participation(id, ana).child("tipoParticipacao").getValue());
        assertEquals("10", index(id, ana).child("tipoParticipacao").getValue());
        assertNull(read(DbConfig.getDb().child("notificacao").child(ana)).getValue());
        // The followed athlete is still invited once, just as when the creator does not play.
        assertEquals(1, read(DbConfig.getDb().child("notificacao").child(BRUNO)).getChildrenCount());
    }

    private static DataSnapshot participation(String matchId, String phone) {
        // A fresh Partida is used only to reach the participations path for this match; the child
        // is keyed by phone.
        return read(new Partida().getParticipationsById(matchId).child(phone));
    }

    private static DataSnapshot index(String matchId, String phone) {
        // Reads the user's index entry, keyed by match id under that phone's node.
        return read(new Partida().getByUserId(phone).child(matchId));
    }
}
