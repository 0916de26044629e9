/*
 * Head of the startPBOC listener chain. It owns the LandiMPos reference that every later step
 * reaches through package-private fields, and on success it calls startEmvTrade with a new
 * EmvTradeStartedListener that carries the caller's listeners onward.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;

/**
 * This is the first step of startPBOC. Once the online DOL is configured, it starts the EMV trade
 * with the prepared parameters.
 */
class OnlineDolConfiguredListener implements BasicReaderListeners.ConfigDolListener {
    /**
     * Later steps read this as configDolListener.pos.basicReader; it is final, so every step of
     * one flow uses the same reader.
     */
    final LandiMPos pos;
    private final PBOCStartListener startListener;
    private final MPosEMVStartParameter startParameter;
    /**
     * Passed forward so the third step can notify it.
     */
    private final BasicReaderListeners.EMVProcessListener processListener;

    OnlineDolConfiguredListener(LandiMPos pos, PBOCStartListener startListener, MPosEMVStartParameter startParameter, BasicReaderListeners.EMVProcessListener processListener) {
        this.pos = pos;
        this.startListener = startListener;
        this.startParameter = startParameter;
        this.processListener = processListener;
    }

    @Override
    public void onConfigDolSucc() {
        this.pos.basicReader.startEmvTrade(this.startParameter, new EmvTradeStartedListener(this, this.startListener, this.processListener, this.startParameter));
    }

    @Override
    public void onError(int errorCode, String message) {
        // A configuration failure ends the PBOC flow, and the EMV trade is never started.
        startListener.onError(errorCode, message);
    }
}
