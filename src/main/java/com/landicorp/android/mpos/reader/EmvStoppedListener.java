/*
 * Forwards the reader's EMV stop result: success becomes onPBOCStopSuccess, and an error keeps its
 * code and message.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReaderListeners;

/**
 * Adapts EMV stop callbacks to PBOCStopListener. The listener must be non-null, or either callback
 * throws.
 */
class EmvStoppedListener implements BasicReaderListeners.EMVStopListener {
    final LandiMPos pos;
    private final PBOCStopListener listener;

    EmvStoppedListener(LandiMPos pos, PBOCStopListener listener) {
        this.pos = pos;
        this.listener = listener;
    }

    @Override
    public void onEMVStopSucc() {
        // No data comes with the stop; success is only signalled.
        this.listener.onPBOCStopSuccess();
    }

    @Override
    public void onError(int errorCode, String message) {
        this.listener.onError(errorCode, message);
    }
}
