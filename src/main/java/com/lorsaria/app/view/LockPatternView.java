/*
 * Tracks a finger across the 3x3 grid and builds the pattern from it. onTouchEvent maps each touch
 * point to a cell, addCell appends it (plus any skipped middle dot) to both the ordered pattern
 * list and the selected flags, and onDraw renders those two from the same state. The listener is
 * told about each step as it happens. clearPattern resets everything and runs at every new
 * touch-down, which also ends a Wrong display. State survives recreation as the digit string and
 * the display-mode ordinal.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorsaria.Styleables;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture lock: a 3x3 grid of dots that the user links by dragging a finger. A pattern is the
 * list of the linked cells (row * 3 + column, 0 to 8) in drawing order; as a string each cell is
 * one digit, e.g. "01258".
 * The listener hears onLoadStart when a pattern starts, onDataLoaded after each added cell,
 * onDataAppended when the finger lifts (the finished pattern) and onLoadFinished when a pattern in
 * progress is dropped.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    private DataCallback listener;
    /**
     * Linked cells in drawing order; selected holds the same cells as flags, so onTouchEvent can
     * skip a cell that is already in the pattern.
     */
    private ArrayList<Integer> pattern = new ArrayList<Integer>(9);
    private boolean[] selected = new boolean[9];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from the first linked cell until ACTION_UP or ACTION_CANCEL; onDraw draws the line to
     * the finger only while it is set.
     */
    private boolean inProgress = false;
    /**
     * The last touch point, or -1 before any touch; onDraw uses it as the loose end of the line
     * from the last linked dot.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Read from the XML attribute in the constructor; onMeasure picks its sizing rule from it.
     */
    private String aspect;
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.LockPatternView);
        aspect = a.getString(Styleables.LockPatternView_aspect);
        // The TypedArray must be recycled once the value has been read.
        a.recycle();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Expects a string of digits: "042" gives [0, 4, 2]. The cell is each character's offset from
     * '0'.
     */
    public static List stringToPattern(String string) {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < string.length(); i++) {
            result.add(string.charAt(i) - '0');
        }
        return result;
    }

    /**
     * A null list gives the empty string; every element is cast to Integer, so the list must hold
     * Integers.
     */
    public static String patternToString(List pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (Object cell : pattern) {
            result.append(((Integer) cell).intValue());
        }
        return result.toString();
    }

    public void setOnPatternListener(DataCallback listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * selected is replaced with a fresh all-false array, and the mode goes back to Correct.
     */
    public void clearPattern() {
        pattern.clear();
        selected = new boolean[9];
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * The padded content area is split into three equal columns; for example, a width of 330 with
     * padding 15 on each side gives 100.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * Column is cell % 3. For example, cell 5 is column 2, so its center is paddingLeft + 2.5 *
     * cellWidth.
     */
    private float centerX(int cell) {
        return getPaddingLeft() + (cell % 3 + 0.5f) * cellWidth();
    }

    /**
     * Row is cell / 3. For example, cell 5 is row 1, so its center is paddingTop + 1.5 *
     * cellHeight.
     */
    private float centerY(int cell) {
        return getPaddingTop() + (cell / 3 + 0.5f) * cellHeight();
    }

    // The cell whose dot is under (x, y), or -1.
    private int cellAt(float x, float y) {
        // The hit circle is 35% of the smaller cell side. Because that is less than half a cell,
        // neighbouring circles never overlap, and touches in the gaps between dots hit nothing.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int cell = 0; cell < 9; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= radius * radius) {
                return cell;
            }
        }
        return -1;
    }

    private void addCell(int cell) {
        if (!pattern.isEmpty()) {
            // Passing straight over a dot that is not yet linked links it too.
            int last = pattern.get(pattern.size() - 1);
            // Adding the rows and columns of the two cells gives twice their midpoint. When both
            // sums are even, the midpoint is a dot: from 0 to 8, row 2 and column 2 give cell 4.
            // From 0 to 1, the column sum 1 is odd, so nothing is inserted.
            int row = last / 3 + cell / 3;
            int column = last % 3 + cell % 3;
            if (row % 2 == 0 && column % 2 == 0 && !selected[row / 2 * 3 + column / 2]) {
                // The recursive call runs first, so the middle dot enters the pattern and reaches
                // the listener before the target cell. Its own check stops at once, because the
                // middle dot is adjacent to the last cell.
                addCell(row / 2 * 3 + column / 2);
            }
        }
        selected[cell] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onDataLoaded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While input is off or the view is disabled, events are not consumed, so they go to the
        // parent.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down clears the old pattern, even off a dot. A pattern only starts
                // when the down lands on a dot.
                clearPattern();
                if (cell >= 0) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onLoadStart();
                    }
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began off the dots starts the pattern at the first dot it reaches.
                // Dots that are already linked are ignored.
                if (cell >= 0 && !selected[cell]) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onLoadStart();
                        }
                    }
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        // The listener gets a copy, so the next touch-down clearing the field does
                        // not change the list it holds.
                        listener.onDataAppended(new ArrayList<Integer>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    // A cancelled gesture drops the cells before the listener hears
                    // onLoadFinished.
                    clearPattern();
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                }
                break;
        }
        // The touch point is stored after the switch, so onDraw always sees the latest position,
        // whatever the action.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only Wrong changes the color (red). Correct and Animate both draw in the fixed color.
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#3fa9f5");
        // Dot radius is a sixth of the smaller cell side and the line is half that wide. For
        // example, with 100-pixel cells the radius is about 16.7 and the stroke about 8.3.
        // Unlinked dots are drawn at half the radius.
        float radius = Math.min(cellWidth(), cellHeight()) / 6f;
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(radius / 2f);
        // One segment joins each pair of consecutive cells, so a pattern of one cell draws no
        // segment.
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), pathPaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, pathPaint);
        }
        for (int cell = 0; cell < 9; cell++) {
            dotPaint.setColor(selected[cell] ? color : Color.LTGRAY);
            canvas.drawCircle(centerX(cell), centerY(cell), selected[cell] ? radius : radius / 2f, dotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // aspect: "square" (the default) uses the smaller side both ways; "lock_width" keeps the
        // width and lets the height be at most the width; "lock_height" the other way round.
        if ("lock_width".equals(aspect)) {
            height = Math.min(width, height);
        } else if ("lock_height".equals(aspect)) {
            width = Math.min(width, height);
        } else {
            // Square is the default: a 600x800 space measures 600x600.
            width = height = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the cells and the mode are saved; an unfinished gesture (inProgress, touch point)
        // is not.
        return new SavedState(super.onSaveInstanceState(), patternToString(pattern), displayMode.ordinal());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Clearing first makes the restored cells replace any current ones. The mode is set after
        // the clear, because clearPattern would reset it to Correct.
        clearPattern();
        for (Object cell : stringToPattern(ss.pattern)) {
            selected[(Integer) cell] = true;
            pattern.add((Integer) cell);
        }
        // The saved ordinal indexes values(), so it depends on the enum order staying the same.
        displayMode = DisplayMode.values()[ss.displayMode];
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        final String pattern;
        final int displayMode;

        SavedState(Parcelable superState, String pattern, int displayMode) {
            super(superState);
            this.pattern = pattern;
            this.displayMode = displayMode;
        }

        SavedState(Parcel in) {
            super(in);
            // Fields are read in the same order writeToParcel writes them: pattern string, then
            // mode.
            pattern = in.readString();
            displayMode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(pattern);
            dest.writeInt(displayMode);
        }
    }
}
