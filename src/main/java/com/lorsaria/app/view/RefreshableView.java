/*
 * Places a pull-to-refresh header above a ListView. The constructor inserts the header as child 0,
 * so the first child declared in layout XML becomes child 1 and must be a ListView. The first
 * layout hides the header with a negative top margin equal to its height and attaches the touch
 * listener. Each touch on the list checks whether the list is at its top, moves the header by half
 * the drag distance and switches status between pull (0) and release (1). Any other action, such
 * as lifting the finger, starts a RefreshTask or a HeaderResetTask.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

/**
 * 实现下拉刷新的自定义控件类
 *
 * 存在几个状态。闲置，拉动刷新，刷新中
 *
 * 通过updated_at来跟踪上次更新的时间
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    /**
     * 下拉刷新的回调接口。
     */
    RefreshListener refreshListener;
    /**
     * 下拉头的View。
     */
    View headerView;
    /**
     * 需要去下拉刷新的ListView。
     */
    private ListView listView;
    /**
     * 刷新时显示的进度条。
     */
    private ProgressBar progressBar;
    /**
     * 指示下拉和释放的箭头。
     */
    private ImageView arrowImage;
    /**
     * 指示下拉和释放的文字描述。
     */
    private TextView descriptionText;
    /**
     * 上次更新时间的文字描述。
     */
    private TextView updatedAtText;
    /**
     * 下拉头的布局参数。
     */
    ViewGroup.MarginLayoutParams headerParams;
    /**
     * 上次更新时间的毫秒值。
     */
    private long lastUpdated;
    /**
     * 为了防止不同界面的下拉刷新在上次更新时间上互相有冲突，使用id来做区分
     */
    private int refreshTag = -1;

    /**
     * 记录当前的状态。
     * 0为下拉状态，1为释放状态，2为刷新状态。
     */
    int status = 3;
    /**
     * 记录上一次的状态。
     * 0为下拉状态，1为释放状态，2为刷新状态
     */
    private int lastStatus = status;
    /**
     * 隐藏下拉头时的值。
     */
    int hiddenTopMargin;
    /**
     * 按下的Y坐标，用于存储移动的距离。
     */
    private float downY;
    /**
     * 手指在屏幕上的移动距离必须大于此值，才能判定为拖动。
     */
    private int touchSlop;

    /**
     * 是否允许下拉，只有ListView滚动到顶部时才允许下拉。
     */
    private boolean ableToPull;
    /**
     * 本类必须被初始化一次，完成后为true
     */
    private boolean initialized;
    /**
     * 用于储存上次更新时间。
     */
    private SharedPreferences preferences;

    /**
     * 下拉刷新控件的构造函数，会在运行时动态添加一个下拉头的布局。
     *
     * @param context
     * @param attrs
     */
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With a null parent the header gets no layout params from inflation; addView below gives
        // it the params of this LinearLayout.
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
        descriptionText = (TextView) headerView.findViewById(R.id.description);
        updatedAtText = (TextView) headerView.findViewById(R.id.updated_at);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This runs while refreshTag is still -1, so the first text is read from the key
        // "updated_at-1".
        updateLastUpdatedText();
        setOrientation(VERTICAL);
        // Index 0 puts the header above the children declared in XML, which is why onLayout takes
        // the list from index 1.
        addView(headerView, 0);
    }

    /**
     * 根据当前的状态来更新下拉头中的信息。
     */
    final void updateHeader() {
        // status starts at 3, which equals lastStatus, so nothing changes until a drag sets 0 or
        // 1. Comparing with lastStatus also keeps the arrow animation from restarting on every
        // move event.
        if (lastStatus != status) {
            if (status == 0) {
                descriptionText.setText(getResources().getString(R.string.pull_to_refresh));
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (status == 1) {
                descriptionText.setText(getResources().getString(R.string.release_to_refresh));
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (status == 2) {
                descriptionText.setText(getResources().getString(R.string.refreshing));
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
            }
            updateLastUpdatedText();
        }
    }

    /**
     * 使当前线程睡眠指定的毫秒数。
     */
    final void pause(int millis) {
        // Blocks whichever thread calls it. An interrupt ends the sleep early and only prints the
        // stack trace.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当下拉改变时对于箭头进行180度旋转。
     */
    private void rotateArrow() {
        // Pull (0) turns the arrow from 180 to 360 degrees and release (1) turns it from 0 to 180,
        // each in 100 ms around the arrow's centre. fillAfter keeps the final angle. Any other
        // status gives a rotation from 0 to 0.
        float pivotX = arrowImage.getWidth() / 2f;
        float pivotY = arrowImage.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (status == 0) {
            fromDegrees = 180;
            toDegrees = 360;
        } else if (status == 1) {
            fromDegrees = 0;
            toDegrees = 180;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }

    /**
     * 刷新下拉头中上次更新时间的文字描述。
     */
    private void updateLastUpdatedText() {
        // 获取上次更新的时间
        lastUpdated = preferences.getLong("updated_at" + refreshTag, -1);

        // A stored value of -1 means no refresh has been saved yet. A negative difference means
        // the stored time is later than the current clock.
        long timePassed = System.currentTimeMillis() - lastUpdated;
        long timeIntoFormat;
        String updateAtValue;

        if (lastUpdated == -1) {
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        } else if (timePassed < 0) {
            updateAtValue = getResources().getString(R.string.time_error);
        } else if (timePassed < 1000 * 60) {
            updateAtValue = getResources().getString(R.string.updated_just_now);
        } else if (timePassed < 1000 * 60 * 60) {
            // Units are truncated to whole numbers: 150000 ms gives 2 minutes, and 90000000 ms (25
            // hours) gives 1 day.
            timeIntoFormat = timePassed / (1000 * 60);
            String value = timeIntoFormat + "分钟";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < 1000 * 60 * 60 * 24) {
            timeIntoFormat = timePassed / (1000 * 60 * 60);
            String value = timeIntoFormat + "小时";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < 1000L * 60 * 60 * 24 * 30) {
            timeIntoFormat = timePassed / (1000 * 60 * 60 * 24);
            String value = timeIntoFormat + "天";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < 1000L * 60 * 60 * 24 * 30 * 12) {
            timeIntoFormat = timePassed / (1000L * 60 * 60 * 24 * 30);
            String value = timeIntoFormat + "个月";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else {
            timeIntoFormat = timePassed / (1000L * 60 * 60 * 24 * 30 * 12);
            String value = timeIntoFormat + "年";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        }
        updatedAtText.setText(updateAtValue);
    }

    /**
     * 根据当前ListView的滚动状态来设定 ableToPull的值。
     * 每次发生滚动的时候，都需要调用此方法来检测下拉刷新的状态。
     *
     * @param event
     */
    private void setIsAbleToPull(MotionEvent event) {
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            // downY is reset only when the list first reaches the top, so the drag is measured
            // from that point and not from where the finger first went down.
            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                if (!ableToPull) {
                    downY = event.getRawY();
                }
                // 如果首个元素的上边缘，距离父布局值为0，就说明ListView滚动到了最顶部，此时应该允许下拉刷新
                ableToPull = true;
            } else {
                // When the list is scrolled away from its top, a showing header is snapped back to
                // hidden.
                if (headerParams.topMargin != hiddenTopMargin) {
                    headerParams.topMargin = hiddenTopMargin;
                    headerView.setLayoutParams(headerParams);
                }
                ableToPull = false;
            }
        } else {
            // 如果ListView中没有元素，也应该允许下拉刷新
            ableToPull = true;
        }
    }

    /**
     * 在onLayout中将下拉头向上偏移隐藏，并给ListView注册touch事件
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only on the first changed layout, because the header height is known only after
        // measuring. Later layouts keep the margin that touches have set.
        if (changed && !initialized) {
            hiddenTopMargin = -headerView.getHeight();
            headerParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            headerParams.topMargin = hiddenTopMargin;
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(this);
            initialized = true;
        }
    }

    /**
     * 当ListView被触摸时调用，处理下拉刷新的逻辑。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        setIsAbleToPull(event);
        if (ableToPull) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 当手指在屏幕上的移动距离没有大于touchSlop时，直接返回false。
                    // 表示应该由ListView去处理这个move事件。这样可以保证ListView的正常滚动。
                    int offset = (int) (event.getRawY() - downY);
                    // && binds tighter than ||. The event goes to the list when dragging upward
                    // with the header already hidden, or when the drag is still shorter than
                    // touchSlop.
                    if (offset <= 0 && headerParams.topMargin <= hiddenTopMargin || offset < touchSlop) {
                        return false;
                    }
                    // While refreshing (2) the header does not move. The status is chosen from the
                    // margin before this move. With a 100 px header (hidden margin -100), an
                    // offset of 240 gives a margin of 20, and the next move sees a positive margin
                    // and switches to release (1).
                    if (status != 2) {
                        if (headerParams.topMargin > 0) {
                            status = 1;
                        } else {
                            status = 0;
                        }
                        headerParams.topMargin = (offset / 2 + hiddenTopMargin);
                        headerView.setLayoutParams(headerParams);
                    }
                    break;
                default:
                    // Any action other than down and move, such as lifting the finger or a cancel,
                    // ends the drag here.
                    if (status == 1) {
                        // 如果是释放状态
                        new RefreshTask(this).execute();
                    } else if (status == 0) {
                        // 如果是下拉状态
                        new HeaderResetTask(this).execute();
                    }
            }
            // 如果是下拉或者释放状态，就根据情况，将下拉头不断更新
            if (status == 0 || status == 1) {
                // Consuming the event and clearing the pressed and focus states keeps the list
                // from scrolling or highlighting a row while the header is dragged.
                updateHeader();
                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                lastStatus = status;
                return true;
            }
        }
        return false;
    }

    /**
     * 因为在页面中可能存在多个需要下拉刷新的ListView，所以给每个ListView都添加一个标志。
     *
     * @param refreshListener    刷新监听器，用于通知外部activity刷新的函数。
     * @param id                 传入一个id来区分不同的下拉刷新
     */
    public void setOnRefreshListener(RefreshListener refreshListener, int id) {
        // The id becomes part of the preference key, so views with different ids keep separate
        // last-update times. The text shown at construction was still read with the default -1.
        this.refreshListener = refreshListener;
        refreshTag = id;
    }

}
