/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.model.InputPinParameter (outside
 * code, absent from the project): what LandiMPos.inputPin asks the PIN with. The amount is hex digits
 * (e.g. "000000000100"), the timeout in seconds.
 */
package com.landicorp.android.mpos.reader.model;

public class InputPinParameter {
	private int timeout;
	private String amount;
	private String cardNO;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCardNO() {
		return cardNO;
	}

	public void setCardNO(String cardNO) {
		this.cardNO = cardNO;
	}
}
