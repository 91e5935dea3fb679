package com.galnolio.collector;

import enums.EnumEntries;

import androidx.lifecycle.f0_2;

/**
 * Declaration order sets ordinal() and values() order.
 */
public enum TargetGroup {
    /**
     * Each constant takes the Greek title first, then the English one.
     */
    REFERENCE("📍 Αναφορές", "📍 References"),
    METAL("🔩 Μέταλλα", "🔩 Metals"),
    COMPOSITE("📦 Σύνθετοι Στόχοι", "📦 Composite Targets"),
    FALSE_POSITIVE("⚠ Ψευδείς Στόχοι", "⚠ False Positives")
    ;

    private static final EnumEntries $ENTRIES = f0_2.n(values());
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
