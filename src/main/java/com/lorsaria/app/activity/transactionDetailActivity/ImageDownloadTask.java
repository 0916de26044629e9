/*
 * Runs on its own thread to fetch the signature image from the activity's esignImagePath and
 * reports to the activity's handler: what=1 after decoding, what=2 after any exception.
 */
package com.lorsaria.app.activity.transactionDetailActivity;

import android.graphics.BitmapFactory;
import android.os.Message;

import java.net.URL;

class ImageDownloadTask implements Runnable{
	final TransactionParticularActivity activity;
	
	ImageDownloadTask(TransactionParticularActivity act){
		activity = act;
	}

	@Override
	public void run() {
		try {
			URL imageUrl = new URL(activity.esignImagePath);
			// decodeStream can return null without throwing; that still sends 1, and the handler
			// then skips drawing.
			activity.bitmap = BitmapFactory.decodeStream(imageUrl.openStream());
			Message message = new Message();
			message.what = 1;
			activity.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 2;
			activity.handler.sendMessage(message);
		}
		
	}

}
