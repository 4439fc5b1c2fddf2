/*
 * Picks a color for a string from TextDrawable's default palette; equal strings get equal colors.
 */
package in.prirero.messenger;

import com.amulyakhare.textdrawable.util.ColorGenerator;

public class GetColor {

    public static int ColorSet(String input) {
        ColorGenerator generator = ColorGenerator.DEFAULT;
        return generator.getColor(input);
    }

}
