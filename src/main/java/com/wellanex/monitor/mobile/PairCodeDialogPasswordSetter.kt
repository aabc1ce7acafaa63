/*
 * Text-change callback that stores each new password string into the shared MutableState it wraps.
 */
package com.wellanex.monitor.mobile

import androidx.compose.runtime.MutableState

class PairCodeDialogPasswordSetter(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
