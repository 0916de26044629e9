package com.landicorp.bluetooth.comm.api;

/**
 * CRC-16 of a download image, sent to the reader high byte first: polynomial 0x1021, start value
 * 0, bits taken most significant first (the check value of "123456789" is 0x31C3).
 */
class Crc16Calculator {

	short calculate(byte[] data) {
		int crc = 0;
		for (int i = 0; i < data.length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return (short) crc;
	}
}
