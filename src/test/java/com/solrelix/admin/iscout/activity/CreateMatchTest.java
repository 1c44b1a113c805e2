/*
 * Robolectric tests of the match-creation screen: choose a type, pick athletes and optionally
 * teams, then create. Creation spends credits according to the type and writes the match, one
 * participation per chosen athlete and an entry under the creator. It also sends each other
 * athlete a notification, records a spending movement and opens the match configuration. The
 * helpers build data the way the app stores it, and they force layout or idle the looper so rows
 * and dialogs exist before the tests touch them.
 */
package com.solrelix.admin.iscout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Equipe;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Notificacao;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateMatchTest extends AppTest {

    /**
     * These are fixed phones for the followed athletes, all under area 21.
     */
    private static final String BRUNO = "+5521911111111";
    private static final String CARLA = "+5521922222222";
    private static final String DAVI = "+5521933333333";
    private static final String EVA = "+5521944444444";

    @Test
    public void aGameSpendsTenCreditsWritesTheMatchAndOpensItsConfiguration() {
        String owner = signUp("Ana Lima", "11", "987654321");
        // The shirt numbers given to follow reappear as the participants' numbers in the match.
        follow("Bruno Dias", BRUNO, "7");
        follow("Carla Souza", CARLA, "11");

        CreateMatch screen = start(CreateMatch.class, null);
        tap(screen, R.id.lnt_create_5x5_game);
        chooseType(screen);
        // The mini "New team" button has no job here and is not shown.
        assertFalse(shown(screen, R.id.fab_create_team));
        // The creator picks themself plus two followed athletes.
        pick(screen, owner, BRUNO, CARLA);
        tap(screen, R.id.btn_create_match);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfigMatch.class.getName(), next.getComponent().getClassName());
        // The creator's participation type, "10", is passed on to the configuration screen.
        assertEquals("10", next.getStringExtra("participationType"));
        String id = next.getStringExtra("matchId");
        Partida match = read(new Partida().getById(id)).getValue(Partida.class);
        assertEquals("3", match.getModalidade());
        assertEquals("24", match.getMaxParticipantesCount());
        assertEquals(owner, match.getCriadorId());
        assertEquals("Team A", match.getNomeEquipeA());
        assertEquals(SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime()), match.getTemporada());
        DataSnapshot participations = read(new Partida().getParticipationsById(id));
        assertEquals(3, participations.getChildrenCount());
        Atleta creator = participations.child(owner).getValue(Atleta.class);
        Atleta bruno = participations.child(BRUNO).getValue(Atleta.class);
        assertEquals("10", creator.getTipoParticipacao());
        // The creator's number "23" is the preferred number that signUp gives the profile.
        assertEquals("23", creator.getNumero());
        assertEquals("0", bruno.getTipoParticipacao());
        assertEquals("7", bruno.getNumero());
        assertEquals("10", read(DbConfig.getDb().child("atletaPartida").child(owner).child(id))
                .getValue(Partida.class).getTipoParticipacao());
        // Each invited athlete gets a type "2" notification that carries the match id; the creator
        // gets none.
        assertEquals("2", notifications(BRUNO).get(0).getTipo());
        assertEquals(id, notifications(CARLA).get(0).getPartidaId());
        assertTrue(notifications(owner).isEmpty());

        // The 10 welcome credits minus the game's cost of 10 leave "0".
        assertEquals("0", read(new Usuario().getById(owner)).getValue(Usuario.class).getCreditos());
        // The movement records the type's cost (issue 8, slip 5).
        Movimentacao spent = movement(owner, id);
        // A spending movement has type "-1", unlike the welcome credit's "1".
        assertEquals("-1", spent.getTipo());
        assertEquals("10", spent.getValor());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tooFewCreditsOpenTheShopAndSpendNothing() {
        String owner = signUp("Ana Lima", "11", "987654321");
        // createMatch leaves the user with 5 credits and one match, which is less than the 10 that
        // a game costs.
        createMatch();

        CreateMatch screen = start(CreateMatch.class, null);
        tap(screen, R.id.lnt_create_5x5_game);
        // Credits are checked on the choose-type tap, before the athletes' panel slides in.
        tap(screen, R.id.btn_create_match_choose_type);

        // The shop opens with purchase type "inapp", nothing is spent, the type chooser stays
        // shown and no second match is written.
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(BuyProducts.class.getName(), shop.getComponent().getClassName());
        assertEquals("inapp", shop.getStringExtra("purchaseType"));
        assertEquals(screen.getString(R.string.create_mat_insufficient_credits), ShadowToast.getTextOfLatestToast());
        assertEquals("5", read(new Usuario().getById(owner)).getValue(Usuario.class).getCreditos());
        assertTrue(shown(screen, R.id.frl_create_match_choose_type));
        assertEquals(1, read(Partida.getAll()).getChildrenCount());
    }

    @Test
    public void twoTeamsPlaceEachAthleteOnceAndAddOneExampleTeam() {
        String owner = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        follow("Carla Souza", CARLA, "11");
        follow("Davi Rocha", DAVI, "4");
        follow("Eva Nunes", EVA, "9");
        // The owner and Bruno form Lobos, Carla and Davi form Tigres, and Eva is in no team.
        team(owner, "Lobos", owner, BRUNO);
        team(owner, "Tigres", CARLA, DAVI);

        CreateMatch screen = start(CreateMatch.class, null);
        // All the user's teams and exactly one example team, last (issue 8, slip 6).
        String example = screen.getString(R.string.create_mat_team_xample_name);
        assertEquals(Arrays.asList("Lobos", "Tigres", example), teamNames(screen));
        tap(screen, R.id.lnt_create_5x5_drill);
        chooseType(screen);
        // selectTeam confirms each team in its dialog; two teams is the most that can be selected.
        selectTeam(screen, 0);
        selectTeam(screen, 1);
        // The dialog record is reset, so a null latest dialog proves that the third tap opened
        // none.
        ShadowDialog.reset();
        touch(teamRow(screen, 2));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(screen.getString(R.string.create_mat_selected_max), ShadowToast.getTextOfLatestToast());
        // Selected rows keep full opacity, while the row that could not be taken is dimmed to
        // half.
        assertEquals(1f, teamRow(screen, 0).findViewById(R.id.img_team_avatar).getAlpha(), 0f);
        assertEquals(0.5f, teamRow(screen, 2).findViewById(R.id.img_team_avatar).getAlpha(), 0f);
        // Eva, picked outside any team, ends up in team B.
        pick(screen, EVA);
        tap(screen, R.id.btn_create_match);

        String id = shadowOf(screen).getNextStartedActivity().getStringExtra("matchId");
        Partida match = read(new Partida().getById(id)).getValue(Partida.class);
        assertEquals("Lobos", match.getNomeEquipeA());
        assertEquals("Tigres", match.getNomeEquipeB());
        // Each selected athlete stands once, in one team (issue 8, slip 4).
        DataSnapshot participations = read(new Partida().getParticipationsById(id));
        // 5 participations = 2 from Lobos + 2 from Tigres + Eva, each written once.
        assertEquals(5, participations.getChildrenCount());
        assertEquals("A", participations.child(owner).getValue(Atleta.class).getEquipe());
        assertEquals("A", participations.child(BRUNO).getValue(Atleta.class).getEquipe());
        assertEquals("B", participations.child(CARLA).getValue(Atleta.class).getEquipe());
        assertEquals("B", participations.child(DAVI).getValue(Atleta.class).getEquipe());
        assertEquals("B", participations.child(EVA).getValue(Atleta.class).getEquipe());
        for (String athlete : Arrays.asList(BRUNO, CARLA, DAVI, EVA)) {
            assertEquals(athlete, 1, notifications(athlete).size());
        }
        // A drill costs 1 credit, so 10 becomes 9, and the movement records "1".
        assertEquals("9", read(new Usuario().getById(owner)).getValue(Usuario.class).getCreditos());
        assertEquals("1", movement(owner, id).getValor());
    }

    @Test
    public void theExampleTeamTakenTwiceListsItsPlayersOnceAndCountsEveryStarter() {
        String owner = signUp("Ana Lima", "11", "987654321");
        follow("Bruno Dias", BRUNO, "7");
        team(owner, "Lobos", owner);

        CreateMatch screen = start(CreateMatch.class, null);
        tap(screen, R.id.lnt_create_5x5_match);
        chooseType(screen);
        // The example team sits at index 1, after Lobos; it is selected, then touched again to
        // drop it, then selected again.
        selectTeam(screen, 1);
        touch(teamRow(screen, 1));
        selectTeam(screen, 1);
        // Taken, dropped and taken again, the example team's twelve players are listed once.
        assertEquals(14, ((ListView) screen.findViewById(R.id.lsv_select_athletes)).getAdapter().getCount());
        pick(screen, owner, BRUNO);
        tap(screen, R.id.btn_create_match);

        // Five example players on court, and Ana and Bruno on court against them.
        String id = shadowOf(screen).getNextStartedActivity().getStringExtra("matchId");
        assertEquals("7", read(new Partida().getById(id)).getValue(Partida.class).getTitularesCount());
    }

    /** Taps the chosen type's next button and lets the athletes' panel slide in. */
    private static void chooseType(CreateMatch screen) {
        tap(screen, R.id.btn_create_match_choose_type);
        // One second of main-looper time is run, so the panel's delayed slide steps finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(screen, R.id.frl_create_match_pick_athletes));
    }

    /** Ticks the rows of these phones in the athletes' list, as a tap on a row does. */
    private static void pick(CreateMatch screen, String... phones) {
        ListView list = screen.findViewById(R.id.lsv_select_athletes);
        for (String phone : phones) {
            // The adapter items are scanned for the phone, and a row view is built for the click
            // so it behaves like a tap on that row.
            int i = 0;
            while (!phone.equals(((Atleta) list.getAdapter().getItem(i)).getTelefone())) {
                i++;
            }
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // Idling lets the work queued by the clicks run before the next assertion.
        idle();
    }

    /** A team stored with the calls CreateTeam makes, linked to its creator and its members. */
    private static void team(String creator, String name, String... members) {
        Equipe team = new Equipe();
        for (String phone : members) {
            Atleta member = new Atleta();
            member.setTelefone(phone);
            member.setCadastradoEm(SeasonHelper.getNowDateTime());
            member.setEmQuadra("0");
            // The creator gets participation type "10" and other members get "0", the same codes
            // the participations use.
            member.setTipoParticipacao(phone.equals(creator) ? "10" : "0");
            team.getAtletas().add(member);
        }
        team.setNome(name);
        team.setCriadorId(creator);
        team.setCorPrincipal(TeamColor.getColorBySpinIndex(1));
        team.insert();
        // The team is linked into the creator's list and each member's list, as CreateTeam does.
        team.insertToUser(creator);
        for (String phone : members) {
            team.insertToUser(phone);
        }
        // Idling lets the queued writes finish before the screen loads teams.
        idle();
    }

    private static void selectTeam(CreateMatch screen, int position) {
        // Touching a row opens an AlertDialog, and its positive button confirms the selection.
        touch(teamRow(screen, position));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> teamNames(CreateMatch screen) {
        // Only the rows laid out within the forced 1080x300 size are read.
        RecyclerView teams = layOut(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < teams.getChildCount(); i++) {
            names.add(((TextView) teams.getChildAt(i).findViewById(R.id.txv_team_name)).getText().toString());
        }
        return names;
    }

    private static View teamRow(CreateMatch screen, int position) {
        return layOut(screen).getChildAt(position);
    }

    private static RecyclerView layOut(CreateMatch screen) {
        // A RecyclerView creates its row views only on layout, so it is measured and laid out at a
        // fixed size before getChildAt returns rows.
        RecyclerView teams = screen.findViewById(R.id.rcv_teams);
        teams.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        teams.layout(0, 0, 1080, 300);
        return teams;
    }

    private static List<Notificacao> notifications(String phone) {
        List<Notificacao> list = new ArrayList<>();
        // Reads every notification stored under notificacao/<phone>, in stored order.
        for (DataSnapshot shot : read(DbConfig.getDb().child("notificacao").child(phone)).getChildren()) {
            list.add(shot.getValue(Notificacao.class));
        }
        return list;
    }

    private static Movimentacao movement(String phone, String matchId) {
        // The movement whose item id is the match is found by scanning the user's movements.
        for (DataSnapshot shot : read(new Movimentacao().getByUser(phone)).getChildren()) {
            Movimentacao movement = shot.getValue(Movimentacao.class);
            if (matchId.equals(movement.getItemId())) {
                return movement;
            }
        }
        // A missing movement fails with an assertion naming the match, not a null dereference.
        throw new AssertionError("no movement for " + matchId);
    }
}
