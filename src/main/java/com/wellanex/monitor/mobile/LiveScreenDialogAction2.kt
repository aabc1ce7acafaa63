package com.wellanex.monitor.mobile

class LiveScreenDialogAction2(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeLiveScreen()
    }
}
