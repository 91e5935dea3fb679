package com.galnolio.collector;

import enums.EnumEntries;

import androidx.lifecycle.f0_2;

/**
 * Declaration order sets ordinal(); reordering changes stored ordinals.
 */
public enum UploadState {
    IDLE,
    UPLOADING,
    SUCCESS,
    ERROR,
    PENDING_OFFLINE;

    private static final EnumEntries $ENTRIES = f0_2.n(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
