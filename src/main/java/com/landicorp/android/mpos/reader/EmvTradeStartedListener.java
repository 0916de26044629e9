/*
 * Second link of the startPBOC chain. Once the reader has started the EMV trade, it asks the
 * reader to process EMV and passes the start parameter and both caller listeners on to
 * EmvProcessedListener, which needs the amount and the process listener.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

/**
 * This is the second step of startPBOC. After application selection succeeds, it runs EMV
 * processing.
 */
class EmvTradeStartedListener implements BasicReaderListeners.StartEmvTradeListener {
    /**
     * Package-private so EmvProcessedListener and OnlinePinInputListener can reach pos, and
     * through it the reader, via this field.
     */
    final OnlineDolConfiguredListener configDolListener;
    private final PBOCStartListener startListener;
    /**
     * Not called here; it is carried so that the third step can report a successful processing to
     * it.
     */
    private final BasicReaderListeners.EMVProcessListener processListener;
    private final MPosEMVStartParameter startParameter;

    EmvTradeStartedListener(OnlineDolConfiguredListener configDolListener, PBOCStartListener startListener, BasicReaderListeners.EMVProcessListener processListener, MPosEMVStartParameter startParameter) {
        this.configDolListener = configDolListener;
        this.startListener = startListener;
        this.processListener = processListener;
        this.startParameter = startParameter;
    }

    @Override
    public void onStartEmvTradeSucc(MPosSelectApplicationResult result) {
        // The selection result is not used, and processEmv receives null as its input.
        this.configDolListener.pos.basicReader.processEmv(null, new EmvProcessedListener(this, startListener, processListener, startParameter));
    }

    @Override
    public void onError(int errorCode, String message) {
        // The failure goes to the PBOCStartListener, not to the EMVProcessListener.
        startListener.onError(errorCode, message);
    }
}
