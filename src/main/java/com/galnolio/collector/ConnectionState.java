package com.galnolio.collector;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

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

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
