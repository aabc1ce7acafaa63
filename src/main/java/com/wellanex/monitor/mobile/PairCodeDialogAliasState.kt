/*
 * Each call returns a new, separate Compose string state that starts empty.
 */
package com.wellanex.monitor.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object PairCodeDialogAliasState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
