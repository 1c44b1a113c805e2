package com.solrelix.admin.iscout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrelix.admin.iscout.fragment.ViewMyRanking;
import com.solrelix.admin.iscout.fragment.ViewOverall;

/**
 * @apiNote Adapter para as abas de partidas, ranking equipe/jogador e rankbook
 */

public class TabMainActivity extends FragmentStatePagerAdapter {
    private String[] tabsTitles;

    /**
     * Construtor padrao do adapter
     * @param fragmentManager gerenciador de fragments
     * @param tabsTitles nome das abas
     */
    public TabMainActivity(FragmentManager fragmentManager, String[] tabsTitles) {
        super(fragmentManager);
        this.tabsTitles = tabsTitles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // matches
                fragment = new com.solrelix.admin.iscout.fragment.ManageMatches();
                break;
            case 1:
                // ranking
                fragment = new ViewMyRanking();
                break;
            case 2:
                // rankbook
                fragment = new ViewOverall();
                break;
        }

        // Returns null for any position other than 0 to 2, so tabsTitles must not hold more than
        // three titles.
        return fragment;
    }

    @Override
    public int getCount() {
        // The tab count comes from the titles array, not from the number of cases in getItem.
        return this.tabsTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabsTitles[position];
    }
}
