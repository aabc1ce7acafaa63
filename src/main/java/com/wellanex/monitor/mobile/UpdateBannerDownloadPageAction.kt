/*
 * When invoked as a no-argument callback, it opens the release's download page URL through an
 * ACTION_VIEW intent started from the held context.
 */
package com.wellanex.monitor.mobile

import android.content.Context
import android.content.Intent
import android.net.Uri

class UpdateBannerDownloadPageAction(
    private val context: Context,
    private val release: ClientReleaseView,
) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(release.downloadPageUrl)))
    }
}
