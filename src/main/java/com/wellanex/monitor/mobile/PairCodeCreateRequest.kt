/*
 * Holds the device alias and exit password for creating a pair code.
 */
package com.wellanex.monitor.mobile

data class PairCodeCreateRequest(
    val deviceAlias: String,
    val exitPassword: String
)
