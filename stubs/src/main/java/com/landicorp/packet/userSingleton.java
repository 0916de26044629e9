/*
 * Stand-in for the reader maker's com.landicorp.packet.userSingleton (outside code, absent from the
 * project): builds the reader's request objects from the app's bytes. The 4-byte head LandiMPos
 * passes first (always zeros) is not read.
 */
package com.landicorp.packet;

import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

public class userSingleton {

	public static MPosAID parseAid(byte[] head, byte[] aid) {
		return new MPosAID(aid);
	}

	public static MPosAddPublicKeyParameter parsePublicKey(byte[] head, byte[] key) {
		MPosAddPublicKeyParameter param = new MPosAddPublicKeyParameter();
		param.setData(key);
		return param;
	}

	public static MPosInputPinDataIn buildInputPinData(byte keyIndex, byte pinMode, byte timeout, byte[] amount,
			String pan) {
		return new MPosInputPinDataIn(keyIndex, pinMode, timeout, amount, pan);
	}
}
