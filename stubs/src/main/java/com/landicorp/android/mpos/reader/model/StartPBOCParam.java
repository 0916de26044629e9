/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.model.StartPBOCParam (outside code,
 * absent from the project): what LandiMPos.startPBOC starts a trade with. Amounts are decimal digits
 * in minor units (e.g. "000000000100"), the date yyMMdd and the time HHmmss; forceOnline may be left
 * null.
 */
package com.landicorp.android.mpos.reader.model;

public class StartPBOCParam {
	private String authorizedAmount;
	private String otherAmount;
	private String date;
	private String time;
	private byte transactionType;
	private boolean forbidContactCard;
	private boolean forbidContactlessCard;
	private boolean forbidMagicCard;
	private Boolean forceOnline;

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setAuthorizedAmount(String authorizedAmount) {
		this.authorizedAmount = authorizedAmount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public byte getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(byte transactionType) {
		this.transactionType = transactionType;
	}

	public boolean isForbidContactCard() {
		return forbidContactCard;
	}

	public void setForbidContactCard(boolean forbidContactCard) {
		this.forbidContactCard = forbidContactCard;
	}

	public boolean isForbidContactlessCard() {
		return forbidContactlessCard;
	}

	public void setForbidContactlessCard(boolean forbidContactlessCard) {
		this.forbidContactlessCard = forbidContactlessCard;
	}

	public boolean isForbidMagicCard() {
		return forbidMagicCard;
	}

	public void setForbidMagicCard(boolean forbidMagicCard) {
		this.forbidMagicCard = forbidMagicCard;
	}

	public Boolean getForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(Boolean forceOnline) {
		this.forceOnline = forceOnline;
	}
}
