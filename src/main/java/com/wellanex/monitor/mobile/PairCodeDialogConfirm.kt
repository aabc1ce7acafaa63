/*
 * Zero-argument callback that reads the alias and password state values at click time and passes
 * them to onCreate in that order.
 */
package com.wellanex.monitor.mobile

import androidx.compose.runtime.MutableState

class PairCodeDialogConfirm(
    private val onCreate: (String, String) -> Unit,
    private val alias: MutableState<String>,
    private val password: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onCreate(
            alias.value,
            password.value
        )
    }
}
