/*
 * Immutable snapshot of the mobile screen state; every field has a default, so the empty
 * constructor gives a state with no token, no dashboard and no live view.
 */
package com.wellanex.monitor.mobile

data class MonitorUiState(
    val serverUrl: String = "http://monitor-server.example:18090",
    val token: String? = null,
    val displayName: String = "",
    val username: String = "",
    val accountType: String = "PARENT",
    val dashboard: GuardianDashboardResponse? = null,
    val lastPairCode: PairCodeResponse? = null,
    val isLoading: Boolean = false,
    val authMode: AuthMode = AuthMode.LOGIN,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val updateNotice: ClientReleaseView? = null,
    val liveScreenDeviceId: String? = null,
    val liveScreenDeviceName: String = "",
    val liveScreenFrameBytes: ByteArray? = null,
    val liveScreenStatus: String = "尚未开始实时查看",
    val isLiveScreenLoading: Boolean = false
)
