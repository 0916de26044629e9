/*
 * Uploads a generated picture as a staff ID photo. upload writes the picture to a temporary PNG,
 * posts it with the user id through HttpUtils.uploadFiles and passes a new instance as the
 * callback. onFinish stores the parsed JSON reply, from which upload_path is returned. upload
 * reads the reply right after the call returns, so the callback has to have run by then. onError
 * fails the test.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorsaria.common.callback.ResponseCallback;
import com.lorsaria.common.utils.HttpUtils;
import com.lorsaria.common.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** An ID photo uploaded as the app's uploads are (batchUpload.do), for a staff request made through the backend. */
class IdPhoto implements ResponseCallback
{
	/**
	 * Set only by onFinish; if no callback ran before upload reads it, upload throws a
	 * NullPointerException.
	 */
	private Map reply;

	static Bitmap picture()
	{
		// A solid blue 64 by 40 picture, also handed to the staff form as a fake camera result.
		Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		return bitmap;
	}

	/** Uploads a picture in the user's name and returns its URL. */
	static String upload(String userId) throws IOException
	{
		// Quality 100 is passed, though PNG compression is lossless; the stream is closed before
		// the file is sent.
		File file = File.createTempFile("idphoto", ".PNG");
		FileOutputStream out = new FileOutputStream(file);
		picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Map<String, String> params = new HashMap<String, String>();
		// The temp file's name is sent as the file parameter alongside the file itself.
		params.put("file", file.getName());
		params.put("user_id", userId);
		// Merchant id and mobile number are sent empty; only the user id ties the photo to an
		// account.
		params.put("merchant_id", "");
		params.put("mobile_no", "");
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		IdPhoto photo = new IdPhoto();
		HttpUtils.uploadFiles("http://api.example:8080/MposUploadServer/batchUpload.do", params, files, photo);
		return photo.reply.get("upload_path").toString();
	}

	public void onError(Exception e)
	{
		// Turns an upload failure into an AssertionError, so the calling test fails at once.
		throw new AssertionError(e);
	}

	public void onFinish(String json)
	{
		// The reply map is kept for upload to read upload_path from.
		reply = JsonUtils.parseJsonMap(json);
	}
}
