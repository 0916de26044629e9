/*
 * Shows a long toast saying the network connection is abnormal whenever a broadcast arrives while
 * neither the mobile nor the Wi-Fi network is connected. When either one is up, nothing happens.
 */
package com.lorsaria.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null mobile NetworkInfo counts as disconnected, so in that case only the Wi-Fi state
		// decides whether the toast appears.
		if ((mobileNetworkInfo == null || !mobileNetworkInfo.isConnected()) && !wifiNetworkInfo.isConnected()) {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_LONG).show();
		}
	}
}
