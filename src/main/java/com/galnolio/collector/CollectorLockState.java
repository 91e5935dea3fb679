/*
 * Lists the collector's lock states, one active and three blocked variants; getEntries returns
 * every constant in declaration order.
 */
package com.galnolio.collector;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum CollectorLockState {
	/** Normal state — user can record. */
	ACTIVE,

	BLOCKED_BY_WARNINGS,

	BLOCKED_BY_LOCKOUT,

	BLOCKED_BY_DEVICE;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
