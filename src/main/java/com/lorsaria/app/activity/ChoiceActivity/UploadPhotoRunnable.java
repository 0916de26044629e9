/*
 * Runnable that starts a ListRequestTask batch upload of UploadPhoto's photoList with its params,
 * sending the reply to uploadCallback. Both fields are read when run() executes, not when the
 * runnable is created.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.request.ListRequestTask;

class UploadPhotoRunnable implements Runnable {
        final UploadPhoto activity;

        UploadPhotoRunnable(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void run() {
            new ListRequestTask(activity, "http://api.mpos.example:8080/MposUploadServer/batchUpload.do", activity.params, activity.photoList, activity
                    .uploadCallback).execute();

        }
    }
