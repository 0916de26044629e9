/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosDeviceInfo (outside code, absent
 * from the project).
 */
package com.landicorp.mpos.reader.model;

public class MPosDeviceInfo {
	/** The reader's serial number. */
	public String clientSN;
}
