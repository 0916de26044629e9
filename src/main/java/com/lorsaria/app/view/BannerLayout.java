/*
 * A horizontal paging container: each child is sized to the banner and laid out one width apart,
 * and the view scrolls by whole widths. A drag moves the content directly; release snaps to the
 * nearest screen or, after a fast fling, to the neighbour in the fling's direction. Auto play
 * shares scrollHandler with touch: a finger down removes the pending message, and release reposts
 * it while autoScroll is on.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * An image banner: its children are screens side by side, one screen wide each. The user swipes
 * between them or taps one (OnItemClickListener); while auto play is on, BannerScrollHandler moves
 * to the next screen every scrollDelay ms and wraps round after the last.
 */
public class BannerLayout extends ViewGroup {

    boolean autoScroll = false;
    int scrollWhat = 1;
    /**
     * Index of the screen shown or being scrolled to; onLayout restores the scroll position from
     * it.
     */
    int currentScreen = 0;
    int scrollDelay = 3000;
    Handler scrollHandler = new BannerScrollHandler(this);

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private float downX;
    private float lastX;
    private boolean dragging;
    private OnItemClickListener itemClickListener;
    private OnIndexChangeListener indexChangeListener;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnScrollListener(OnIndexChangeListener listener) {
        indexChangeListener = listener;
    }

    /** Back to the first screen, at once. */
    public void resetPages() {
        // Stops any running animation first, so computeScroll does not move away from screen 0
        // afterwards. The index listener is not told.
        scroller.forceFinished(true);
        currentScreen = 0;
        scrollTo(0, 0);
    }

    public void startAutoPlay() {
        autoScroll = true;
        // Removing first keeps only one message pending, so repeated calls do not speed up the
        // paging.
        scrollHandler.removeMessages(scrollWhat);
        scrollHandler.sendEmptyMessageDelayed(scrollWhat, scrollDelay);
    }

    public void stopAutoPlay() {
        autoScroll = false;
        scrollHandler.removeMessages(scrollWhat);
    }

    void scrollToScreen(int screen) {
        // Clamped to 0..childCount-1; with no children the result is 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        currentScreen = screen;
        int dx = screen * getWidth() - getScrollX();
        // The duration is the distance in pixels, capped at 800 ms. With width 720, one screen
        // takes 720 ms, and two screens (1440 px) take 800 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 800));
        invalidate();
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(screen);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // On a size change any animation stops and the view jumps to currentScreen at the new
        // width, so the page stays aligned.
        if (changed) {
            scroller.forceFinished(true);
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                scroller.forceFinished(true);
                // The auto play waits while a finger is down.
                scrollHandler.removeMessages(scrollWhat);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    // Once the drag passes touch slop the parent may no longer intercept, so a
                    // scrolling parent does not take the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int maxScroll = (getChildCount() - 1) * getWidth();
                    // Moving the finger left makes x smaller and the scroll larger. The result
                    // stays between the first and last screen.
                    scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (lastX - x))), 0);
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release after a drag snaps to a screen. A touch that never passed the slop is a
                // tap on the current screen, and a cancel without a drag does nothing.
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // Rounds to the nearest screen: width 720 and scrollX 1000 give (1000 + 360) /
                    // 720 = 1.
                    int screen = (getScrollX() + getWidth() / 2) / getWidth();
                    // A fling right (positive velocity) goes back one screen unless rounding
                    // already went back. A fling left goes forward in the same way, and
                    // scrollToScreen clamps the ends.
                    if (velocity > minFlingVelocity && screen >= currentScreen) {
                        screen = currentScreen - 1;
                    } else if (velocity < -minFlingVelocity && screen <= currentScreen) {
                        screen = currentScreen + 1;
                    }
                    scrollToScreen(screen);
                } else if (ev.getAction() == MotionEvent.ACTION_UP && itemClickListener != null) {
                    itemClickListener.onClick(currentScreen, getChildAt(currentScreen));
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                if (autoScroll) {
                    scrollHandler.sendEmptyMessageDelayed(scrollWhat, scrollDelay);
                }
                break;
        }
        return true;
    }
}
