/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.api.DeviceInfo (outside code, absent
 * from the project): a found reader as a device search reports it. Written from its callers
 * (AbstractReader, ChooseBluActivity, the app's BluetoothAdapter).
 */
package com.landicorp.robert.comm.api;

public class DeviceInfo {
	/** Channel of a reader reached over Bluetooth; getDevChannel() hands it to CommunicationManagerBase.getInstance. */
	public static final int CHANNEL_BLUETOOTH = 1;

	private String name;
	/** The address the channel opens, for Bluetooth the reader's MAC. */
	private String identifier;
	private int devChannel;

	public DeviceInfo(String name, String identifier, int devChannel) {
		this.name = name;
		this.identifier = identifier;
		this.devChannel = devChannel;
	}

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getDevChannel() {
		return devChannel;
	}
}
