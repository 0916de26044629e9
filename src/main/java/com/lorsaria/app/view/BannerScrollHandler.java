/*
 * Advances a BannerLayout one screen each time its scroll message arrives, then re-posts the same
 * message after scrollDelay. A single first send therefore keeps the banner cycling until
 * autoScroll is cleared.
 */
package com.lorsaria.app.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class BannerScrollHandler extends Handler {
    final BannerLayout layout;

    BannerScrollHandler(BannerLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages whose what differs from scrollWhat are ignored, and so are layouts with no
        // children, which also avoids a modulo by zero.
        if(this.layout.autoScroll && this.layout.scrollWhat == msg.what && this.layout.getChildCount() > 0) {
            BannerLayout bannerLayout = this.layout;
            // Wraps back to the first screen: with 3 children, screen 2 becomes (2+1)%3 = 0.
            bannerLayout.currentScreen = (bannerLayout.currentScreen + 1) % this.layout.getChildCount();
            this.layout.scrollToScreen(this.layout.currentScreen);
            Log.i("TAG", "handleMessage scrollToScreen:" + this.layout.currentScreen);
            if(this.layout.autoScroll) {
                this.layout.scrollHandler.sendEmptyMessageDelayed(this.layout.scrollWhat, ((long)this.layout.scrollDelay));
            }
        }
    }
}
