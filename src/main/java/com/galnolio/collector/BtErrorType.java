package com.galnolio.collector;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

/**
 * Each failure kind carries a fixed transient flag. Only WRITE_FAILED, READ_FAILED and
 * OUT_OF_RANGE report true from isTransient.
 */
public enum BtErrorType {
	/** Connect attempt rejected by OS or peer */
	CONNECT_FAILED(false),

	/** Write to stream interrupted (socket broke after connect) */
	WRITE_FAILED(true),

	/** Read from stream interrupted or premature */
	READ_FAILED(true),

	/** Device probably out of range */
	OUT_OF_RANGE(true),

	/** BLUETOOTH_CONNECT permission denied at runtime */
	PERMISSION_DENIED(false),

	/** Unrecognised / fallback */
	UNKNOWN(false);

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	/** Whether this failure is worth retrying automatically. */
	private final boolean isTransient;

	BtErrorType(boolean isTransient) {
		this.isTransient = isTransient;
	}

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}

	public final boolean isTransient() {
		return isTransient;
	}
}
