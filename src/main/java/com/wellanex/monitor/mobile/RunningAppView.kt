/*
 * Describes one running app, its category and whether it is a system app, user-facing, or has a
 * visible window.
 */
package com.wellanex.monitor.mobile

data class RunningAppView(
  val appKey: String,
  val appName: String,
  val executablePath: String?,
  val firstSeenAt: String?,
  val windowTitle: String?,
  val categoryKey: String,
  val categoryLabel: String,
  val systemApp: Boolean,
  val userFacing: Boolean,
  val visibleWindow: Boolean
)
