package com.wellanex.monitor.mobile

class LiveScreenDialogAction1(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.saveLiveScreenFrame()
    }
}
