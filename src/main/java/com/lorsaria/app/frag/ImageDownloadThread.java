/*
 * Loads banner images in the background. For each URL it either downloads and decodes the image,
 * saving a PNG copy in the app cache directory under the matching file name, or, when nothing
 * changed and that file exists, decodes the cached copy. Decoded bitmaps are appended to the
 * fragment's bitmapList, and a message 0 to frag.handler signals the end.
 */
package com.lorsaria.app.frag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

class ImageDownloadThread extends Thread {
	final AdListCallback owner;
	final String[] urls;
	/**
	 * When true, existing cache files are ignored and every URL is fetched again.
	 */
	final boolean changed;
	/**
	 * fileNames[i] names the cache file for urls[i]; AdListCallback builds both arrays with the
	 * same length.
	 */
	final String[] fileNames;

	ImageDownloadThread(AdListCallback owner, String[] urls, boolean changed,
			String[] fileNames) {
		this.owner = owner;
		this.urls = urls;
		this.changed = changed;
		this.fileNames = fileNames;
	}

	@Override
	public void run() {
		for (int i = 0; i < urls.length; i++) {
			try {
				if (changed) {
					URL url = new URL(urls[i]);
					Bitmap bitmap = BitmapFactory.decodeStream(url
							.openStream());
					// An undecodable stream adds no bitmap and writes no file, so bitmapList can
					// end up shorter than urls.
					if (bitmap == null)
						continue;
					owner.frag.bitmapList.add(bitmap);
					File file = new File(owner.frag.getActivity()
							.getCacheDir().getPath(),
							fileNames[i]);
					if (!file.exists())
						file.createNewFile();
					OutputStream stream = new FileOutputStream(file);
					// PNG is lossless, so the quality value 50 does not change the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
					stream.flush();
					stream.close();
				} else {
					final File file = new File(owner.frag.getActivity()
							.getCacheDir().getPath()
							+ File.separator + fileNames[i]);
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file
								.getPath());
						owner.frag.bitmapList.add(bitmap);
					} else {
						URL url = new URL(urls[i]);
						Bitmap bitmap = BitmapFactory.decodeStream(url
								.openStream());
						if (bitmap == null)
							continue;
						owner.frag.bitmapList.add(bitmap);
						File file1 = new File(owner.frag.getActivity()
								.getCacheDir().getPath(),
								fileNames[i]);
						if (!file1.exists())
							file1.createNewFile();
						OutputStream stream = new FileOutputStream(file1);
						bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
						stream.flush();
						stream.close();
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
		// Sent after the loop even if every image failed, so the banner is rebuilt from whatever
		// was loaded.
		owner.frag.handler.sendEmptyMessage(0);
	}
}
