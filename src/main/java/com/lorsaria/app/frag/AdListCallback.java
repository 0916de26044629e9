/*
 * Handles the K101 reply with the ad list. It records each ad's link content and image file name
 * in the "cache" preferences and decides whether the cached images are stale. It then starts an
 * ImageDownloadThread, which loads the bitmaps into frag.bitmapList and later notifies
 * frag.handler so the banner can be rebuilt.
 */
package com.lorsaria.app.frag;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;

class AdListCallback implements ResultHandler {
	final UsrFrag4 frag;

	AdListCallback(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onResult(Map result) {
		LogUtils.logError("K101下送:" + result.toString());

		// The resumed flag makes the A107 request follow this reply once each time it is set,
		// whatever the reply contains.
		if (frag.resumed) {
			frag.resumed = false;

			frag.requestA107();
		}
		if (result == null || result.size() <= 0) {
			return;
		}
		if (result.get("return_code").toString().equals("0000")) {
			List<Map> list = (List<Map>) result.get("adlist");
			if (list != null && list.size() > 0) {
				String[] uriArray = new String[list.size()];
				String[] uriName = new String[list.size()];
				frag.uriList = new ArrayList<String>();
				frag.getActivity().getSharedPreferences("cache", 0).edit()
						.putInt("uri_count", list.size()).commit();
				// Becomes true if any index's stored file name differs from the new one, such as
				// stored "ad1.png" at index 0 against a new "ad2.png"; then every image is fetched
				// again instead of read from the cache.
				boolean isFirst = false;
				for (int i = 0; i < list.size(); i++) {
					// 获得url
					uriArray[i] = (String) list.get(i).get("url");
					frag.uriList.add(list.get(i).get("content"));
					// The file name is the last path segment: "a/b/ad1.png" gives "ad1.png".
					String[] url = ((String) list.get(i).get("url")).split("/");
					uriName[i] = url[url.length - 1];
					String cacheName = frag.getActivity()
							.getSharedPreferences("cache", 0)
							.getString("img_file_name" + i, "");
					LogUtils.logError(cacheName);
					if (!cacheName.equals(uriName[i])) {
						isFirst = true;
					}
					frag.getActivity()
							.getSharedPreferences("cache", 0)
							.edit()
							.putString("uri_content" + i,
									(String) list.get(i).get("content")).commit();
					frag.getActivity()
							.getSharedPreferences("cache", 0)
							.edit()
							.putString("img_file_name" + i,
									url[url.length - 1]).commit();
				}
				// Reset before the thread starts, so the thread appends into an empty list.
				frag.bitmapList = new ArrayList<Bitmap>();
				// 开启异步线程请求图片。
				// 将result中的所有图片使用线程下载成位图
				new ImageDownloadThread(this, uriArray, isFirst, uriName)
						.start();

			}

		}

	}

}
