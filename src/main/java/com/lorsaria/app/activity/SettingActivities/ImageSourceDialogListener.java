/*
 * Handles the choice made in the AddSales photo-source dialog. Item 0 starts camera capture with
 * request code 1, and item 1 starts an image picker with request code 2. The intent is stored in
 * AddSales.intent, and the result returns to AddSales under the same code.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

    /**
     * 对话框点击进程
     */
    class ImageSourceDialogListener implements DialogInterface.OnClickListener{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final AddSales salesActivity;
    	
    	ImageSourceDialogListener(AddSales salesActivity){
    		this.salesActivity = salesActivity;
    	}
    	///////////////////////////////////////////////////////////
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
		public void onClick(DialogInterface dialog, int which){
			// Any index other than 0 or 1 matches no case and starts nothing.
			switch (which) {
			case 0://拍照
				String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
				// Request codes 1 and 2 are what let AddSales tell a camera result apart from a
				// gallery result.
				salesActivity.intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				salesActivity.startActivityForResult(salesActivity.intent, 1);
				break;
			case 1://选择图片
				salesActivity.intent = new Intent(Intent.ACTION_PICK);
				// Data and type are set in one call because setData alone clears the type and
				// setType alone clears the data. Either one alone would stop the picker from being
				// limited to images in external storage.
				salesActivity.intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				salesActivity.startActivityForResult(salesActivity.intent, 2);
			}
    	}
    	///////////////////////////////////////////////////////////
    }
