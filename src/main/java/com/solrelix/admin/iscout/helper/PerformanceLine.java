package com.solrelix.admin.iscout.helper;

import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.model.Atleta;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One bar of the smart coach graph: a match (id and date millis), the value of the chosen stat in
 * it and whether the athlete won. Also holds the rating arithmetic shared by several screens.
 */
public class PerformanceLine {

    private String id;
    private float value;
    private String date;
    private boolean victory;

    public PerformanceLine() {
    }

    /**
     * Rounds half up on the decimal text of the value (Float.toString), so 0.45f at one place gives
     * 0.5 and not the 0.4 its binary expansion would. NaN and infinities are returned as they are.
     */
    public static float round(float value, int places) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }

        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * The rating an athlete earns in a finished match.
     * Rule: totalRatingGenerated is the match's summed Scout.getPartRating normalised to 20
     * players, so an athlete holding a twentieth of it (the average share) performs at
     * athleteRatingAVG (5.0): performance = 5.0 * 20 * partRating / total, never below 0. With no
     * total to share (nothing scouted) the performance is a new profile's, athleteRatingAVGfloat
     * (4.3). On top of it the five weights, which add up to 1.0, share one more athleteRatingAVG:
     * a victory earns 0.4 of it or a loss 0.2, the MVP 0.2, a personal conquest 0.1 and double
     * digits 0.1. E.g. an average winner who is also MVP rates 5.0 + 5.0 * 0.6 = 8.0.
     */
    public static float getProfileRatingXp(Atleta athlete, float totalRatingGenerated) {
        float average = Float.parseFloat(Constants.athleteRatingAVG);

        float performance;
        if (totalRatingGenerated > 0) {
            performance = Math.max(0f, average * 20 * athlete.getPartRating() / totalRatingGenerated);
        } else {
            performance = Constants.athleteRatingAVGfloat;
        }

        float weights = "1".equals(athlete.getIsVencedor()) ? Constants.victoryRatingWeigth : Constants.lossRatingWeigth;
        if ("1".equals(athlete.getIsMvp())) {
            weights += Constants.mvpRatingWeigth;
        }
        if (athlete.getConquistasPessoais() != null) {
            weights += Constants.personalRatingWeigth;
        }
        if (athlete.getDigitosDuplos() != null) {
            weights += Constants.doubleDigitRatingWeigth;
        }

        return performance + average * weights;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * The match's date in millis, as text.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isVictory() {
        return victory;
    }

    public void setVictory(boolean victory) {
        this.victory = victory;
    }
}
