/*
 * Enumerates the supported device types, each holding a fixed Greek label, English label and
 * expected Bluetooth name prefix. The getters return these values unchanged, and getEntries lists
 * every constant in declaration order.
 */
package com.galnolio.collector;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum DeviceType {
	X6_DEVICE    ("X6 Συσκευή",            "X6 Device",               "TE"),
	/**
	 * Three EKIBI types share the prefix "EKIBI", so the prefix alone cannot tell them apart. Only
	 * TABLET_MAG has no prefix.
	 */
	EKIBI_MAG    ("EKIBI Μαγνητόμετρο",    "EKIBI Magnetometer",      "EKIBI"),
	EKIBI_GRAD   ("EKIBI Γραδιόμετρο",     "EKIBI Gradiometer",       "EKIBI"),
	EKIBI_MAG_IONIC("EKIBI Mag Ιονικό",      "EKIBI Magnetometer Ionic","EKIBI"),

	/** Tablet's own magnetometer — no Bluetooth name prefix. */
	TABLET_MAG   ("Μαγνητόμετρο Τάμπλετ",  "Tablet Magnetometer",     null)
	;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
	private final String labelEl;
	private final String labelEn;
	/** BT name prefix expected for this device type, or null. */
	private final String btPrefix;

	DeviceType(String labelEl, String labelEn, String btPrefix) {
		this.labelEl = labelEl;
		this.labelEn = labelEn;
		this.btPrefix = btPrefix;
	}

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}

	public final String getBtPrefix() {
		return btPrefix;
	}

	public final String getLabelEl() {
		return labelEl;
	}

	public final String getLabelEn() {
		return labelEn;
	}
}
