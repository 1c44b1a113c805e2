package com.solrelix.admin.iscout.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ViewMyRankingTest extends AppTest {

    private static final String BIA = "+5511911110001", CAIO = "+5511911110002";

    @Test
    public void rankingSortsTheFollowedAthletesByEachStat() {
        signUp("Ana Lima", "11", "987654321");
        follow("Bia Souza", BIA, "7");
        follow("Caio Reis", CAIO, "9");
        played(BIA, 1700000000000L, 6f, false, scout(15, 0, 1, 0, 0, 0));
        played(CAIO, 1700000001000L, 7f, true, scout(5, 2, 6, 0, 0, 0));
        MainActivity main = start(MainActivity.class, null);
        View ranking = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewMyRanking) ranking = f.getView();
        }
        RecyclerView rows = ranking.findViewById(R.id.rcv_athletes);
        System.out.println("rows: " + rows.getChildCount() + " adapter " + rows.getAdapter().getItemCount() + " h " + rows.getHeight());
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(((TextView) rows.getChildAt(i).findViewById(R.id.txv_name)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.txv_sort_count)).getText());
        }
        ranking.findViewById(R.id.lnt_sort_points).performClick();
        idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(((TextView) rows.getChildAt(i).findViewById(R.id.txv_name)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.txv_sort_count)).getText());
        }
        ((ViewPager) main.findViewById(R.id.vp_pager)).setCurrentItem(1);
        idle();
        android.support.v7.widget.Toolbar bar = main.findViewById(R.id.tbr_main);
        System.out.println("menu " + bar.getMenu().size());
        for (int i = 0; i < bar.getMenu().size(); i++) System.out.println(bar.getMenu().getItem(i).getTitle() + " " + bar.getMenu().getItem(i).isVisible());
    }
}
