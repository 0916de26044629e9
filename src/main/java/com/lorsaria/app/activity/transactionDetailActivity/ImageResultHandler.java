/*
 * Handles ImageDownloadTask's messages on the main thread: what=1 draws activity.bitmap into the
 * signature view if it is non-null, and what=2 shows a toast.
 */
package com.lorsaria.app.activity.transactionDetailActivity;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lorsaria.common.utils.ToastUtils;

class ImageResultHandler extends Handler{

	final TransactionParticularActivity activity;
	
	ImageResultHandler(TransactionParticularActivity act){
		activity = act;
	}
	
	@Override
	public void handleMessage(Message msg){
		switch(msg.what){
		case 1:
			if(activity.bitmap != null){
				activity.signaturesImage.setImageBitmap(activity.bitmap);
				activity.signaturesImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			break;
		case 2:
			ToastUtils.showToast("图片加载失败");
			break;
		default:
			break;
		}
	}

}
