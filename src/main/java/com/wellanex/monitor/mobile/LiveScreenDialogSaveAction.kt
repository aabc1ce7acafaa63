package com.wellanex.monitor.mobile

class LiveScreenDialogSaveAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.saveLiveScreenFrame()
    }
}
