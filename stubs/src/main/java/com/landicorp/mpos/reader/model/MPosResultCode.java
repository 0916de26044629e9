/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosResultCode (outside code, absent
 * from the project): the reader's error codes and their descriptions. 16, 18 and 22 are the codes
 * AbstractReader and ReaderHandler report; the others are the BasicReader stand-in's.
 */
package com.landicorp.mpos.reader.model;

public class MPosResultCode {
	public static final int TIMEOUT = 1;
	public static final int CANCELLED = 2;
	public static final int NO_CARD = 3;
	public static final int CARD_NOT_ALLOWED = 4;
	public static final int KEY_NOT_LOADED = 5;
	public static final int INVALID_PARAMETER = 6;
	public static final int NO_TRADE = 7;
	public static final int ICC_NOT_POWERED = 8;
	public static final int NO_RECORD = 9;
	public static final int DEVICE_NOT_CONNECTED = 16;
	public static final int EXCHANGE_FAILED = 18;
	public static final int SEND_FAILED = 22;

	public static String getDescription(int code) {
		switch (code) {
		case TIMEOUT:
			return "timed out";
		case CANCELLED:
			return "cancelled";
		case NO_CARD:
			return "no card";
		case CARD_NOT_ALLOWED:
			return "card not allowed";
		case KEY_NOT_LOADED:
			return "key not loaded";
		case INVALID_PARAMETER:
			return "invalid parameter";
		case NO_TRADE:
			return "no trade running";
		case ICC_NOT_POWERED:
			return "IC card not powered";
		case NO_RECORD:
			return "no such record";
		case DEVICE_NOT_CONNECTED:
			return "device not connected";
		case EXCHANGE_FAILED:
			return "data exchange failed";
		case SEND_FAILED:
			return "command not sent";
		default:
			return "error " + code;
		}
	}
}
