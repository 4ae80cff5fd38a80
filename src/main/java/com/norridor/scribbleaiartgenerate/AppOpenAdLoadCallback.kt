/*
 * Writes the outcome of an app open ad load into the shared AppOpenAdManager and clears isLoading
 * in both outcomes, so a later loadAd call is not blocked.
 */
package com.norridor.scribbleaiartgenerate

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenAdLoadCallback(private val adManager: ScribbleApplication.AppOpenAdManager) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        adManager.appOpenAd = ad
        adManager.isLoading = false
        adManager.loadTime = Date().time
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        adManager.isLoading = false
    }
}
