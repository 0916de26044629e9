/*
 * Posted task that smoothly scrolls the wheel to index times item height. For example, index 3
 * with height 40 scrolls to y 120.
 */
package com.lorsaria.app.view;

class ItemScrollRunnable implements Runnable {
    final WheelView wheelView;
    final int index;

    ItemScrollRunnable(WheelView wheel, int item){
        wheelView = wheel;
        index = item;
    }

    @Override
    public void run() {
        wheelView.smoothScrollTo(0, index * wheelView.itemHeight);
    }

}
