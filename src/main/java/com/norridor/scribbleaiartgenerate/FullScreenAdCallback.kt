/*
 * Handles the end of a shown app open ad, whether it was dismissed or failed to show, by resetting
 * the manager's state, notifying the listener and starting the next load.
 */
package com.norridor.scribbleaiartgenerate

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenAdCallback(
    private val adManager: ScribbleApplication.AppOpenAdManager,
    private val callback: ScribbleApplication.AdDismissListener,
    private val activity: Activity
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Set the reference to null so isAdAvailable returns false.
        adManager.appOpenAd = null
        adManager.isShowingAd = false
        callback.onDismissed()
        // The ad reference was cleared first because loadAd returns early while isAdAvailable is
        // still true.
        adManager.loadAd(activity)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adManager.appOpenAd = null
        adManager.isShowingAd = false
        callback.onDismissed()
        adManager.loadAd(activity)
    }

    override fun onAdShowedFullScreenContent() {}
}
