/*
 * A new Answer is passed as the listener of a single LandiMPos call and then given to
 * Screens.waitFor, which stops once value or error is set. The reader callbacks write its fields,
 * and the test reads them after the wait.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.lorsaria.start.Screens;

/** The first answer one call of LandiMPos gets: its result (TRUE for none), or its error code. */
class Answer implements Screens.Condition, CommunicationManagerBase.DeviceSearchListener,
		BasicReaderListeners.OpenDeviceListener, BasicReaderListeners.LoadPinKeyListener,
		BasicReaderListeners.EMVProcessListener, PBOCStartListener, PBOCOnlineDataProcessListener
{
	/**
	 * The success result: the found DeviceInfo, a result object, or Boolean.TRUE for calls that
	 * report none.
	 */
	Object value;
	/**
	 * The code from onError, or -1 when opening fails, since openFail gives no code.
	 */
	Integer error;

	public boolean holds()
	{
		return value != null || error != null;
	}

	public void discoverOneDevice(DeviceInfo deviceInfo)
	{
		// Keeps only the first device named BondedReader.NAME and ignores any other device the
		// search reports.
		if (value == null && BondedReader.NAME.equals(deviceInfo.getName()))
		{
			value = deviceInfo;
		}
	}

	/**
	 * A search that ends without a match leaves the answer unset, so waitFor times out.
	 */
	public void discoverComplete()
	{
	}

	public void openSucc()
	{
		value = Boolean.TRUE;
	}

	public void openFail()
	{
		error = Integer.valueOf(-1);
	}

	public void onLoadPinKeySucc()
	{
		value = Boolean.TRUE;
	}

	public void onEMVProcessSucc(MPosEMVProcessResult result)
	{
		value = result;
	}

	public void onPBOCStartSuccess(StartPBOCResult result)
	{
		value = result;
	}

	public void onPBOCOnlineDataProcess(OnlineDataProcessResult result)
	{
		value = result;
	}

	public void onError(int errorCode, String message)
	{
		error = Integer.valueOf(errorCode);
	}
}
