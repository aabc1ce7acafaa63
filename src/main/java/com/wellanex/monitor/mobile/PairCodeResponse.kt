/*
 * Holds a pairing code together with its expiry time and device alias.
 */
package com.wellanex.monitor.mobile

data class PairCodeResponse(
  val code: String,
  val expiresAt: String,
  val deviceAlias: String
)
