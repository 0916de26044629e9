/*
 * A daemon thread that advances ShadowSystemClock by 50 ms for every 50 ms of real sleep. It stops
 * once finish() sets the flag and interrupts the sleep. Being a daemon, it cannot keep the JVM
 * alive.
 */
package com.landicorp.bluetooth.comm.api;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Robolectric's clock stands still while a test runs, so a timed ConditionVariable.block of the
 * link would never end. This thread moves the clock on, about as fast as real time, until finish().
 */
class ClockAdvancer extends Thread
{
	private volatile boolean finished;

	ClockAdvancer()
	{
		setDaemon(true);
	}

	@Override
	public void run()
	{
		while (!finished) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void finish()
	{
		finished = true;
		interrupt();
	}
}
