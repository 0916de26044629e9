/*
 * Submit handler on UploadPhoto that turns the three chosen photos into PNG files and uploads
 * them. It disables confirmButton and starts DelayedEnableThread, which re-enables the button
 * about a second later through EnableButtonHandler. When front, back and hand photos are all
 * selected, each cached image is decoded and saved as PNG in the app cache under the phone number
 * and a one-based index. The files are collected in photoList and handed to uploadFiles.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorsaria.app.view.PhotoUploadBt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class PhotoSubmitClickListener implements View.OnClickListener {
        final UploadPhoto activity;
        final PhotoUploadBt[] photoUploadButtons;

        PhotoSubmitClickListener(UploadPhoto uploadPhoto, PhotoUploadBt[]
                photoUploadButtons) {
            activity = uploadPhoto;
            this.photoUploadButtons = photoUploadButtons;
        }

        @Override
        public void onClick(final View view) {
            // The button is disabled before any checks, so it stays locked for that second even
            // when the selection check fails.
            activity.confirmButton.setEnabled(false);
            new DelayedEnableThread(this).start();
            if (activity.frontSelected && activity.backSelected && activity.handSelected) {
                activity.photoList.clear();
                // The loop runs over photoUploadButtons.length but reads fileNames[i], so
                // fileNames needs at least as many entries as there are buttons.
                for (int i = 0; i < photoUploadButtons.length; i++) {
                    Bitmap bitmap = BitmapFactory.decodeFile(activity.photoDir +
                            activity.fileNames[i]);
                    //上传的图片命名为："手机号_1.png"
                    String savedFilePath = Environment
                            .getExternalStorageDirectory()
                            + File.separator + activity.userSession.getPhoneNo()
                            + "_" + (i + 1) + ".png";
                    Log.d("filepath", "" + savedFilePath);
                    try {
                        // For a phone number P, the second photo becomes P_2.png in the cache
                        // directory. A later submit overwrites files with the same names.
                        String fileName = activity.userSession.getPhoneNo() + "_" +
                                (i + 1) + ".png";
                        File file = new File(
                                activity.getBaseContext().getCacheDir(), fileName);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapdata = baos.toByteArray();
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();
                        // Each decoded bitmap is recycled right after writing, so only one is held
                        // in memory at a time.
                        bitmap.recycle();
                        activity.photoList.add(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "请您按要求选择图片上传", Toast
                                .LENGTH_SHORT).show();
                        // Any failure stops the loop with a toast, and uploadFiles is never
                        // reached. This includes a file that BitmapFactory could not decode, which
                        // leaves bitmap null.
                        return;
                    }
                }
                activity.uploadFiles(activity.photoList);
            } else {
                Toast.makeText(activity, "请您按要求选择图片上传", Toast
                        .LENGTH_SHORT).show();
            }
        }
    }
