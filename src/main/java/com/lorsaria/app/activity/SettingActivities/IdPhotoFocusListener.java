/*
 * When a view in AddSales gains focus, checks each entry in salesItems and uploads the ID photo of
 * every complete one. An entry with an empty name, an empty phone or no photo only gets a toast. A
 * complete entry's photo is written as PNG into the cache file idphoto.PNG, which becomes the only
 * item in uploadItems passed to uploadSalesPhotos.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.graphics.Bitmap;
import android.view.View;

import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class IdPhotoFocusListener implements View.OnFocusChangeListener {
    final AddSales addSales;

    IdPhotoFocusListener(AddSales addSales) {
        this.addSales = addSales;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && this.addSales.salesItems != null) {
            LogUtils.logInfo(this.addSales.salesItems.toString());
            for (SalesInfo salesInfo : (ArrayList<SalesInfo>) this.addSales.salesItems) {
                if (salesInfo.name == null || "".equals(salesInfo.name)) {
                    ToastUtils.showToast("姓名信息不能为空");
                } else if (salesInfo.phone == null || "".equals(salesInfo.phone)) {
                    ToastUtils.showToast("手机号信息不能为空");
                } else if (salesInfo.idPhoto == null) {
                    ToastUtils.showToast("身份证图片不能为空");
                } else {
                    try {
                        // Clearing first means each upload call carries just this entry's file;
                        // the same cache file is overwritten for every entry.
                        this.addSales.uploadItems.clear();
                        // 创建临时文件
                        byte[] buffer;
                        File user = new File(this.addSales.getBaseContext().getCacheDir(), "idphoto.PNG");

                        // createNewFile returns false if the file already exists; the
                        // FileOutputStream below truncates it anyway.
                        user.createNewFile();

                        // 将身份证图片写入文件
                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        // The quality value 100 is ignored for PNG, which is lossless.
                        salesInfo.idPhoto.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                        buffer = stream2.toByteArray();
                        FileOutputStream fo = new FileOutputStream(user);

                        fo.write(buffer);
                        LogUtils.logInfo(user.getName());
                        fo.flush();
                        fo.close();
                        this.addSales.uploadItems.add(user);
                        this.addSales.uploadSalesPhotos(this.addSales.uploadItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
