/*
 * Adapts a device info request to a user data request: the caller's GetUserDataListener receives
 * either the error unchanged or the clientSN field of the device info.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;

/**
 * Serves getUserData type 1 by returning the client serial number from the device info as the user
 * data.
 */
class UserDataDeviceInfoListener implements BasicReaderListeners.GetDeviceInfoListener {
    final LandiMPos pos;
    private final BasicReaderListeners.GetUserDataListener listener;

    UserDataDeviceInfoListener(LandiMPos pos, BasicReaderListeners.GetUserDataListener listener) {
        this.pos = pos;
        this.listener = listener;
    }

    @Override
    public void onError(int errorCode, String message) {
        this.listener.onError(errorCode, message);
    }

    @Override
    public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
        // clientSN is passed as it is, including when it is null.
        this.listener.onGetUserDataSucc(deviceInfo.clientSN);
    }
}
