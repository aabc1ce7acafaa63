package com.wellanex.monitor.mobile

data class DeviceCardView(
  val deviceId: String,
  val deviceAlias: String,
  val runningApps: List<RunningAppView>,
  val usageStats: List<UsageStatView>
)
