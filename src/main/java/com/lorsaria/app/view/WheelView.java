/*
 * Builds one TextView per item in a vertical LinearLayout inside the ScrollView. Once the first
 * item has fixed itemHeight, the view's height is forced to exactly 2 * offset + 1 rows. The
 * package-private fields are within reach of WheelScrollRunnable, ItemScrollRunnable and
 * WheelDividerDrawable, which are each given this view. setOffset must come before setItems,
 * because setItems pads the list and sizes the rows for the offset in force at that moment.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsaria.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column picker: the items scroll in a column 2 * offset + 1 rows high, and the row between
 * the two divider lines is the selection. When a scroll stops, WheelScrollRunnable snaps it to the
 * nearest row and reports that item to the listener.
 */
public class WheelView extends ScrollView {

    private LinearLayout itemViews;
    // The items with offset blank rows before and after, so the first and last can reach the middle.
    private List<String> items = new ArrayList<String>();
    /**
     * The number of blank rows above and below the selection; the column shows 2 * offset + 1
     * rows, which is three by default.
     */
    private int offset = 1;
    private DefaultSelectionCallback listener;

    /**
     * The index in items of the first real item, so selectedIndex - startIndex is a position in
     * the caller's list.
     */
    int startIndex = 1;
    int selectedIndex = 1;
    /**
     * Recorded on ACTION_UP, before the delayed scrollRunnable runs.
     */
    int scrollOffset;
    /**
     * The height in px of one row, taken from the first item view ever created; it is zero until
     * setItems has run.
     */
    int itemHeight;
    int scrollDelay = 50;
    Runnable scrollRunnable = new WheelScrollRunnable(this);

    int viewWidth;
    float dividerMargin = 1 / 6f;
    Paint dividerPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemViews = new LinearLayout(context);
        itemViews.setOrientation(LinearLayout.VERTICAL);
        addView(itemViews);
        dividerPaint.setColor(Color.parseColor("#83cde6"));
        dividerPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        // The dividers come from a background drawable given this view. A View's background is
        // drawn at its scroll position, so the dividers stay fixed while the rows scroll.
        setBackgroundDrawable(new WheelDividerDrawable(this));
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // The caller's list is copied, so later changes to it do not reach the wheel.
        items.clear();
        items.addAll(list);
        // Each pass puts one blank row at the front and one at the end. With offset 1, [A, B]
        // becomes ["", A, B, ""] and A sits at index 1.
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        // Resets the selection to the first real item.
        startIndex = offset;
        selectedIndex = offset;
        // itemHeight is never reset, so every row keeps the height measured for the first list
        // ever set.
        itemViews.removeAllViews();
        for (String item : items) {
            itemViews.addView(createItemView(item));
        }
        // Asks for a new layout so that onMeasure applies itemHeight to the view's height.
        requestLayout();
    }

    public void setSeletion(int position) {
        // position counts from the caller's first item and is shifted past the padding. It must
        // lie within the caller's list for notifyItemSelected's lookup to succeed.
        selectedIndex = position + offset;
        // ItemScrollRunnable is posted to the view's queue, so it runs later on the UI thread
        // rather than during this call.
        post(new ItemScrollRunnable(this, position));
    }

    public void setOnWheelViewListener(DefaultSelectionCallback listener) {
        this.listener = listener;
    }

    void notifyItemSelected() {
        if (listener != null) {
            // Reports the position in the caller's list together with its text: with offset 1,
            // selectedIndex 3 gives position 2.
            listener.onItemSelected(selectedIndex - startIndex, items.get(selectedIndex));
        }
    }

    /**
     * The top and bottom of the middle row in px from the view's top: with offset 1 and itemHeight
     * 60, they are 60 and 120.
     */
    int[] getDividerPositions() {
        return new int[]{itemHeight * offset, itemHeight * (offset + 1)};
    }

    private TextView createItemView(String item) {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setText(item);
        int padding = DensityUtil.dpToPx(getContext(), 15);
        textView.setPadding(padding, padding, padding, padding);
        // Only the first item is measured, with no size limit, and that height is used for every
        // row: 20 sp of text plus 15 dp of padding above and below.
        if (itemHeight == 0) {
            textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = textView.getMeasuredHeight();
        }
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before any items are set, the ScrollView measures as usual; after that the height is
        // whole rows, for example 3 x 60 = 180 px for offset 1.
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the lift of the finger starts the check: scrollRunnable runs scrollDelay (50) ms
        // later, with scrollOffset holding the position at the moment of the lift.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scrollOffset = getScrollY();
            postDelayed(scrollRunnable, scrollDelay);
        }
        // The event still reaches ScrollView, so dragging and flinging keep working.
        return super.onTouchEvent(ev);
    }
}
