/*
 * Fourth link of the startPBOC chain. With the encrypted PIN from the reader, it builds a
 * cardholder validation result marked complete by online PIN, calls continueEmvTrade, and hands
 * the PIN to EmvTradeContinuedListener. A PIN entry error ends the flow at the PBOCStartListener.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;

/**
 * This is the fourth step of startPBOC. After PIN entry, it reports cardholder verification as
 * complete by online PIN and continues the trade.
 */
class OnlinePinInputListener implements BasicReaderListeners.InputPinListener {
    /**
     * Package-private back-link; onInputPinSucc walks it through startEmvTradeListener,
     * configDolListener and pos to reach the reader.
     */
    final EmvProcessedListener emvProcessListener;
    private final PBOCStartListener startListener;

    OnlinePinInputListener(EmvProcessedListener emvProcessListener, PBOCStartListener startListener) {
        this.emvProcessListener = emvProcessListener;
        this.startListener = startListener;

    }

    @Override
    public void onError(int errorCode, String message) {
        startListener.onError(errorCode, message);
    }

    @Override
    public void onInputPinSucc(final byte[] encryptedPin) {
        MPosCardHolderValidResult cardvalidresult = new MPosCardHolderValidResult();
        // The validation result is fixed and does not depend on the PIN bytes, which are passed on
        // without being read.
        cardvalidresult.setStep(CardHolderValidationStep.COMPLETE);
        cardvalidresult.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);
        // The encrypted PIN is carried to the last step so that it is returned together with the
        // IC card data.
        this.emvProcessListener.startEmvTradeListener.configDolListener.pos.basicReader.continueEmvTrade(cardvalidresult, new EmvTradeContinuedListener(this, startListener, encryptedPin));
    }
}
