/*
 * Carries the account details and account type used to register a user.
 */
package com.wellanex.monitor.mobile

data class RegisterRequest(
  val username: String,
  val password: String,
  val displayName: String,
  val phoneNumber: String,
  val accountType: String
)
