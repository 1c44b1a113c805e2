package com.solrelix.admin.iscout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrelix.admin.iscout.fragment.ViewConquests;
import com.solrelix.admin.iscout.fragment.ViewSmartCoach;
import com.solrelix.admin.iscout.fragment.ViewStats;
import com.solrelix.admin.iscout.model.Perfil;

/**
 * @apiNote Adapter para as abas das estatisticas do perfil
 */

public class TabViewProfile extends FragmentStatePagerAdapter {
    private String[] tabsTitles;
    private Perfil profile;

    /**
     * Construtor padrao do adapter
     * @param fragmentManager gerenciador de fragments
     * @param profile perfil a ser exibido as estatisticas
     * @param tabsTitles nome das abas
     */
    public TabViewProfile(FragmentManager fragmentManager, Perfil profile, String[] tabsTitles) {
        super(fragmentManager);
        this.tabsTitles = tabsTitles;
        this.profile = profile;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            // Positions 0, 1 and 2 are conquests, stats and the smart coach. A position outside
            // these leaves fragment null and throws a NullPointerException when the switch is
            // left.
            case 0:
                // conquests
                fragment = ViewConquests.newInstance(this.profile);
                // The fragment instance is retained across configuration changes, so it keeps the
                // profile it was built with.
                fragment.setRetainInstance(true);
                break;
            case 1:
                // general stats
                fragment = ViewStats.newInstance(this.profile);
                fragment.setRetainInstance(true);
                break;
            case 2:
                // smart coach
                fragment = ViewSmartCoach.newInstance(this.profile);
                fragment.setRetainInstance(true);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must not exceed the three tabs that getItem knows how to build.
        return this.tabsTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabsTitles[position];
    }
}
