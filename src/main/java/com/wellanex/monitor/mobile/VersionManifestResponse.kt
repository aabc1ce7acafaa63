/*
 * Holds release details for both clients, and neither field accepts null.
 */
package com.wellanex.monitor.mobile

data class VersionManifestResponse(
    val androidApp: ClientReleaseView,
    val windowsAgent: ClientReleaseView,
)
