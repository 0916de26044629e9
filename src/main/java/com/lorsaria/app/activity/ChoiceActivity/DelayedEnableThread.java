/*
 * Background thread started by PhotoSubmitClickListener. It sleeps one second, then sends an empty
 * message to UploadPhoto's handler, which re-enables the confirm button.
 */
package com.lorsaria.app.activity.ChoiceActivity;

class DelayedEnableThread extends Thread {
        final PhotoSubmitClickListener parent;

        DelayedEnableThread(PhotoSubmitClickListener photoSubmitClickListener) {
            parent = photoSubmitClickListener;
        }

        @Override
        public void run() {
            try {
                sleep(1000);
                parent.activity.handler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
