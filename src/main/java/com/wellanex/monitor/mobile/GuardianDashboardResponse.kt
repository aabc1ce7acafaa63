/*
 * Holds a guardian's display identity together with the list of device cards.
 */
package com.wellanex.monitor.mobile

data class GuardianDashboardResponse(
    val displayName: String,
    val username: String,
    val accountType: String,
    val devices: List<DeviceCardView>
)
