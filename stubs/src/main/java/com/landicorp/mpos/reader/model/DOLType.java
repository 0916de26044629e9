/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.DOLType (outside code, absent from
 * the project): which data list configDol sets.
 */
package com.landicorp.mpos.reader.model;

public enum DOLType {
	/** Tags the reader returns for the online request (continueEmvTrade). */
	ONLINE_DOL,
	/** Tags the reader returns after the issuer's answer (completeEmv). */
	RESPONSE_DOL
}
