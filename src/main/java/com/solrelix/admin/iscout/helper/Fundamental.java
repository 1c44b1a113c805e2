package com.solrelix.admin.iscout.helper;

/**
 * A stat of one athlete in a match: its value and its localized short label (e.g. "PTS").
 */
public class Fundamental {

    private int value;
    private String name;

    public Fundamental(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
