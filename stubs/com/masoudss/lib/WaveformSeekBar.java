// Stand-in for WaveformSeekBar (com.github.massoudss:waveformSeekBar), which no registry serves.
// Written from the app's call sites: draws one bar per slice of the samples, colours the bars
// before the progress point, and lets the user seek by touching or dragging along the bar.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveformSeekBar extends View {

    private int[] samples;
    private float progress = 0f;
    private float maxProgress = 100f;
    private int waveBackgroundColor = Color.LTGRAY;
    private int waveProgressColor = Color.parseColor("#CF540E");
    private SeekBarOnProgressChanged onProgressChanged;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float barWidth;
    private final float barGap;
    private final float minBarHeight;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 2f * density;
        barGap = 2f * density;
        minBarHeight = 2f * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSampleFrom(int[] samples) {
        this.samples = samples;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
        if (onProgressChanged != null) onProgressChanged.onProgressChanged(this, this.progress, false);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setWaveBackgroundColor(int color) {
        this.waveBackgroundColor = color;
        invalidate();
    }

    public void setOnProgressChanged(SeekBarOnProgressChanged listener) {
        this.onProgressChanged = listener;
    }

    private float clamp(float p) {
        if (p < 0f) return 0f;
        if (maxProgress > 0f && p > maxProgress) return maxProgress;
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (samples == null || samples.length == 0) return;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;

        int bars = Math.max(1, (int) ((width + barGap) / (barWidth + barGap)));
        int maxSample = 0;
        for (int s : samples) maxSample = Math.max(maxSample, Math.abs(s));
        float progressX = maxProgress > 0f ? left + width * (progress / maxProgress) : left;
        float centre = top + height / 2f;
        float radius = barWidth / 2f;

        for (int i = 0; i < bars; i++) {
            // each bar shows the loudest sample of its slice
            int from = (int) ((long) i * samples.length / bars);
            int to = Math.max(from + 1, (int) ((long) (i + 1) * samples.length / bars));
            int peak = 0;
            for (int j = from; j < to && j < samples.length; j++) peak = Math.max(peak, Math.abs(samples[j]));
            float h = maxSample == 0 ? minBarHeight : Math.max(minBarHeight, height * peak / maxSample);
            float x = left + i * (barWidth + barGap);
            bar.set(x, centre - h / 2f, x + barWidth, centre + h / 2f);
            paint.setColor(x + barWidth / 2f <= progressX ? waveProgressColor : waveBackgroundColor);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                seekTo(event.getX());
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void seekTo(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return;
        float fraction = (x - getPaddingLeft()) / width;
        progress = clamp(fraction * maxProgress);
        invalidate();
        if (onProgressChanged != null) onProgressChanged.onProgressChanged(this, progress, true);
    }
}
