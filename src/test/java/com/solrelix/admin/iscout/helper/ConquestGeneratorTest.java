/*
 * Unit-tests ConquestGenerator on bare Atleta objects: the match's flags and the profile's career
 * scouts go in, and the test reads back the personal-marks string on the athlete and the Conquista
 * list on its profile, each earned entry stamped with the match date and its season.
 */
package com.solrelix.admin.iscout.helper;

import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Scout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ConquestGeneratorTest {

    @Test
    public void aWinningMvpWithDoubleDigitsEarnsTheirConquestsAndTheNextCareerMarksNotHeld() {
        Atleta athlete = new Atleta();
        athlete.setIsVencedor("1");
        athlete.setIsMvp("1");
        athlete.setDigitosDuplos("3");
        // 5000 career points (the first mark, 100, already held; marks stop at 1500) and 260
        // rebounds.
        athlete.getPerfil().setScouts(career(2500, 260));
        Conquista held = new Conquista();
        held.setTipo("personal");
        held.setFundamento("points");
        held.setCount(100);
        athlete.getPerfil().setConquistas(new ArrayList<>(Collections.singletonList(held)));

        // The season 2019 on every new conquest follows from the match date passed here.
        new ConquestGenerator().generate(athlete, "15-03-2019-20:00:00");

        // The held 100-point mark is not earned again; every new mark appears with a trailing
        // comma, points before rebounds.
        assertEquals("250_points,500_points,1000_points,1500_points,100_rebounds,250_rebounds,",
                athlete.getConquistasPessoais());
        StringBuilder earned = new StringBuilder();
        for (Conquista conquest : athlete.getPerfil().getConquistas()) {
            assertEquals("2019", conquest.getTemporada());
            assertEquals("15-03-2019-20:00:00", conquest.getAdquiridaEm());
            earned.append(conquest.getTipo()).append(' ').append(conquest.getCount())
                    .append(conquest.getFundamento() == null ? "" : " " + conquest.getFundamento()).append(", ");
        }
        // Match conquests come first, victory, MVP and double digits with count 3, then the
        // personal marks; only the personal ones carry a fundamento.
        assertEquals("victory 1, mvp 1, doubleDigit 3, personal 250 points, personal 500 points, "
                + "personal 1000 points, personal 1500 points, personal 100 rebounds, personal 250 rebounds, ",
                earned.toString());
    }

    @Test
    public void aLoserWithNothingNewEarnsNothing() {
        Atleta athlete = new Atleta();
        athlete.setIsVencedor("0");
        athlete.setConquistasPessoais("100_points,");
        // 40 two-pointers make 80 career points, short of the 100 mark already listed, and one
        // rebound reaches no mark.
        athlete.getPerfil().setScouts(career(40, 1));

        new ConquestGenerator().generate(athlete, "15-03-2019-20:00:00");

        // With nothing earned the personal string ends up null, replacing the value set above, and
        // no Conquista is added.
        assertNull(athlete.getConquistasPessoais());
        assertEquals(0, athlete.getPerfil().getConquistas().size());
    }

    /** One match with this many two-pointers and rebounds. */
    private static ArrayList<ArrayList<Scout>> career(int twos, int rebounds) {
        // A single match holding one Scout, nested as the profile's list of match lists expects.
        Scout scout = new Scout();
        scout.setDoisPt(twos);
        scout.setRebote(rebounds);
        return new ArrayList<>(Collections.singletonList(new ArrayList<>(Arrays.asList(scout))));
    }
}
