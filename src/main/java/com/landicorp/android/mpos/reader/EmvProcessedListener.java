/*
 * Third link of the startPBOC chain. When EMV processing succeeds, it tells the caller's
 * EMVProcessListener, builds a PIN input request from the start parameter's amount and the card's
 * PAN, and asks the reader for PIN entry, handing control to OnlinePinInputListener. The reader is
 * reached through the chain of package-private fields back to LandiMPos, and an error ends the
 * flow at the PBOCStartListener.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.packet.userSingleton;

/**
 * This is the third step of startPBOC. It reports the EMV processing result to the caller and then
 * requests an online PIN.
 */
class EmvProcessedListener implements BasicReaderListeners.EMVProcessListener {
    /**
     * Package-private so the next step can walk back through it to the reader.
     */
    final EmvTradeStartedListener startEmvTradeListener;
    private final PBOCStartListener startListener;
    private final BasicReaderListeners.EMVProcessListener processListener;
    private final MPosEMVStartParameter startParameter;

    EmvProcessedListener(EmvTradeStartedListener startEmvTradeListener, PBOCStartListener startListener, BasicReaderListeners.EMVProcessListener processListener, MPosEMVStartParameter startParameter) {
        this.startEmvTradeListener = startEmvTradeListener;
        this.startListener = startListener;
        this.processListener = processListener;
        this.startParameter = startParameter;
    }

    @Override
    public void onEMVProcessSucc(MPosEMVProcessResult result) {
        // The caller's EMVProcessListener is notified before PIN entry starts. Errors from this
        // chain never reach that listener.
        processListener.onEMVProcessSucc(result);
        MPosInputPinDataIn inputpin = new MPosInputPinDataIn();
        // PIN entry uses timeout byte 60, the authorized amount converted from hex, and the PAN
        // from the processing result.
        inputpin = userSingleton.buildInputPinData((byte)1, (byte)0, (byte)60, StringUtil.hexStringToBytes(startParameter.getAuthorizedAmount()), result.getPan());
        // Passing this listener on keeps the chain intact, so OnlinePinInputListener reaches the
        // reader by the same path.
        this.startEmvTradeListener.configDolListener.pos.basicReader.inputPin(inputpin, new OnlinePinInputListener(this, startListener));
    }

    @Override
    public void onError(int errorCode, String message) {
        // A processing error ends startPBOC here, and no PIN is requested.
        startListener.onError(errorCode, message);
    }
}
