/*
 * Handles the submit click. When AddSales.status is "first", it shows the bind-done dialog and
 * stops there. Otherwise it checks each SalesInfo in salesItems for a name, then a phone, then a
 * photo, and shows a toast for the first one missing. An item that passes has its photo written as
 * a PNG to idphoto.PNG in the cache directory, and that one file is passed to
 * AddSales.uploadSalesPhotos in a freshly cleared uploadItems.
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

    /**
     * 提交按钮点击进程
     * 校验业务员姓名、手机号和身份证图片后上传身份证图片
     */
    class SalesUploadClickListener implements View.OnClickListener{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final AddSales salesActivity;
    	
    	SalesUploadClickListener(AddSales salesActivity){
    		this.salesActivity = salesActivity;
    	}
    	///////////////////////////////////////////////////////////
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
    	public void onClick(View v){
    		// status must not be null here, because equals is called on it.
    		if (salesActivity.status.equals("first")) {
    			salesActivity.showBindDoneDialog();
    			return;
    		}
    		if (salesActivity.salesItems != null) {
				LogUtils.logInfo(salesActivity.salesItems.toString());
				// Items are handled one at a time. Each complete item starts its own upload, and
				// an incomplete item shows its toast without stopping the loop, so two items can
				// produce two toasts or two uploads.
				for (SalesInfo item : salesActivity.salesItems) {
					if ((item.name != null) && (!"".equals(item.name))) {
						if ((item.phone != null) && (!"".equals(item.phone))) {
							if (item.idPhoto != null) {
								try {
									// uploadItems is cleared for each item, so every upload call
									// receives exactly one file.
									salesActivity.uploadItems.clear();
									// Every item writes to the same file name, so each item's
									// image replaces the previous item's file.
									File file= new File(salesActivity.getBaseContext().getCacheDir(), "idphoto.PNG");
									file.createNewFile();
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									// PNG is lossless, so compress ignores the quality value of
									// 100.
									item.idPhoto.compress(Bitmap.CompressFormat.PNG, 100, bos);
									byte[] data = bos.toByteArray();
									FileOutputStream fos = new FileOutputStream(file);
									fos.write(data);
									fos.flush();
									fos.close();
									salesActivity.uploadItems.add(file);
									salesActivity.uploadSalesPhotos(salesActivity.uploadItems);
								} catch (IOException e) {
									// An IOException while writing skips this item's upload and
									// only prints the stack trace.
									e.printStackTrace();
								}
							}else{
								ToastUtils.showToast("身份证图片不能为空");
							}
						}else{
							ToastUtils.showToast("手机号信息不能为空");
						}
					}else{
						ToastUtils.showToast("姓名信息不能为空");
					}
				}
            }
    	}
    	///////////////////////////////////////////////////////////
    }
