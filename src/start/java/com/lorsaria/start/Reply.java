/*
 * Decrypts each response body with CryptoUtils and parses the JSON into map. A transport error is
 * rethrown as an AssertionError so the test fails.
 */
package com.lorsaria.start;

import com.lorsaria.common.callback.ResponseCallback;
import com.lorsaria.common.utils.CryptoUtils;
import com.lorsaria.common.utils.JsonUtils;

import java.util.Map;

/** Keeps the decoded reply of one request that the app's HttpUtils sent. */
class Reply implements ResponseCallback
{
	Map map;

	public void onError(Exception e)
	{
		throw new AssertionError(e);
	}

	public void onFinish(String body)
	{
		map = JsonUtils.parseJsonMap(CryptoUtils.decrypt(body));
	}
}
