/*
 * Immutable per-app usage record holding total seconds, a category key and label, and three flags;
 * only executablePath may be null.
 */
package com.wellanex.monitor.mobile

data class UsageStatView(
    val id: Long,
    val appKey: String,
    val appName: String,
    val executablePath: String?,
    val totalSeconds: Long,
    val categoryKey: String,
    val categoryLabel: String,
    val systemApp: Boolean,
    val userFacing: Boolean,
    val visibleWindow: Boolean,
)
