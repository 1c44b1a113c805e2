/*
 * Tests for MainActivity: its tab pager, its team strip, the dialog that shows an unseen credit
 * movement, and the dialog listing follow requests. Records are written straight to the database
 * through the model classes before the activity starts, and results are read back through
 * AppTest's read helper. team and request build the records that other screens of the app would
 * otherwise create. row finds a request row by its shown name.
 */
package com.solrelix.admin.iscout.activity;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.SolicitationAdapter;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Equipe;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Seguidor;
import com.solrelix.admin.iscout.model.Solicitacao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MainActivityTest extends AppTest {

    @Test
    public void mainScreenShowsTheTabsAndAllTheUsersTeams() {
        String phone = signUp("Ana Lima", "11", "987654321");
        team(phone, "Lakers");
        team(phone, "Celtics");
        // An id whose team no longer exists is left out of the strip.
        Equipe.getByUser(phone).child("removedTeam").child("criadaEm").setValue("2019-01-01");

        // The activity is only created here, so the observer below is registered before start and
        // resume load the teams.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        final RecyclerView strip = (RecyclerView) main.findViewById(R.id.rcv_teams);
        final List<Integer> told = new ArrayList<>();
        // Records the item count at every full data change, so the test can see the count the
        // strip reported last.
        strip.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told.add(strip.getAdapter().getItemCount());
            }
        });
        controller.start().postCreate(null).resume().visible();
        idle();

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.menu_tab_matches), pager.getAdapter().getPageTitle(0));
        assertEquals(main.getString(R.string.menu_tab_my_ranking), pager.getAdapter().getPageTitle(1));
        assertEquals(main.getString(R.string.menu_tab_overall), pager.getAdapter().getPageTitle(2));
        // The strip is refreshed once every team is in, not after the first one.
        assertEquals(2, (int) told.get(told.size() - 1));
        Set<String> names = new HashSet<>();
        // Collects the names shown by the rows currently laid out as the strip's children.
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i).findViewById(R.id.txv_team_name)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Lakers", "Celtics")), names);
        // With two teams listed, the empty-team message is hidden.
        assertFalse(shown(main, R.id.txv_empty_team));
    }

    @Test
    public void unseenCreditMovementIsShownUntilItIsSeen() {
        // The new account's welcome movement of +10 is unseen, so starting the main screen shows
        // it in a dialog.
        String phone = signUp("Ana Lima", "11", "987654321");

        MainActivity main = start(MainActivity.class, null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+10", text(dialog, R.id.txv_alert_movimentation_value));
        assertEquals(main.getString(R.string.view_credits_welcome), text(dialog, R.id.txv_alert_movimentation_title));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The welcome movement is the only entry in the user's ledger, so the first child is that
        // movement.
        Movimentacao welcome = read(new Movimentacao().getByUser(phone)).getChildren().iterator().next().getValue(Movimentacao.class);
        assertNotNull(welcome.getVisualizadaEm());
        // No later dialog replaced it, so the movement, once seen, is not offered again.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void followRequestsAreAcceptedOrDenied() {
        // Bruno and Carla each ask to follow Ana; Ana signs up last and is the user who opens the
        // main screen.
        String bruno = signUp("Bruno Dias", "11", "911111111");
        String carla = signUp("Carla Reis", "21", "922222222");
        String ana = signUp("Ana Lima", "31", "987654321");
        request(ana, bruno);
        request(ana, carla);

        start(MainActivity.class, null);

        RecyclerView requests = null;
        // Several dialogs may be shown at start; the request list is the one holding rcv_athletes,
        // and a null here means no such dialog appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.rcv_athletes) != null) requests = (RecyclerView) dialog.findViewById(R.id.rcv_athletes);
        }
        assertEquals(2, requests.getAdapter().getItemCount());
        row(requests, "Bruno Dias").accept.performClick();
        idle();
        row(requests, "Carla Reis").deny.performClick();
        idle();

        // Both answered requests are removed from Ana's list.
        assertNull(read(Solicitacao.getByUser(ana)).getValue());
        // Accepting gives Bruno an athlete entry for Ana and makes him one of Ana's followers;
        // denying leaves Carla with neither.
        assertEquals("Ana Lima", read(new Atleta().getByUser(bruno, ana)).getValue(Atleta.class).getNome());
        assertNotNull(read(Seguidor.getByProfileId(ana).child(bruno)).getValue());
        assertNull(read(new Atleta().getByUser(carla, ana)).getValue());
        assertNull(read(Seguidor.getByProfileId(ana).child(carla)).getValue());
    }

    /**
     * Stores a team created by phone and links it into that user's team list; the strip reads
     * these two writes.
     */
    private static void team(String phone, String name) {
        Equipe team = new Equipe();
        team.setNome(name);
        team.setCidade("Recife");
        team.setCorPrincipal("blue");
        team.setCriadorId(phone);
        team.insert();
        team.insertToUser(phone);
    }

    /** The request ViewProfile sends when requester asks to follow profile. */
    private static void request(String profile, String requester) {
        Solicitacao request = new Solicitacao();
        request.setPerfilId(profile);
        request.setSolicitanteId(requester);
        request.insert();
    }

    /**
     * Only laid-out children are searched, so a row scrolled out of view is reported as not
     * listed.
     */
    private static SolicitationAdapter.ViewHolder row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            SolicitationAdapter.ViewHolder holder = (SolicitationAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.name.getText().toString().equals(name)) return holder;
        }
        throw new AssertionError(name + " is not listed");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
