/*
 * Polls the wheel after scrolling to detect when it stops, then snaps to the nearest item and
 * selects it. With item height 40, a remainder above 20 snaps forward to the next item, and a
 * remainder of 20 or less snaps back.
 */
package com.lorsaria.app.view;

class WheelScrollRunnable implements Runnable {
    final WheelView wheelView;

WheelScrollRunnable(WheelView wheel){
    wheelView = wheel;
}
    @Override
    public void run() {
        // 滑动距离为开始滑动距离之差—>说明已经停止滑动了
        if (wheelView.scrollOffset - wheelView.getScrollY() == 0) {
            // 当前位置
            int itemPos = wheelView.scrollOffset;
            // item个数
            int itemCount = itemPos / wheelView.itemHeight;
            // 不足一个Item的offset
            int remainder = wheelView.scrollOffset % wheelView.itemHeight;

            // An offset exactly on an item boundary selects that item with no further scrolling.
            if (remainder == 0) {
                wheelView.selectedIndex = itemCount + wheelView.startIndex;
                wheelView.notifyItemSelected();
            } else {
                // item高度的一半
                if (remainder > wheelView.itemHeight/ 2)
                    wheelView.post(new ScrollToNextItemRunnable(this,remainder,itemCount));
                else
                    // 回到第itemCount个item
                    wheelView.post(new ScrollToPreviousItemRunnable(this,remainder,itemCount));
            }
        } else {
            // Records the current position and checks again after scrollDelay. The loop ends once
            // two checks see the same offset.
            wheelView.scrollOffset = wheelView.getScrollY();
            // 滑动之后还有滚动效果—>需重新延迟执行该任务
            wheelView.postDelayed(wheelView.scrollRunnable, wheelView.scrollDelay);
        }
    }
}
