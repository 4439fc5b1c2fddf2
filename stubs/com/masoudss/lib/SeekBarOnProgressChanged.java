// Stand-in for WaveformSeekBar's progress listener (com.github.massoudss:waveformSeekBar), which no
// registry serves. fromUser is true for touches on the bar, false for setProgress.
package com.masoudss.lib;

import androidx.annotation.NonNull;

public interface SeekBarOnProgressChanged {
    void onProgressChanged(@NonNull WaveformSeekBar waveformSeekBar, float progress, boolean fromUser);
}
