/*
 * Slides the refresh header back up to view.hiddenTopMargin in steps of 20, publishing each step
 * to the UI thread, and then sets view.status to 3.
 */
package com.lorsaria.app.view;

import android.os.AsyncTask;

class HeaderResetTask extends AsyncTask<Void, Integer, Integer> {
    final RefreshableView view;

    HeaderResetTask(RefreshableView view) {
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... topMargin) {
        int topMarginValue = view.headerParams.topMargin;
        while (true) {
            // Example: starting from 50 with a hidden margin of -60, the loop publishes 30, 10,
            // -10, -30 and -50; the next value, -70, passes the limit, so -60 is returned.
            topMarginValue = topMarginValue - 20;
            if (topMarginValue <= view.hiddenTopMargin) {
                topMarginValue = view.hiddenTopMargin;
                break;
            }
            publishProgress(topMarginValue);
            view.pause(10);
        }
        return topMarginValue;
    }

    @Override
    protected void onProgressUpdate(Integer... topMargin) {
        view.headerParams.topMargin = topMargin[0];
        view.headerView.setLayoutParams(view.headerParams);
    }

    @Override
    protected void onPostExecute(Integer topMargin) {
        view.headerParams.topMargin = topMargin;
        view.headerView.setLayoutParams(view.headerParams);
        view.status = 3;
    }
}
