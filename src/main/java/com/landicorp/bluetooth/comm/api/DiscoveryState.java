/*
 * Written by DiscoveryReceiver as the adapter's broadcasts arrive; it returns to NOTSTART after
 * the finished broadcast.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * NOTSTART: no discovery of this manager runs. STARTED: the adapter has reported the discovery
 * started (DiscoveryReceiver), so stopDiscovery2 has something to stop.
 */
enum DiscoveryState {
	NOTSTART, STARTED
}
