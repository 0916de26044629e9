/*
 * Every test starts from the @Before state: a bonded reader with a card and PIN ready, found by a
 * device search, opened, and given PIN_KEY through loadPinKey with 1. The tests then run startPBOC
 * and onlineDataProcess, wait through answer, and check the IC data tag by tag after parsing it
 * with TlvUtils. BasicReader's presentCard and typePin set what the reader sees next, so a test
 * changes them before the call they affect.
 */
package com.landicorp.android.mpos.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.lorsaria.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A contact card sale through LandiMPos, on the reader a device search finds. */
@RunWith(RobolectricTestRunner.class)
public class LandiMPosTest
{
	/**
	 * 32 hex digits, a 16-byte double-length key that clearPinField extends to 24 bytes.
	 */
	private static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
	/**
	 * Twelve digits, the form in which tag 9F02 must carry the amount back.
	 */
	private static final String AMOUNT = "000000012345";

	private LandiMPos pos;

	@Before
	public void openTheBondedReaderWithAPinKey()
	{
		BondedReader.bond();
		BasicReader.presentCard(BasicReader.DEFAULT_PAN, BasicReader.DEFAULT_EXPIRY);
		BasicReader.typePin(BasicReader.DEFAULT_PIN);
		pos = LandiMPos.getInstance(RuntimeEnvironment.getApplication());
		Answer found = new Answer();
		// waitFor stops once found holds the matching device, and the search is stopped before the
		// device is opened.
		pos.startSearchDev(found, false, true, 60000L);
		Screens.waitFor(found, 10000);
		pos.stopSearchDev();
		Answer opened = new Answer();
		// If the search timed out, waitFor has already failed, so found.value is set here.
		pos.openDevice((DeviceInfo) found.value, opened);
		// answer waits up to 5 s; a null error after that means the step succeeded.
		assertNull(answer(opened).error);
		Answer keyLoaded = new Answer();
		pos.loadPinKey(Byte.valueOf((byte) 1), StringUtil.hexStringToBytes(PIN_KEY), keyLoaded);
		assertNull(answer(keyLoaded).error);
	}

	@Test
	public void startPbocRunsItsStepsToThePinAndTheOnlineRequest()
	{
		Answer processed = new Answer();
		StartPBOCResult started = startSale(processed);
		// processed receives the EMV-process callback during startPBOC, and its PAN must be the
		// card that was presented.
		assertEquals(BasicReader.DEFAULT_PAN, ((MPosEMVProcessResult) processed.value).getPan());
		// "06" is the PIN length, so DEFAULT_PIN must have six digits; the F's fill the rest of
		// the 16-digit field.
		assertEquals("06" + BasicReader.DEFAULT_PIN + "FFFFFFFF", clearPinField(started.getPwdData(), BasicReader.DEFAULT_PAN));
		Hashtable<String, BERTLV> icData = TlvUtils.parseTLV(started.getICCardData());
		// Exactly 20 tags, so adding or dropping a tag in the IC data breaks this count.
		assertEquals(20, icData.size());
		// 9F02 is the EMV authorised amount. In 9F34, the CVM results, a first byte of 02 means
		// online enciphered PIN. In 9F27, the cryptogram information, 80 marks an ARQC, a request
		// to go online.
		assertEquals(AMOUNT, hex(icData.get("9F02")));
		assertEquals("020000", hex(icData.get("9F34")));
		assertEquals("80", hex(icData.get("9F27")));
	}

	@Test
	public void onlineDataProcessTakesTheResponseCodeFromTag91AndPassesTheScripts()
	{
		startSale(new Answer());
		PBOCOnlineData issuer = new PBOCOnlineData();
		issuer.setAuthRespCode("05".getBytes());
		// BER-TLV: tag 91, issuer authentication data, with length 0A, then tag 72, an issuer
		// script, with length 04. The response code taken from tag 91 approves, even though "05"
		// is given as authRespCode.
		issuer.setOnlineData(StringUtil.hexStringToBytes("910A11223344556677883030" + "7204860200AA"));
		Answer processed = new Answer();
		pos.onlineDataProcess(issuer, processed);
		Hashtable<String, BERTLV> icData = TlvUtils.parseTLV(((OnlineDataProcessResult) answer(processed).value).getICCardData());
		// 24 tags after the second cryptogram, four more than the 20 after startPBOC.
		assertEquals(24, icData.size());
		// 9F27 40 is a TC, the card approving; 9B is the transaction status information.
		assertEquals("40", hex(icData.get("9F27")));
		assertEquals("7400", hex(icData.get("9B")));
	}

	@Test
	public void withoutTag91TheGivenResponseCodeDecides()
	{
		startSale(new Answer());
		PBOCOnlineData declined = new PBOCOnlineData();
		// With no online data, "05" decides and the card declines: 9F27 00 is an AAC.
		declined.setAuthRespCode("05".getBytes());
		Answer processed = new Answer();
		pos.onlineDataProcess(declined, processed);
		assertEquals("00", hex(TlvUtils.parseTLV(((OnlineDataProcessResult) answer(processed).value).getICCardData()).get("9F27")));

		Answer noCode = new Answer();
		// With neither tag 91 nor authRespCode, the call ends in onError with INVALID_PARAMETER
		// and no result.
		pos.onlineDataProcess(new PBOCOnlineData(), noCode);
		assertEquals(Integer.valueOf(MPosResultCode.INVALID_PARAMETER), answer(noCode).error);
	}

	@Test
	public void noCardOrACancelledPinEndsStartPbocWithTheError()
	{
		// With no card presented, startPBOC must end with NO_CARD and the EMV-process listener
		// must not fire.
		BasicReader.presentCard(null, null);
		Answer processed = new Answer();
		Answer started = new Answer();
		pos.startPBOC(sale(), processed, started);
		assertEquals(Integer.valueOf(MPosResultCode.NO_CARD), answer(started).error);
		// processed is reused for the second call below.
		assertNull(processed.value);

		BasicReader.presentCard(BasicReader.DEFAULT_PAN, BasicReader.DEFAULT_EXPIRY);
		// A null PIN stands for the holder cancelling PIN entry, which must end with CANCELLED.
		BasicReader.typePin(null);
		started = new Answer();
		pos.startPBOC(sale(), processed, started);
		assertEquals(Integer.valueOf(MPosResultCode.CANCELLED), answer(started).error);
	}

	private StartPBOCResult startSale(Answer processed)
	{
		Answer started = new Answer();
		pos.startPBOC(sale(), processed, started);
		assertNull(answer(started).error);
		return (StartPBOCResult) started.value;
	}

	private static StartPBOCParam sale()
	{
		StartPBOCParam param = new StartPBOCParam();
		param.setAuthorizedAmount(AMOUNT);
		// No cashback amount; transaction type 0 is the EMV code for goods and services.
		param.setOtherAmount("000000000000");
		param.setTransactionType((byte) 0);
		return param;
	}

	private static Answer answer(Answer answer)
	{
		Screens.waitFor(answer, 5000);
		return answer;
	}

	private static String hex(BERTLV item)
	{
		// The hex of the value bytes only, without the tag or the length.
		return StringUtil.bytesToHexString(item.getValueBytes(), item.getValueBytes().length);
	}

	/** The PIN field of an ISO 9564 format 0 block encrypted under PIN_KEY. */
	private static String clearPinField(byte[] pinBlock, String pan)
	{
		try
		{
			// Expands the 16-byte key to 24 bytes in the order K1 K2 K1, the form Java's DESede
			// takes for a double-length key.
			byte[] key = StringUtil.hexStringToBytes(PIN_KEY + PIN_KEY.substring(0, 16));
			// ECB without padding needs a multiple of 8 bytes; only the first 8-byte block is
			// returned.
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
			byte[] block = cipher.doFinal(pinBlock);
			// The format 0 PAN field is four zeros followed by the 12 rightmost PAN digits,
			// excluding the check digit. The PAN 1234567890123456 gives 0000456789012345.
			byte[] panField = StringUtil.hexStringToBytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
			for (int i = 0; i < 8; i++)
			{
				// XOR with the PAN field undoes the format 0 mixing and leaves the plain PIN
				// field.
				block[i] ^= panField[i];
			}
			return StringUtil.bytesToHexString(block, 8);
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
