/*
 * Posted by ItemExpandClickListener to smoothly scroll its list to the row just expanded. It uses
 * the row position captured at click time.
 */
package com.lorsaria.app.activity.SettingActivities;

class ScrollRunnable implements Runnable {
    private final ItemExpandClickListener owner;
    private final int position;

    ScrollRunnable(ItemExpandClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        owner.list.smoothScrollToPosition(position);
    }
}
