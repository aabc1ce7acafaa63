/*
 * Names one app, by key and display name, to be terminated.
 */
package com.wellanex.monitor.mobile

data class TerminateProcessRequest(
  val appKey: String,
  val appName: String
)
