/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): utils.ColorTemplate,
 * only rgb(String). Own code written from its callers. */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** "#rrggbb" (the '#' is optional) as an opaque colour int. */
    public static int rgb(String hex) {
        long v = Long.parseLong(hex.replace("#", ""), 16);
        return 0xFF000000 | (int) (v & 0xFFFFFF);
    }
}
