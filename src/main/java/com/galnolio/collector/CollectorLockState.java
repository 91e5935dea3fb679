package com.galnolio.collector;

import O1.a_2;

import androidx.lifecycle.f0_2;

public enum CollectorLockState {
	/** Normal state — user can record. */
	ACTIVE,

	BLOCKED_BY_WARNINGS,

	BLOCKED_BY_LOCKOUT,

	BLOCKED_BY_DEVICE;

	/**
	 * Built once from values(), so entries follow declaration order.
	 */
	private static final a_2 $ENTRIES = f0_2.n(values());

	public static a_2 getEntries() {
		return $ENTRIES;
	}
}
