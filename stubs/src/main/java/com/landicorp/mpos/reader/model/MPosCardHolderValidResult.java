/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosCardHolderValidResult (outside
 * code, absent from the project): the cardholder verification given to continueEmvTrade.
 */
package com.landicorp.mpos.reader.model;

public class MPosCardHolderValidResult {
	private CardHolderValidationStep step;
	private MPosEMVProcessResult.CardHolderAuthentication way;

	public CardHolderValidationStep getStep() {
		return step;
	}

	public void setStep(CardHolderValidationStep step) {
		this.step = step;
	}

	public MPosEMVProcessResult.CardHolderAuthentication getWay() {
		return way;
	}

	public void setWay(MPosEMVProcessResult.CardHolderAuthentication way) {
		this.way = way;
	}
}
