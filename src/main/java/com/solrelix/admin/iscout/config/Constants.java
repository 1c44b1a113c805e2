/*
 * Holds fixed values shared across the app: ad unit identifiers, date patterns, team and event
 * limits, rating weights, stat labels, notification and sort codes, and store product identifiers
 * with their coin amounts. Every value is a static field, read by name with no instance needed and
 * no call order to follow.
 */
package com.solrelix.admin.iscout.config;

public class Constants {

    public static final String adMobAppId = "ca-app-pub-0000000000000000~0000000000";

    public static final String adMobBannerId = "ca-app-pub-0000000000000000/0000000000";

    public static  final String adMobIntersticialId = "ca-app-pub-0000000000000000/0000000001";

    /**
     * Pattern letters: dd is the day, MM the month and yyyy a four-digit year, joined by hyphens;
     * uppercase MM must stay distinct from lowercase mm, which means minutes.
     */
    public static final String dateFormat = "dd-MM-yyyy";

    /**
     * Adds 24-hour time (HH) after a hyphen, with mm as minutes and ss as seconds.
     */
    public static final String dateTimeFormat = "dd-MM-yyyy-HH:mm:ss";

    public static final String localeEnglish = "en";

    /**
     * Team role codes are strings, so comparisons must use string equality: "0" for athlete and
     * "1" for admin.
     */
    public static final String teamAthletePart = "0";

    public static final String teamAdminPart = "1";

    public static final int teamMaxPlayers = 15;

    public static final int xampleTeamMaxPlayers = 12;

    public static final int premiumUserAllStarVotesCount = 20;

    public static final int  userAllStarVotesCount = 10;

    /**
     * Each event kind has a string type code, an athlete cap and a string price: drill is type "2"
     * with 15 athletes at "1", match is type "1" with 20 at "5", and game is type "3" with 24 at
     * "10".
     */
    public static final String drill5x5type = "2";

    public static final int drill5x5MaxAthletes = 15;

    public static final String drill5x5price = "1";

    public static final String match5x5type = "1";

    public static final int match5x5MaxAthletes = 20;

    public static final String match5x5price = "5";

    public static final String game5x5type = "3";

    public static final int game5x5MaxAthletes = 24;

    public static final String game5x5price = "10";

    public static final String xampleTeamId = "_XampleTeamId";

    public static final String athleteRatingAVG = "5.0";

    public static final float athleteRatingAVGfloat = 4.3f;

    public static final float maxRating = 14.0f;

    public static final float maxRatingSize = 9f;

    public static final float game5x5PlusRating = 0.5f;

    /**
     * The five weights for mvp, victory, loss, personal and double-digit add up to 1.0 (0.2 + 0.4
     * + 0.2 + 0.1 + 0.1).
     */
    public static final float mvpRatingWeigth = 0.2f;

    public static final float victoryRatingWeigth = 0.4f;

    public static final float lossRatingWeigth = 0.2f;

    public static final float personalRatingWeigth = 0.1f;

    public static final float doubleDigitRatingWeigth = 0.1f;

    public static final int minGamesRatingElegible = 2;

    /**
     * Unit codes are strings: "1" selects feet and "0" selects meters.
     */
    public static final String profileFeetMeasure = "1";

    public static final String profileMetersMeasure = "0";

    public static final String ppg = "PPG";

    public static final String rpg = "RPG";

    public static final String apg = "APG";

    public static final String rtpg = "RtPG";

    public static final String spg = "SPG";

    public static final String bpg = "BPG";

    /**
     * Each label is a per-game stat abbreviation, and this one reads "3PG" for threes.
     */
    public static final String tpg = "3PG";

    public static final String conquestVictory = "victory";

    public static final String conquestMvp = "mvp";

    public static final String conquestPersonal = "personal";

    public static final String conquestDoubleDigits = "doubleDigit";

    /**
     * Notification type codes "1" through "9" are numeric strings, while the two system types use
     * words instead.
     */
    public static String notTypeFollowSolicitation = "1";

    public static String notTypeAddedInMatch = "2";

    public static String notTypeConquestMvp = "3";

    public static String notTypeConquestVictory = "4";

    public static String notTypeConquestPersonal = "5";

    public static String notTypeConquestDoubleDigits = "6";

    public static String notTypeMatchParticipation = "7";

    public static String notTypeAllStarVote = "8";

    public static String notTypeAddedInTeam = "9";

    public static String notTypeSystemOverall = "systemOverall";

    public static String notTypeSystemSeason = "systemSeason";

    public static final String mvp = "mvp";




    /**
     * Sort keys are distinct integers from 1 to 10, so each one selects exactly one ordering.
     */
    public static final int victorySort = 1;

    public static final int conquestSort = 2;

    public static final int pointsSort = 3;

    public static final int assistsSort = 4;

    public static final int reboundsSort = 5;

    public static final int stealsSort = 6;

    public static final int blocksSort = 7;

    public static final int ratingSort = 8;

    public static final int threesSort = 9;

    public static final int allStarSort = 10;

    public static final String PREMIUM_SUB_SKU_ID = "premium";

    public static final int PREMIUM_ANNUAL_PLUS_SCOUTCOINS = 30;

    /**
     * A premium year counts as 366 days.
     */
    public static final int PREMIUM_YEAR_DAYS = 366;

    public static final String MEDIUM_PACK_INAPP_SKUD_ID = "100_scoutcoins";

    public static final int MEDIUM_PACK_INAPP_SKUD_VALUE = 50;

    public static final String BASIC_PACK_INAPP_SKUD_ID = "50_scoutcoins";

    public static final int BASIC_PACK_INAPP_SKUD_VALUE = 50;

    public static int permiumOfferTrigger = 100;

    public static int matchIntersticialTrigger = 3;

    public static int profileIntersticialTrigger = 5;


}
