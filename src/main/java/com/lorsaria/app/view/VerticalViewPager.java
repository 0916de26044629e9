/*
 * Lays out adapter pages in a vertical strip and moves between them with scrollY. items holds an
 * ItemInfo per live page (position, adapter object, offsets in pager heights). populate() rebuilds
 * that window around currentItem, and measure and layout read it to size and place page children.
 * A drag scrolls directly; on release setCurrentItem picks the target, and a settling scroll is
 * driven by the Scroller through computeScroll until endScrollRunnable is posted. setAdapter, data
 * changes and state restore all end in populate() so the window is rebuilt.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A pager that turns pages up and down. An ItemPagerAdapter makes the pages; the current page and
 * one page on each side exist, the others are destroyed. Page heights are the pager height times
 * the adapter's getPageWidth(position). A drag turns to the next or previous page by fling or by
 * passing half a page. Children that implement DecorMarker stay fixed at the top.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * These values are passed to onPageScrollStateChanged, and the touch handlers branch on them.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    /**
     * The getItemPosition answer that means a page is gone; other negative answers leave the page
     * where it is.
     */
    private static final int POSITION_NONE = -2;

    /**
     * populate() sorts items with this after adding pages.
     */
    private static final Comparator<ItemInfo> COMPARATOR = new ItemInfoComparator();
    /**
     * Timing curve for the Scroller used by settling scrolls.
     */
    private static final Interpolator sInterpolator = new EaseOutQuintInterpolator();
    /**
     * getChildDrawingOrder sorts the cached child list with this.
     */
    private static final Comparator<View> sPositionComparator = new ChildViewComparator();

    ItemPagerAdapter adapter;
    /**
     * Always kept within 0 to count - 1 when an adapter with pages is set, by clamping in
     * setCurrentItem and dataSetChanged.
     */
    int currentItem;

    /**
     * One ItemInfo per live page; after populate() these are at most currentItem - 1 to
     * currentItem + 1.
     */
    private List<ItemInfo> items = new ArrayList<ItemInfo>();
    /**
     * Cached child order for one drawing pass, rebuilt when i is 0 or the child count changes.
     */
    private ArrayList<View> drawingOrder = new ArrayList<View>();
    private AdapterDataObserver observer;
    private Scroller scroller;
    private Runnable endScrollRunnable = new EndScrollRunnable(this);
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * -1 means nothing pending. It is set when state is restored before any adapter exists, and
     * setAdapter consumes it.
     */
    private int restoredItem = -1;
    private Parcelable restoredAdapterState;
    private ClassLoader restoredClassLoader;
    private OnPageChangeListener pageChangeListener;
    private OnAdapterChangeListener adapterChangeListener;
    private PageTransformer pageTransformer;

    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    /**
     * downY is where the gesture began, for the touch-slop test; lastY is the previous event's y,
     * for the per-move scroll delta.
     */
    private float downY;
    private float lastY;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, sInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Needed so the framework calls getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
        ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
    }

    public void setAdapter(ItemPagerAdapter newAdapter) {
        ItemPagerAdapter oldAdapter = adapter;
        if (oldAdapter != null) {
            // The old adapter's pages are destroyed inside one start/finish update group, then
            // non-decor children are removed and the scroll resets to the top.
            oldAdapter.unRegisterDataSetObserver(observer);
            oldAdapter.startUpdateGroup(this);
            for (ItemInfo ii : items) {
                oldAdapter.destroyItemInGroup(this, ii.position, ii.object);
            }
            oldAdapter.finishUpdateGroup(this);
            items.clear();
            // Iterating backwards keeps indices still to be visited valid while views are removed.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (!((LayoutParams) getChildAt(i).getLayoutParams()).isDecor) {
                    removeViewAt(i);
                }
            }
            currentItem = 0;
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        if (adapter != null) {
            if (observer == null) {
                observer = new AdapterDataObserver(this);
            }
            adapter.setDataSetObserver(observer);
            // Pending restored state is applied once, before the first populate(), so the window
            // is built around the restored page.
            if (restoredItem >= 0) {
                adapter.restoreState(restoredAdapterState, restoredClassLoader);
                currentItem = restoredItem;
                restoredItem = -1;
            }
            populate();
        }
        if (adapterChangeListener != null) {
            adapterChangeListener.onAdapterChanged(oldAdapter, newAdapter);
        }
    }

    public void setCurrentItem(int item) {
        // It animates only once the pager has a height; the velocity of 0 gives the default
        // duration.
        setCurrentItem(item, getHeight() > 0, 0);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListener = listener;
    }

    public void setPageTransformer(PageTransformer transformer) {
        pageTransformer = transformer;
    }

    void setScrollState(int state) {
        // The listener hears only real state changes, not repeats.
        if (scrollState != state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** Ends a settling scroll at its target and brings the pages around the current one. */
    void completeScroll() {
        // Aborting and then jumping to the final position lands the page exactly where the
        // animation was heading before populate() runs.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(scroller.getFinalX(), scroller.getFinalY());
        }
        populate();
    }

    /** The adapter's data changed: moves or drops the pages it reports, then repopulates. */
    void dataSetChanged() {
        adapter.startUpdateGroup(this);
        // Iterates backwards because entries may be removed. The current page keeps its selection
        // when its position moves, since currentItem follows it.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            int newPosition = adapter.getItemPosition(ii.object);
            if (newPosition == POSITION_NONE) {
                items.remove(i);
                adapter.destroyItemInGroup(this, ii.position, ii.object);
            } else if (newPosition >= 0 && newPosition != ii.position) {
                if (ii.position == currentItem) {
                    currentItem = newPosition;
                }
                ii.position = newPosition;
            }
        }
        adapter.finishUpdateGroup(this);
        // Clamps after the update: if the count drops to 3 while currentItem is 5, it becomes 2. A
        // count of 0 gives max(0, -1), which is 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        populate();
        // Jumps to the page without animation, because offsets may have changed.
        scrollTo(0, (int) (offsetOf(currentItem) * getHeight()));
    }

    private void setCurrentItem(int item, boolean smooth, int velocity) {
        // Without an adapter or with zero pages, this does nothing, and no listener is called.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        // With every page factor at 1 and a height of 800, item 2 lands at scrollY 1600.
        int destY = (int) (offsetOf(item) * getHeight());
        int dy = destY - getScrollY();
        if (smooth && dy != 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            // With a velocity, the duration is four times the time needed to cover dy at that
            // speed, in ms. For example, dy 400 at 2000 px/s gives 4 * 200 = 800, capped to 600.
            // Without a velocity it is 400 ms.
            int duration = velocity != 0 ? 4 * Math.round(1000 * Math.abs((float) dy / velocity)) : 400;
            scroller.startScroll(0, getScrollY(), 0, dy, Math.min(duration, 600));
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            scroller.abortAnimation();
            scrollTo(0, destY);
            setScrollState(SCROLL_STATE_IDLE);
        }
        // onPageSelected fires only when the index changed, after populate() and after the scroll
        // has started or jumped.
        if (changed && pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }
    }

    // Top of the page at position, in pager heights.
    private float offsetOf(int position) {
        // Sums the factors of the pages before position, so cost grows with position. For example,
        // factors 1, 0.5, 1 give offsetOf(2) = 1.5.
        float offset = 0;
        for (int i = 0; i < position; i++) {
            offset += adapter.getPageWidth(i);
        }
        return offset;
    }

    /**
     * Linear search that asks the adapter whether the view belongs to each live page's object;
     * returns null for decor or foreign children.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /** Keeps pages currentItem - 1 to currentItem + 1 and destroys the others. */
    void populate() {
        if (adapter == null) {
            return;
        }
        // For example, with 5 pages: currentItem 0 keeps 0 to 1, and currentItem 4 keeps 3 to 4.
        // With 0 pages last is -1, so every live page is destroyed and none is created.
        int first = Math.max(0, currentItem - 1);
        int last = Math.min(adapter.getCount() - 1, currentItem + 1);
        adapter.startUpdateGroup(this);
        // Out-of-window pages are destroyed first, backwards so removal does not skip entries.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < first || ii.position > last) {
                items.remove(i);
                adapter.destroyItemInGroup(this, ii.position, ii.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = adapter.instantiateItemInGroup(this, position);
                items.add(ii);
            }
        }
        Collections.sort(items, COMPARATOR);
        for (ItemInfo ii : items) {
            // Factors and offsets are recomputed for every live page, because getPageWidth and
            // earlier pages may have changed.
            ii.heightFactor = adapter.getPageWidth(ii.position);
            ii.offset = offsetOf(ii.position);
            ii.endOffset = ii.offset + ii.heightFactor;
        }
        ItemInfo current = infoForPosition(currentItem);
        // The primary object is null when no live page has currentItem's position.
        adapter.setPrimaryItemInGroup(this, currentItem, current != null ? current.object : null);
        adapter.finishUpdateGroup(this);
        // Copies each page child's adapter position into its LayoutParams; decor children keep
        // theirs.
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            ItemInfo ii = lp.isDecor ? null : infoForChild(getChildAt(i));
            if (ii != null) {
                lp.position = ii.position;
            }
        }
        requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        ((LayoutParams) params).isDecor |= child instanceof DecorMarker;
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always exact. A page's height is the pager height times its factor, exact
        // (height 800 with factor 0.5 gives 400). Decor and other children get up to the full
        // height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = ((LayoutParams) child.getLayoutParams()).isDecor ? null : infoForChild(child);
            int height = (int) (getMeasuredHeight() * (ii != null ? ii.heightFactor : 1f));
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height,
                    ii != null ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = ((LayoutParams) child.getLayoutParams()).isDecor ? null : infoForChild(child);
            // Pages sit at their offset in scroll coordinates, so scrolling moves them. Decor
            // children are placed at the current scrollY, so they start at the visible top.
            int top = ii != null ? (int) (ii.offset * height) : getScrollY();
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
        }
        // After a size change, scroll is re-aligned to the current page's new offset, unless an
        // animation is still running.
        if (changed && scroller.isFinished() && adapter != null) {
            scrollTo(0, (int) (offsetOf(currentItem) * height));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int height = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                // Decor children move by the same delta as the scroll, so they stay fixed on
                // screen.
                child.offsetTopAndBottom(t - oldt);
            } else if (pageTransformer != null && height > 0) {
                // The transform position is the page top's distance from the visible top, in pager
                // heights: 0 when aligned, -1 one height above.
                pageTransformer.transformPage(child, (float) (child.getTop() - t) / height);
            }
        }
        if (pageChangeListener != null && adapter != null && height > 0) {
            // With height 800 and factors of 1, t = 1200 gives position 1, pageTop 800, fraction
            // 0.5 and a pixel offset of 400.
            int position = pageAt(t);
            float pageTop = offsetOf(position) * height;
            float fraction = (t - pageTop) / (adapter.getPageWidth(position) * height);
            pageChangeListener.onPageScrolled(position, fraction, (int) (t - pageTop));
        }
    }

    // The page that holds scroll position y.
    private int pageAt(int y) {
        // Walks the cumulative page bottoms. A y exactly on a bottom belongs to the next page, and
        // anything past the end maps to the last page.
        int position = 0;
        float bottom = adapter.getPageWidth(0) * getHeight();
        while (position < adapter.getCount() - 1 && bottom <= y) {
            position++;
            bottom += adapter.getPageWidth(position) * getHeight();
        }
        return position;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame scrolls and schedules the next. Once it stops while
        // settling, endScrollRunnable is posted, with any earlier pending post removed first.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            removeCallbacks(endScrollRunnable);
            post(endScrollRunnable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            // Touching during a settle stops it and starts a drag at once, so the pager takes the
            // whole gesture.
            if (scrollState == SCROLL_STATE_SETTLING) {
                scroller.abortAnimation();
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
            lastY = ev.getY();
            setScrollState(SCROLL_STATE_DRAGGING);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The gesture is taken from the children only while dragging.
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        // Obtained lazily and recycled at the end of every gesture, so each gesture gets a fresh
        // tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that reached the pager directly, because no child consumed them.
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(y - downY) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    // Scroll is clamped between 0 and the top of the last page. Moving the finger
                    // up scrolls down: lastY 500 to y 480 adds 20.
                    int maxScroll = (int) (offsetOf(adapter.getCount() - 1) * getHeight());
                    scrollTo(0, Math.max(0, Math.min(maxScroll, getScrollY() + (int) (lastY - y))));
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    // Velocity is in pixels per second; positive means the finger moves down,
                    // toward earlier pages.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    int position = pageAt(getScrollY());
                    float pageTop = offsetOf(position) * getHeight();
                    float fraction = (getScrollY() - pageTop) / (adapter.getPageWidth(position) * getHeight());
                    // A fling down stays on the page at the scroll top, and a fling up goes to the
                    // one after it. Otherwise passing half the page moves on: with height 800,
                    // scrollY 1300 is fraction 0.625 of page 1, so it settles on page 2.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        position = velocity > 0 ? position : position + 1;
                    } else if (fraction > 0.5f) {
                        position++;
                    }
                    // A target past the last page is clamped inside setCurrentItem.
                    setCurrentItem(position, true, velocity);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Consumes every event while the adapter has pages.
        return true;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Pages in position order, decor views last (on top).
        if (i == 0 || drawingOrder.size() != childCount) {
            drawingOrder.clear();
            for (int k = 0; k < childCount; k++) {
                drawingOrder.add(getChildAt(k));
            }
            Collections.sort(drawingOrder, sPositionComparator);
        }
        return indexOfChild(drawingOrder.get(i));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Pages default to filling the pager both ways.
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Incoming params are discarded, not copied; only the defaults are used.
        return generateDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the current index and the adapter's own state are saved.
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.position = currentItem;
        if (adapter != null) {
            ss.adapterState = adapter.saveState();
        }
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // With an adapter, state is applied now and the pager jumps without animation. Otherwise
        // it is stashed for setAdapter.
        if (adapter != null) {
            adapter.restoreState(ss.adapterState, ss.loader);
            setCurrentItem(ss.position, false, 0);
        } else {
            restoredItem = ss.position;
            restoredAdapterState = ss.adapterState;
            restoredClassLoader = ss.loader;
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * isDecor keeps a child out of paging; position is the page child's adapter position,
         * copied in by populate().
         */
        boolean isDecor;
        int position;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new VerticalViewPagerStateCreator());

        int position;
        Parcelable adapterState;
        ClassLoader loader;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            // Falls back to this class's loader, so adapterState can still be unparcelled.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            position = in.readInt();
            adapterState = in.readParcelable(loader);
            // The loader is kept for the adapter's restoreState; it is not written to the parcel.
            this.loader = loader;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Write order must match the Parcel constructor: position, then adapterState.
            out.writeInt(position);
            out.writeParcelable(adapterState, flags);
        }
    }
}
