/*
 * Snaps the wheel back to the item boundary at or below the offset and selects that item. With
 * offset 130 and remainder 10, it scrolls to 120 and selects index + startIndex.
 */
package com.lorsaria.app.view;

class ScrollToPreviousItemRunnable implements Runnable {
    final WheelScrollRunnable owner;
    final int remainder;
    final int index;

    ScrollToPreviousItemRunnable(WheelScrollRunnable wheelScrollRunnable, int remainder, int index) {
        owner = wheelScrollRunnable;
        this.remainder = remainder;
        this.index = index;
    }

    @Override
    public void run() {
        owner.wheelView.smoothScrollTo(0, owner.wheelView.scrollOffset - remainder);
        owner.wheelView.selectedIndex = index + owner.wheelView.startIndex;
        owner.wheelView.notifyItemSelected();
    }
}
