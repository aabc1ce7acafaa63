package com.wellanex.monitor.mobile

class LiveScreenDialogCloseAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeLiveScreen()
    }
}
