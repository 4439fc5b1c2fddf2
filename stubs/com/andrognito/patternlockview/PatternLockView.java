// Stand-in for Pattern Lock View (com.andrognito.patternlockview:patternlockview), which no registry
// serves. Written from the app's Pattern screen: a 3x3 grid of dots; a touch starts a new pattern,
// each dot the finger passes joins it (with a skipped middle dot on a straight line), and lifting
// the finger completes it. setViewMode colours the drawn pattern as correct or wrong.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    private static final int DOT_COUNT = 3;

    /** View modes for setViewMode. */
    public static final class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int WRONG = 2;

        private PatternViewMode() {
        }
    }

    /** One dot of the grid. */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final Dot[][] dots = new Dot[DOT_COUNT][DOT_COUNT];
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private int viewMode = PatternViewMode.CORRECT;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float selectedDotRadius;
    private final int normalColor = Color.WHITE;
    private final int correctColor = Color.WHITE;
    private final int wrongColor = Color.parseColor("#F4511E");

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int r = 0; r < DOT_COUNT; r++)
            for (int c = 0; c < DOT_COUNT; c++)
                dots[r][c] = new Dot(r, c);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 5f * density;
        selectedDotRadius = 12f * density;
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setViewMode(int patternViewMode) {
        viewMode = patternViewMode;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centreX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centreY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot whose hit area (a third of a cell around its centre) holds the point, or null. */
    private Dot hit(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) return null;
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (column < 0 || column >= DOT_COUNT || row < 0 || row >= DOT_COUNT) return null;
        float dx = x - centreX(column);
        float dy = y - centreY(row);
        float reach = Math.min(w, h) / 3f;
        return dx * dx + dy * dy <= reach * reach ? dots[row][column] : null;
    }

    private void add(Dot dot) {
        if (!pattern.isEmpty()) {
            // a straight move over a middle dot that is not taken yet takes it too
            Dot last = pattern.get(pattern.size() - 1);
            int dr = dot.row - last.row;
            int dc = dot.column - last.column;
            if (dr % 2 == 0 && dc % 2 == 0) {
                int mr = last.row + dr / 2;
                int mc = last.column + dc / 2;
                if (!selected[mr][mc]) {
                    selected[mr][mc] = true;
                    pattern.add(dots[mr][mc]);
                }
            }
        }
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener l : listeners) l.onProgress(progress);
    }

    private void clear() {
        pattern.clear();
        for (int r = 0; r < DOT_COUNT; r++)
            for (int c = 0; c < DOT_COUNT; c++)
                selected[r][c] = false;
        viewMode = PatternViewMode.CORRECT;
        for (PatternLockViewListener l : listeners) l.onCleared();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (!pattern.isEmpty()) clear();
                drawing = true;
                fingerX = x;
                fingerY = y;
                for (PatternLockViewListener l : listeners) l.onStarted();
                Dot d = hit(x, y);
                if (d != null) add(d);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!drawing) return true;
                fingerX = x;
                fingerY = y;
                Dot d = hit(x, y);
                if (d != null && !selected[d.row][d.column]) add(d);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!drawing) return true;
                drawing = false;
                if (!pattern.isEmpty()) {
                    List<Dot> done = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : listeners) l.onComplete(done);
                }
                invalidate();
                performClick();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                drawing = false;
                if (!pattern.isEmpty()) clear();
                invalidate();
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int patternColor = viewMode == PatternViewMode.WRONG ? wrongColor : correctColor;

        if (!pattern.isEmpty()) {
            linePaint.setColor(patternColor);
            for (int i = 1; i < pattern.size(); i++) {
                Dot a = pattern.get(i - 1);
                Dot b = pattern.get(i);
                canvas.drawLine(centreX(a.column), centreY(a.row), centreX(b.column), centreY(b.row), linePaint);
            }
            if (drawing) {
                Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centreX(last.column), centreY(last.row), fingerX, fingerY, linePaint);
            }
        }

        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                boolean on = selected[r][c];
                dotPaint.setColor(on ? patternColor : normalColor);
                canvas.drawCircle(centreX(c), centreY(r), on ? selectedDotRadius : dotRadius, dotPaint);
            }
        }
    }
}
