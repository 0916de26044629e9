/*
 * Final link of the startPBOC chain. It holds the encrypted PIN captured in the fourth step and,
 * when the reader reports the continued trade, sends the caller one StartPBOCResult. An error goes
 * to onError instead, and no success follows.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;

/**
 * This is the last step of startPBOC and the only place where onPBOCStartSuccess is called.
 */
class EmvTradeContinuedListener implements BasicReaderListeners.EMVContinueTradeListener {
    final OnlinePinInputListener inputPinListener;
    private final PBOCStartListener startListener;
    /**
     * The encrypted PIN received by the fourth step; it is final and set only by the constructor.
     */
    private final byte[] pinBlock;

    EmvTradeContinuedListener(OnlinePinInputListener inputPinListener, PBOCStartListener startListener, byte[] pinBlock) {
        this.inputPinListener = inputPinListener;
        this.startListener = startListener;
        this.pinBlock = pinBlock;
    }

    @Override
    public void onError(int errorCode, String message) {
        // A failed continue ends startPBOC without onPBOCStartSuccess, so the caller gets exactly
        // one of the two callbacks from this step.
        startListener.onError(errorCode, message);
    }

    @Override
    public void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result) {
        StartPBOCResult succresult = new StartPBOCResult();
        // The result joins the PIN block from the fourth step with the DOL data from the continued
        // trade.
        succresult.setPwdData(pinBlock);
        succresult.setICCardData(result.getDol());
        startListener.onPBOCStartSuccess(succresult);
    }
}
