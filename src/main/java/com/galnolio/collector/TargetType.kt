/*
 * Lists the target categories a collector can choose from. Each one carries a Greek label, an
 * English label, a code string and one of four groups: reference, metal, composite or false
 * positive.
 */
package com.galnolio.collector

/**
 * In every entry, code spells the same text as the constant's name.
 */
enum class TargetType(
    val labelEl: String,
    val labelEn: String,
    val code:    String,
    val group:   TargetGroup
) {
    // ── Reference (αναφορές) ──────────────────────────────────
    AIR_REF      ("Αέρας (αναφορά)", "Air (reference)",      "AIR_REF",              TargetGroup.REFERENCE),
    /**
     * Reference entries are backgrounds without a metal target, grouped apart from the metal ones.
     */
    SOIL_CLEAN   ("Καθαρό Έδαφος",  "Clean Soil",            "SOIL_CLEAN",           TargetGroup.REFERENCE),
    WATER        ("Νερό / Υγρό",    "Water / Liquid",        "WATER",                TargetGroup.REFERENCE),
    STONE_NATURAL("Φυσικός Βράχος", "Natural Rock",          "STONE_NATURAL",        TargetGroup.REFERENCE),

    // ── Pure Metal (καθαρό μέταλλο) ───────────────────────────
    FERROUS_SMALL      ("Σιδ. Μικρό (<5cm)",    "Ferrous Small (<5cm)",    "FERROUS_SMALL",      TargetGroup.METAL),
    /**
     * The size cutoffs, under 5 cm and over 20 cm, appear only in the ferrous labels; the code
     * holds no numeric field for them.
     */
    FERROUS_LARGE      ("Σιδ. Μεγάλο (>20cm)",  "Ferrous Large (>20cm)",   "FERROUS_LARGE",      TargetGroup.METAL),
    NON_FERROUS_SMALL  ("Μη-Σιδ. Μικρό",        "Non-Ferrous Small",       "NON_FERROUS_SMALL",  TargetGroup.METAL),
    NON_FERROUS_LARGE  ("Μη-Σιδ. Μεγάλο",       "Non-Ferrous Large",       "NON_FERROUS_LARGE",  TargetGroup.METAL),
    /**
     * Precious metals share the METAL group with ferrous and non-ferrous targets.
     */
    PRECIOUS_METAL     ("Πολύτιμο (Au/Ag)",     "Precious (Au/Ag)",        "PRECIOUS_METAL",     TargetGroup.METAL),

    // ── Composite (σύνθετα) ───────────────────────────────────
    METAL_IN_CONTAINER  ("Μέταλλο σε δοχείο",    "Metal in Container",    "METAL_IN_CONTAINER",  TargetGroup.COMPOSITE),
    /**
     * Composite entries mix a target with its surroundings, or are non-metal targets such as
     * bones, wood and voids.
     */
    METAL_UNDER_ROCK    ("Μέταλλο υπό πέτρα",    "Metal under Rock",     "METAL_UNDER_ROCK",    TargetGroup.COMPOSITE),
    BURIED_BONES        ("Θαμμένα Οστά",          "Buried Bones",         "BURIED_BONES",        TargetGroup.COMPOSITE),
    BURIED_ORGANIC      ("Οργανικά (ξύλο)",       "Organic (wood)",       "BURIED_ORGANIC",      TargetGroup.COMPOSITE),
    VOID_CAVITY         ("Κενό σπήλαιο",          "Void / Cavity",        "VOID_CAVITY",         TargetGroup.COMPOSITE),

    // ── False Positive (ψευδή σήματα) ────────────────────────
    CONCRETE_REBAR ("Σκυρόδεμα/Οπλισμός", "Concrete / Rebar",  "CONCRETE_REBAR",     TargetGroup.FALSE_POSITIVE),
    /**
     * This group holds sources that are not the target being sought, such as rebar, modern trash
     * and iron oxides.
     */
    MODERN_TRASH   ("Σύγχρονα Σκουπίδια", "Modern Trash",      "MODERN_TRASH",       TargetGroup.FALSE_POSITIVE),
    IRON_OXIDE     ("Σιδηρομεταλλεύματα", "Iron Oxides",       "IRON_OXIDE",         TargetGroup.FALSE_POSITIVE),
}
