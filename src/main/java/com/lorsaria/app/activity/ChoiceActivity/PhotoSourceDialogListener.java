/*
 * Acts on the item picked in UploadPhoto's photo source dialog. Item 0 launches the camera app,
 * which writes its picture to a fixed file, and item 1 opens the gallery picker; other indices do
 * nothing. isFirst comes from the slot listeners and only decides the camerasensortype extra.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

class PhotoSourceDialogListener implements DialogInterface.OnClickListener {
        final UploadPhoto activity;
        final boolean isFirst;

        PhotoSourceDialogListener(UploadPhoto uploadPhoto, boolean isFirst) {
            activity = uploadPhoto;
            this.isFirst = isFirst;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case 0:
                    String saveDir = Environment.getExternalStorageDirectory() +
                            File.separator + "DCIM";
                    activity.intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes to photoDir + "img_cache.png", so photoDir needs a
                    // trailing separator. The file is created if absent, and each capture
                    // overwrites it. A creation failure is only logged, and the camera is still
                    // started.
                    File file = new File(activity.photoDir + "img_cache.png");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Uri imageUri = Uri.fromFile(file);
                    activity.intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // true sends sensor type 2 and false sends 1; only slot 3 passes true.
                    if (isFirst) {
                        activity.intent.putExtra("camerasensortype", 2);
                    } else {
                        activity.intent.putExtra("camerasensortype", 1);
                    }
                    // Request code 1 marks a camera result, and code 2 marks a gallery result.
                    activity.startActivityForResult(activity.intent, 1);
                    break;
                case 1:
                    activity.intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(activity.intent, 2);
                    break;
                default:
                    break;
            }
        }
    }
