package com.wellanex.monitor.mobile

enum class AuthMode { LOGIN, REGISTER }
