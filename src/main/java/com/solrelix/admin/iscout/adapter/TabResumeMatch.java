package com.solrelix.admin.iscout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrelix.admin.iscout.fragment.ViewMatchResume;
import com.solrelix.admin.iscout.fragment.ViewTeamResume;
import com.solrelix.admin.iscout.model.Partida;

/**
 * @apiNote Adapter para as abas de resumo com geral, e informacoes das equipes A e B
 */


public class TabResumeMatch extends FragmentStatePagerAdapter {
    private String[] tabsTitles;
    private Partida match;

    /**
     * Construtor padrao do adapter
     * @param fragmentManager gerenciador de fragments
     * @param match partida que sera exibido o resumo
     * @param tabsTitles nome das abas
     */
    public TabResumeMatch(FragmentManager fragmentManager, Partida match, String[] tabsTitles) {
        super(fragmentManager);
        this.tabsTitles = tabsTitles;
        this.match = match;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions 0, 1 and 2 are the whole-match summary, team A and team B; any other position
        // gives null and then throws a NullPointerException at setRetainInstance.
        switch (position) {
            case 0:
                // geral
                fragment = new ViewMatchResume(this.match);
                fragment.setRetainInstance(true);
                break;
            case 1:
                // equipe A
                fragment = new ViewTeamResume(this.match.getId(), "A", this.match.getCorEquipeA());
                fragment.setRetainInstance(true);
                break;
            case 2:
                // equipe B
                fragment = new ViewTeamResume(this.match.getId(), "B", this.match.getCorEquipeB());
                fragment.setRetainInstance(true);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay at three or fewer, to match the cases in getItem.
        return this.tabsTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabsTitles[position];
    }
}
