/*
 * Snaps the wheel forward to the next item boundary and selects that item. With item height 40,
 * offset 150 and remainder 30, it scrolls to 160 and selects index + startIndex + 1.
 */
package com.lorsaria.app.view;

class ScrollToNextItemRunnable implements Runnable {
    final WheelScrollRunnable owner;
    final int remainder;
    final int index;

    ScrollToNextItemRunnable(WheelScrollRunnable wheelScrollRunnable, int remainder, int index) {
        owner = wheelScrollRunnable;
        this.remainder = remainder;
        this.index = index;
    }

    @Override
    public void run() {
        owner.wheelView.smoothScrollTo(0, owner.wheelView.scrollOffset - remainder + owner.wheelView.itemHeight);
        owner.wheelView.selectedIndex = index + owner.wheelView.startIndex + 1;
        owner.wheelView.notifyItemSelected();
    }
}
