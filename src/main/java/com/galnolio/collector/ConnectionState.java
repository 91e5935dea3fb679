package com.galnolio.collector;

import O1.a_2;

import androidx.lifecycle.f0_2;

/**
 * Declaration order sets ordinals and getEntries order, so reordering constants changes both.
 */
public enum ConnectionState {
	/** Not currently trying to connect. */
	IDLE,

	/** Attempting the BT connection. */
	CONNECTING,

	/** Connection is open. */
	CONNECTED,

	/** Connection failed or was dropped. */
	ERROR;

	private static final a_2 $ENTRIES = f0_2.n(values());

	public static a_2 getEntries() {
		return $ENTRIES;
	}
}
