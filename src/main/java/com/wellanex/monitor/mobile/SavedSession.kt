/*
 * Holds the server address, token and user details that SessionStore persists.
 */
package com.wellanex.monitor.mobile

data class SavedSession(
  val serverUrl: String,
  val token: String,
  val username: String,
  val displayName: String,
  val accountType: String
)
