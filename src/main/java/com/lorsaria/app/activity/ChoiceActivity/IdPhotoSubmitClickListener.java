/*
 * Submit handler on AddBusiness. It checks the ID number and then the other inputs, writes the
 * chosen photo to a PNG file in the app cache, and passes a one-file list to uploadPhotos.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.graphics.Bitmap;
import android.view.View;

import com.lorsaria.common.utils.IdCardUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class IdPhotoSubmitClickListener implements View.OnClickListener {
        final AddBusiness activity;

        IdPhotoSubmitClickListener(AddBusiness addBusiness) {
            activity = addBusiness;
        }

        @Override
        public void onClick(View view) {
            boolean isValid = IdCardUtils.isValidIdCard(activity.idNumEdit.getText().toString());
            // An invalid number clears the field and shows a red hint, and nothing is uploaded.
            if (!isValid) {
                activity.idNumEdit.setText("");
                activity.idNumEdit.setHint("无效身份证号");
                activity.idNumEdit.setHintTextColor(activity.getBaseContext().getResources().getColor(R.color
                        .transparent_red));
            } else {
                if (activity.validateInput()) {
                    // photoList is cleared first, so only this photo is sent and never one from an
                    // earlier attempt.
                    activity.photoList.clear();
                    try {
                        // The fixed name idphoto.png means each submit overwrites the previous
                        // cache file.
                        File file = new File(activity.getBaseContext().getCacheDir(), "idphoto.png");
                        file.createNewFile();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        activity.photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapdata = baos.toByteArray();
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();
                        // Recycling frees the bitmap's pixels, so activity.photo cannot be drawn
                        // or compressed again after this point.
                        activity.photo.recycle();
                        activity.photoList.add(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("请您按要求选择图片上传");
                        // Any failure while writing shows a toast and returns before uploadPhotos,
                        // so nothing is uploaded.
                        return;
                    }
                    activity.uploadPhotos(activity.photoList);
                }
            }
        }
    }
