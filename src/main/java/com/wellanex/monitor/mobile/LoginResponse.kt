/*
 * Bundles a session token with the user's names, role and account type.
 */
package com.wellanex.monitor.mobile

data class LoginResponse(
    val token: String,
    val username: String,
    val displayName: String,
    val role: String,
    val accountType: String
)
