package com.solrelix.admin.iscout.activity;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.SolicitationAdapter;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Equipe;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Seguidor;
import com.solrelix.admin.iscout.model.Solicitacao;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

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

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView strip = (RecyclerView) main.findViewById(R.id.rcv_teams);
        final List<Integer> told = new ArrayList<>();
        strip.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told.add(strip.getAdapter().getItemCount());
            }
        });
        idle();

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.menu_tab_matches), pager.getAdapter().getPageTitle(0));
        assertEquals(main.getString(R.string.menu_tab_my_ranking), pager.getAdapter().getPageTitle(1));
        assertEquals(main.getString(R.string.menu_tab_overall), pager.getAdapter().getPageTitle(2));
        // The strip is refreshed once every team is in, not after the first.
        System.out.println("TOLD " + told + " children " + strip.getChildCount());
        assertEquals(2, (int) told.get(told.size() - 1));
        assertFalse(shown(main, R.id.txv_empty_team));
    }

    private static void team(String phone, String name) {
        Equipe team = new Equipe();
        team.setNome(name);
        team.setCidade("Recife");
        team.setCorPrincipal("blue");
        team.setCriadorId(phone);
        team.insert();
        team.insertToUser(phone);
    }
}
