/*
 * Text-change callback that stores each new alias string into the shared MutableState it wraps.
 */
package com.wellanex.monitor.mobile

import androidx.compose.runtime.MutableState

class PairCodeDialogAliasSetter(
    private val alias: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        alias.value = value
    }
}
