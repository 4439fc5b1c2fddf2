// Stand-in for Pattern Lock View's PatternLockUtils (com.andrognito.patternlockview:patternlockview),
// which no registry serves.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /** The dots as digits row * dotCount + column, in the order drawn ("0124" for a Z start). */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        if (pattern == null) return "";
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        return sb.toString();
    }
}
