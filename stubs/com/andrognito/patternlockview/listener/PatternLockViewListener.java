// Stand-in for Pattern Lock View's listener (com.andrognito.patternlockview:patternlockview), which
// no registry serves. Called as the user draws a pattern on PatternLockView.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
