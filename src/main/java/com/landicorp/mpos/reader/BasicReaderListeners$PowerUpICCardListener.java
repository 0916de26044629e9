package com.landicorp.mpos.reader;

/** IC power up listener */
public interface BasicReaderListeners$PowerUpICCardListener extends OnErrorListener {

	/** When the powerup succeeded, A callback function  */
	void onPowerUpICCardSucc();
}
