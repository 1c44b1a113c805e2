/*
 * Holds the color values for a team's theme, derived from a single lowercase color name. The name
 * constructor resolves five color resources by building their names from the given name. The
 * four-int constructor takes the values directly and leaves bgColor at 0 and colorName null. The
 * two static methods translate between color names and positions 0 to 6 of a selection list.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class TeamColor {
    private int ligthColor;
    private int darkColor;
    private int transpColor;
    private int bgColor;
    private int color;
    private String colorName;

    public TeamColor() {
    }

    public TeamColor(String colorName, Context context) {
        this.colorName = colorName;
        // Only the first letter is capitalized, so "blue" becomes "Blue" and the lookups ask for
        // ligthBlue, darkBlue, transpBlue, bgBlue and blue. An empty name throws
        // StringIndexOutOfBoundsException.
        String cName = colorName.substring(0, 1).toUpperCase() + colorName.substring(1);


        // getIdentifier returns 0 when no resource has that name, and ContextCompat.getColor then
        // throws Resources.NotFoundException, so every variant must exist for each name used.
        this.ligthColor = ContextCompat.getColor(context,
                context.getResources().getIdentifier("ligth" + cName, "color", context.getPackageName()));

        this.darkColor = ContextCompat.getColor(context,
                context.getResources().getIdentifier("dark" + cName, "color", context.getPackageName()));

        this.transpColor = ContextCompat.getColor(context,
                context.getResources().getIdentifier("transp" + cName, "color", context.getPackageName()));

        this.bgColor = ContextCompat.getColor(context,
                context.getResources().getIdentifier("bg" + cName, "color", context.getPackageName()));

        // The base resource is looked up by the lowercased name, so "whitegreen" looks up
        // whitegreen again.
        this.color = ContextCompat.getColor(context,
                context.getResources().getIdentifier(cName.toLowerCase(), "color", context.getPackageName()));

    }


    public TeamColor(int ligthColor, int darkColor, int transpColor, int color) {
        setLigthColor(ligthColor);
        setDarkColor(darkColor);
        setTranspColor(transpColor);
        setColor(color);


    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getLigthColor() {
        return ligthColor;
    }

    public void setLigthColor(int ligthColor) {
        this.ligthColor = ligthColor;
    }

    public int getDarkColor() {
        return darkColor;
    }

    public void setDarkColor(int darkColor) {
        this.darkColor = darkColor;
    }

    public int getTranspColor() {
        return transpColor;
    }

    public void setTranspColor(int transpColor) {
        this.transpColor = transpColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public boolean hasWhite() {
        boolean hasWhite = false;

        // colorName must be set first. After the four-int constructor it is null, and this call
        // throws NullPointerException.
        if (getColorName().equals("whitegreen")) hasWhite = true;

        return hasWhite;
    }

    public String getColorName() {

        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public static int getSpinIndexByColor(String color) {
        // This table and the one in getColorBySpinIndex must stay in step, since each is the
        // reverse of the other; for example, green maps to 4 and 4 maps back to green. An unknown
        // name gives 0, the same as blue.
        int colorIndex = 0;

        if (color.equals("blue")) {
            colorIndex = 0;
        } else if (color.equals("orange")) {
            colorIndex = 1;
        } else if (color.equals("red")) {
            colorIndex = 2;
        } else if (color.equals("black")) {
            colorIndex = 3;
        } else if (color.equals("green")) {
            colorIndex = 4;
        } else if (color.equals("yellow")) {
            colorIndex = 5;
        } else if (color.equals("whitegreen")) {
            colorIndex = 6;
        }
        return colorIndex;
    }

    public static String getColorBySpinIndex(int index) {
        // Any index outside 0 to 6 keeps this default, so
        // getSpinIndexByColor(getColorBySpinIndex(n)) returns 0 for such an n.
        String color = "blue";

        if (index == 0) {
            color = "blue";
        } else if (index == 1) {
            color = "orange";
        } else if (index == 2) {
            color = "red";
        } else if (index == 3) {
            color = "black";
        } else if (index == 4) {
            color = "green";
        } else if (index == 5) {
            color = "yellow";
        } else if (index == 6) {
            color = "whitegreen";
        }
        return color;
    }
}
