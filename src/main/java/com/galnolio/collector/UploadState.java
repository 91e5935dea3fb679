/*
 * Lists the five states an upload can be in, including waiting offline.
 */
package com.galnolio.collector;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum UploadState {
    IDLE,
    UPLOADING,
    SUCCESS,
    ERROR,
    PENDING_OFFLINE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
