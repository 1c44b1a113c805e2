// Stand-in for the rtoshiro mask formatter: "N" in the mask takes one digit, any other character stands as written.
package com.github.rtoshiro.util.format;

public class SimpleMaskFormatter {

    private final String mask;

    public SimpleMaskFormatter(String mask) {
        this.mask = mask;
    }

    /** Lays value's digits into the mask, up to where they run out: "185" in "N.NN" gives "1.85". */
    public String format(String value) {
        StringBuilder formatted = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < value.length(); i++) {
            char maskChar = mask.charAt(i);
            if (maskChar == 'N') {
                while (next < value.length() && !Character.isDigit(value.charAt(next))) {
                    next++;
                }
                if (next == value.length()) {
                    break;
                }
                formatted.append(value.charAt(next++));
            } else {
                formatted.append(maskChar);
                if (value.charAt(next) == maskChar) {
                    next++;
                }
            }
        }
        return formatted.toString();
    }
}
