/*
 * Lists four kinds of detection target, each with a Greek and an English display title.
 */
package com.galnolio.collector;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum TargetGroup {
    REFERENCE("📍 Αναφορές", "📍 References"),
    METAL("🔩 Μέταλλα", "🔩 Metals"),
    COMPOSITE("📦 Σύνθετοι Στόχοι", "📦 Composite Targets"),
    FALSE_POSITIVE("⚠ Ψευδείς Στόχοι", "⚠ False Positives")
    ;

    /**
     * Built once from values(), so entries keep the declaration order, from REFERENCE to
     * FALSE_POSITIVE.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String titleEl;
    private final String titleEn;

    TargetGroup(String titleEl, String titleEn) {
        this.titleEl = titleEl;
        this.titleEn = titleEn;
    }

    public static EnumEntries getEntries() { return $ENTRIES; }

    public String getTitleEl() { return titleEl; }
    public String getTitleEn() { return titleEn; }
}
