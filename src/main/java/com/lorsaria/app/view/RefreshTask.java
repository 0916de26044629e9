/*
 * Runs the pull-to-refresh sequence of a RefreshableView. The slide and the refreshListener call
 * happen in doInBackground, off the UI thread, while onProgressUpdate applies each margin on the
 * UI thread.
 */
package com.lorsaria.app.view;

import android.os.AsyncTask;

/**
 * Slides the header down toward topMargin 0 by 20 per step; once onRefresh returns, HeaderResetTask
 * hides it again.
 */
class RefreshTask extends AsyncTask<Void, Integer, Void> {
    final RefreshableView view;

    RefreshTask(RefreshableView view) {
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int topMargin = view.headerParams.topMargin;
        while (true) {
            topMargin = topMargin - 20;
            // Example: starting from 45 the loop publishes 25 and 5; the next value, -15, ends the
            // loop, and the margin is then set to 0 instead.
            if (topMargin <= 0) {
                break;
            }
            publishProgress(topMargin);
            view.pause(10);

        }
        // Status 2 is set before 0 is published, so updateHeader already sees it when the final
        // step is applied.
        view.status = 2;
        publishProgress(0);
        if (view.refreshListener != null) {
            view.refreshListener.onRefresh();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        new HeaderResetTask(view).execute();
    }

    @Override
    protected void onProgressUpdate(Integer... topMargin) {
        view.updateHeader();
        view.headerParams.topMargin = topMargin[0];
        view.headerView.setLayoutParams(view.headerParams);
    }
}
