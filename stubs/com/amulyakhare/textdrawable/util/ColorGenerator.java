// Stand-in for the TextDrawable library's ColorGenerator (com.amulyakhare:textdrawable), which no
// registry serves. Written from the app's call site: ColorGenerator.DEFAULT.getColor(key).
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

/** Picks a colour from a fixed palette; the same key always gets the same colour. */
public class ColorGenerator {

    public static ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD,
            0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7, 0xFF4DD0E1,
            0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F,
            0xFF90A4AE));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors.get(Math.floorMod(key.hashCode(), colors.size()));
    }
}
