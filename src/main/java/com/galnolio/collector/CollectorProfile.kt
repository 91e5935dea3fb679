package com.galnolio.collector

/**
 * User's collector profile: review counts, warnings and tokens earned.
 */
data class CollectorProfile(
    val uid: String = "",
    val acceptedCount: Int = 0,
    val indifferentCount: Int = 0,
    val uselessCount: Int = 0,
    val maliciousCount: Int = 0,
    val totalWarnings: Int = 0,
    val isBlockedByWarnings: Boolean = false,
    val tokensEarned: Int = 0
)
