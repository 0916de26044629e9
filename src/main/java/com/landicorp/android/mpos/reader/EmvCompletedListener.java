/*
 * Last step of the onlineDataProcess chain, created by ResponseDolConfiguredListener when it calls
 * completeEmv. A reader success is wrapped in a new OnlineDataProcessResult for the
 * PBOCOnlineDataProcessListener, and an error is passed on with its code and message unchanged.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;

/**
 * This is the final step of onlineDataProcess. It returns the response DOL data as IC card data.
 */
class EmvCompletedListener implements BasicReaderListeners.EMVCompleteListener {

    final ResponseDolConfiguredListener configDolListener;
    private final PBOCOnlineDataProcessListener listener;

    EmvCompletedListener(ResponseDolConfiguredListener configDolListener, PBOCOnlineDataProcessListener listener) {
        this.configDolListener = configDolListener;
        this.listener = listener;
    }

    @Override
    public void onEMVCompleteSucc(MPosEMVCompleteResult data) {
        OnlineDataProcessResult par = new OnlineDataProcessResult();
        par.setICCardData(data.getResponDOL());
        // A null listener is allowed, in which case the result is dropped.
        if(this.listener != null) {
            this.listener.onPBOCOnlineDataProcess(par);
        }

    }

    @Override
    public void onError(int errorCode, String message) {
        // Errors follow the same null rule as success, so with no listener a failed completion is
        // silent.
        if(this.listener != null) {
            this.listener.onError(errorCode, message);
        }

    }
}
