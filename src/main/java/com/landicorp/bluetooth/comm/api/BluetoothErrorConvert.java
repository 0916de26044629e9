/*
 * Maps a download status code to log text for the notifier threads. Codes 2 and 12, like any other
 * unlisted code, fall to the default and keep their number in the text.
 */
package com.landicorp.bluetooth.comm.api;

/** Text of the status codes that the download notifier threads report. */
class BluetoothErrorConvert {

	static String errorString(int code) {
		switch (code) {
		case 0:
			return "success";
		case 1:
			return "download failed";
		case 3:
			return "sending the download command failed";
		case 4:
			return "no reply to the download command";
		case 5:
			return "download command failed";
		case 6:
			return "no handshake: the reply does not start with 0x50";
		case 7:
			return "handshake failed: the header reply does not start with 0x06";
		case 8:
			return "sending the file header failed";
		case 9:
			return "interrupted after the handshake";
		case 10:
			return "no reply to the file header";
		case 11:
			return "sending file data failed";
		case 13:
			return "interrupted between data parts";
		case 101:
			return "file header refused";
		case 200:
			return "unexpected reply to the download command";
		default:
			// No code yields null, so the result can always be concatenated directly.
			return "unknown error " + code;
		}
	}
}
