/*
 * Persists a single login session in private shared preferences and restores it. load returns null
 * until a token has been saved and fills any missing fields with defaults. It also rewrites listed
 * outdated server addresses to the default and saves that rewrite back. clear removes every stored
 * key.
 */
package com.wellanex.monitor.mobile

import android.content.Context
import android.content.SharedPreferences

class SessionStore(context: Context) {
  private val preferences: SharedPreferences =
    context.getSharedPreferences("wellanex_monitor_session", Context.MODE_PRIVATE)

  fun load(): SavedSession? {
    // Without a stored token there is no session, whatever other keys exist.
    val token = preferences.getString("token", null) ?: return null
    val serverUrl = migrateServerUrl(preferences.getString("serverUrl", DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL)
    return SavedSession(
      serverUrl = serverUrl,
      token = token,
      username = preferences.getString("username", "") ?: "",
      displayName = preferences.getString("displayName", "") ?: "",
      accountType = preferences.getString("accountType", "PARENT") ?: "PARENT"
    )
  }

  fun save(session: SavedSession) {
    preferences.edit()
      .putString("serverUrl", session.serverUrl)
      .putString("token", session.token)
      .putString("username", session.username)
      .putString("displayName", session.displayName)
      .putString("accountType", session.accountType)
      .apply()
  }

  fun clear() {
    preferences.edit().clear().apply()
  }

  // Rewrites known outdated server addresses to the default one and persists the change.
  private fun migrateServerUrl(serverUrl: String): String {
    // Trimming whitespace and removing one trailing slash lets slightly different spellings of a
    // listed address still match.
    val normalized = serverUrl.trim().removeSuffix("/")
    val migrated = when (normalized) {
      "https://www.monitor.example:443",
      "http://203.0.113.10:18090",
      "https://www.monitor.example" -> DEFAULT_SERVER_URL
      else -> serverUrl
    }
    // Only a matched address is written back; any other input is returned untrimmed, exactly as it
    // was read.
    if (migrated != serverUrl) {
      preferences.edit().putString("serverUrl", migrated).apply()
    }
    return migrated
  }

  companion object {
    const val DEFAULT_SERVER_URL = "http://monitor.example:18090"
  }
}
