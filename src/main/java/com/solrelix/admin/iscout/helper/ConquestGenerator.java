/*
 * Builds the achievements an athlete earns from one game and stores them on the athlete's profile.
 * generate adds victory, MVP and double-digit achievements from the athlete's flags, then personal
 * milestones for five stats, each stamped with the given date and its season. A milestone is added
 * only when the profile's total meets its threshold and the profile does not already hold it; each
 * one reached is also appended to a comma-separated string on the athlete. The list lives in the
 * instance and generate never resets it, so use a fresh instance per call.
 */
package com.solrelix.admin.iscout.helper;

import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;

import java.util.ArrayList;

public class ConquestGenerator {
    private ArrayList<Conquista> newConquests;
    private String performDate;
    private String[] scoutConquestFundamentals = {"points", "rebounds", "assists", "steals", "blocks"};
    /**
     * Thresholds in ascending order; the loop below relies on this order to stop at the first
     * unmet one.
     */
    private int[] scoutConquestFactor = {100,250,500,1000,1500,2000,2500,3000,3500,4000,4500,5000,5500,6000,6500,7000,7500,8000};

    public ConquestGenerator() {
        newConquests = new ArrayList<>();
    }

    public void generate(Atleta a, String date){
        // Cleared first so reachConquest rebuilds the string from this call's milestones only.
        a.setConquistasPessoais(null);
        performDate = date;
        if(a.getIsVencedor() != null && a.getIsVencedor().equals("1")){
            newConquests.add(genVictoryConquest());
        }
        if(a.getIsMvp() != null && a.getIsMvp().equals("1")){
            newConquests.add(genMvpConquest());
        }
        if(a.getDigitosDuplos() != null){
            newConquests.add(genDoubleDigistsConquest(a.getDigitosDuplos()));
        }
        // Must run before the profile's list is replaced below, since athleteHasConquest reads the
        // existing achievements.
        genPersonalConquest(a);
        a.getPerfil().setConquistas(newConquests);
    }

    private Conquista genVictoryConquest() {
        Conquista c = new Conquista();
        c.setAdquiridaEm(performDate);
        c.setTemporada(SeasonHelper.getSeasonByDate(performDate));
        c.setCount(1);
        c.setTipo("victory");
        return c;
    }

    private Conquista genMvpConquest() {
        Conquista c = new Conquista();
        c.setAdquiridaEm(performDate);
        c.setTemporada(SeasonHelper.getSeasonByDate(performDate));
        c.setCount(1);
        c.setTipo("mvp");
        return c;
    }

    private Conquista genDoubleDigistsConquest(String d) {
        Conquista c = new Conquista();
        c.setAdquiridaEm(performDate);
        c.setTemporada(SeasonHelper.getSeasonByDate(performDate));
        // The double-digit count arrives as a string and must hold an integer, else parsing
        // throws.
        c.setCount(new Integer(d));
        c.setTipo("doubleDigit");
        return c;
    }

    private void genPersonalConquest(Atleta a) {
        for(String fundamento : scoutConquestFundamentals){
            for(int factor : scoutConquestFactor){
                // Only thresholds up to 1500 are checked: 100, 250, 500, 1000 and 1500.
                if(factor > 1500) break;
                // Held thresholds are skipped; the first unmet one ends this stat, e.g. with 600
                // points and none held, 100, 250 and 500 are added and 1000 stops the loop.
                if(!this.athleteHasConquest(a, factor, fundamento)){
                    if(!this.reachConquest(a, factor, fundamento)){
                        break;
                    }
                    Conquista c = new Conquista();
                    c.setAdquiridaEm(performDate);
                    c.setTemporada(SeasonHelper.getSeasonByDate(performDate));
                    c.setCount(factor);
                    c.setTipo("personal");
                    c.setFundamento(fundamento);
                    newConquests.add(c);
                }
            }
        }
    }

    private boolean athleteHasConquest(Atleta a, int c, String f){
        for(Conquista conquista : a.getPerfil().getConquistas()){
            // Entries without a stat, such as victory or MVP, are passed over by the null check; a
            // match needs both the same stat and the same count.
            if(conquista.getFundamento() != null && conquista.getFundamento().equals(f) && conquista.getCount() == c) return true;
        }
        return false;
    }

    private boolean reachConquest(Atleta a, int c, String f){
        boolean isAblre = false;
        if(f.equals("points") && a.getPerfil().getPontos() >= c){
            isAblre = true;
        }else if(f.equals("rebounds") && a.getPerfil().getRebotes() >= c){
            isAblre = true;
        }else if(f.equals("assists") && a.getPerfil().getAssistencias() >= c){
            isAblre = true;
        }else if(f.equals("steals") && a.getPerfil().getRoubos() >= c){
            isAblre = true;
        }else if(f.equals("blocks") && a.getPerfil().getBloqueios() >= c){
            isAblre = true;
        }

        if(isAblre){
            // Appends one entry per milestone reached, e.g. "100_points," and then "250_points,".
            a.setConquistasPessoais((a.getConquistasPessoais() != null ? a.getConquistasPessoais() : "") + String.valueOf(c) + "_" + f + ",");
        }

        return isAblre;
    }
}
