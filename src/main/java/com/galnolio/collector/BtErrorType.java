package com.galnolio.collector;

import O1.a_2;

import androidx.lifecycle.f0_2;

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

	private static final a_2 $ENTRIES = f0_2.n(values());

	/** Whether this failure is worth retrying automatically. */
	private final boolean isTransient;

	BtErrorType(boolean isTransient) {
		this.isTransient = isTransient;
	}

	public static a_2 getEntries() {
		return $ENTRIES;
	}

	public final boolean isTransient() {
		return isTransient;
	}
}
