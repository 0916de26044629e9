/*
 * Answers AddBusiness's photo-source dialog. Item 0 starts the camera with request code 1, item 1
 * starts the image picker with request code 2, and any other item does nothing. Each intent is
 * kept in pendingIntent before launch.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

class AddBusinessPhotoSourceListener
        implements DialogInterface.OnClickListener {
    final AddBusiness addBusiness;

    AddBusinessPhotoSourceListener(AddBusiness addBusiness) {
        this.addBusiness = addBusiness;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            default: {
                return;
            }
            case 0: {
                String file2 = "DCIM";
                file2 = Environment.getExternalStorageDirectory() + File.separator + file2;
                this.addBusiness.pendingIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                this.addBusiness.startActivityForResult(this.addBusiness.pendingIntent, 1);
                return;
            }
            // Case 1 has no body and falls out of the switch into the picker code below; every
            // other case returns first.
            case 1:
        }
        this.addBusiness.pendingIntent = new Intent("android.intent.action.PICK");
        this.addBusiness.pendingIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.addBusiness.startActivityForResult(this.addBusiness.pendingIntent, 2);
    }
}
