package com.wellanex.monitor.mobile

data class ClientReleaseView(
  val versionCode: Long,
  val versionName: String,
  val downloadUrl: String,
  val downloadPageUrl: String
)
