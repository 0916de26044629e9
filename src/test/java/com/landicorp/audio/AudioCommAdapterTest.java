/*
 * Runs AudioCommAdapter's settings search to its end and checks what its CommListener receives.
 * Each test builds an adapter on a CommController, either null or EmptyJack, and registers an
 * Outcome as listener before start(). It then blocks in Screens.waitFor until onComplete has set a
 * code. The code is the sign that the search is over, so progress and param are read only after
 * it.
 */
package com.landicorp.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landicorp.param.AudioParam;
import com.landicorp.robert.comm.control.CommController;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search for audio-jack settings, run by AdapterListenThread and reported by AdapterListenHandler. */
@RunWith(RobolectricTestRunner.class)
public class AudioCommAdapterTest
{
	@Test
	public void findsTheFirstSettingsTheReaderOnTheJackAnswersOn()
	{
		AudioCommAdapter adapter = new AudioCommAdapter(null, RuntimeEnvironment.getApplication());
		Outcome outcome = new Outcome();
		// The listener is set before start() because the result is seen only through it; both
		// calls report success as true.
		assertTrue(adapter.setListener(outcome));
		assertTrue(adapter.start());
		// 20 s bounds the whole search; a progress of exactly 1.0 shows it ran through to the end.
		Screens.waitFor(outcome, 20000);
		assertEquals(Integer.valueOf(CommAdapter.RESULT_OK), outcome.code);
		assertEquals(1.0, outcome.progress, 0.0);
		AudioParam found = (AudioParam) outcome.param;
		assertEquals(3675, found.getBlockSize());
		assertEquals(1000, found.getWaitStep());
		assertTrue(found.toString().contains("dataLength = 512"));
	}

	@Test
	public void noDeviceOnTheJackEndsTheSearchAsInterrupted()
	{
		// EmptyJack opens and reports itself open, but its -10 from every frame makes the search
		// end with RESULT_INTERRUPTED rather than RESULT_OK.
		AudioCommAdapter adapter = new AudioCommAdapter(new EmptyJack(), RuntimeEnvironment.getApplication());
		Outcome outcome = new Outcome();
		adapter.setListener(outcome);
		adapter.start();
		Screens.waitFor(outcome, 5000);
		assertEquals(Integer.valueOf(CommAdapter.RESULT_INTERRUPTED), outcome.code);
	}

	/**
	 * Listener and wait condition in one: the callbacks come from the adapter's thread while the
	 * test thread polls holds(), so the fields are volatile.
	 */
	private static class Outcome implements CommListener, Screens.Condition
	{
		volatile double progress;
		volatile Integer code;
		volatile Object param;

		public void onProgress(double rate)
		{
			progress = rate;
		}

		public void onInformation(String info, Object param)
		{
		}

		/**
		 * param is written before code because holds() watches code: once the test sees code set,
		 * the volatile write order guarantees param is already in place.
		 */
		public void onComplete(int code, Object param)
		{
			this.param = param;
			this.code = Integer.valueOf(code);
		}

		public boolean holds()
		{
			return code != null;
		}
	}

	/** A jack with nothing plugged in: the link opens, but the parameter frame finds no device (-10). */
	private static class EmptyJack implements CommController
	{
		public int open(AudioParam param, Context context, CommCallback callback)
		{
			return 0;
		}

		public boolean isOpened()
		{
			return true;
		}

		public int sendData(byte[] data)
		{
			return -10;
		}

		public int sendParameter()
		{
			return -10;
		}
	}
}
