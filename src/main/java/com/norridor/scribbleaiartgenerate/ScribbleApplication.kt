/*
 * Sets up the app and shows an app open ad when the whole app returns to the foreground. Activity
 * start callbacks track which activity to show over, the process lifecycle observer reacts to
 * ON_START, and showAdIfAvailable either shows the cached ad or starts a load. AppOpenAdManager
 * holds the state shared with the two callback classes: the cached ad, its load time and the
 * isLoading and isShowingAd flags.
 */
package com.norridor.scribbleaiartgenerate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date
import kotlin.properties.Delegates

class ScribbleApplication : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private lateinit var appOpenAdManager: AppOpenAdManager
    private var currentActivity: Activity? = null
    interface AdDismissListener{
        fun onDismissed()
    }

    override fun onCreate() {
        super.onCreate()
        // ctx is set here so that objects such as TorchUtil can reach the application context;
        // reading it before this assignment throws, because Delegates.notNull has no initial
        // value.
        ctx = this
        registerActivityLifecycleCallbacks(this)

        MobileAds.initialize(this) {}
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appOpenAdManager = AppOpenAdManager()
    }



    override fun onActivityStarted(activity: Activity) {
        act = activity
        // An activity that starts while an ad is on screen does not replace currentActivity, so
        // the next ad is still shown over the activity that was current before.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /** Inner class that loads app open ads and tracks their state. */
    inner class AppOpenAdManager {
        var appOpenAd: AppOpenAd? = null
        var isLoading = false

        var isShowingAd = false

        var loadTime: Long = 0

        fun loadAd(context: Activity) {
            if (isLoading || isAdAvailable) {
                return
            }
            isLoading = true
            val request = AdRequest.Builder().build()
            AppOpenAd.load(
                context, getString(R.string.open_app_id), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                AppOpenAdLoadCallback(this)
            )
        }


        val isAdAvailable: Boolean
            get() = if (appOpenAd != null) {
                val dateDifference: Long = Date().time - loadTime
                val numMilliSecondsPerHour: Long = 3600000
                // An ad stays fresh for four hours, which is 4 × 3,600,000 = 14,400,000 ms, so an
                // ad loaded three hours ago (10,800,000 ms) is available and one loaded five hours
                // ago is not.
                dateDifference < numMilliSecondsPerHour * 4
            } else {
                false
            }

    }

    companion object {
        var ctx: Context by Delegates.notNull()
        var act: Activity by Delegates.notNull()

    }


    /**
     * The process-wide ON_START fires when the app as a whole comes to the foreground, not on
     * every switch between activities.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        currentActivity?.let { showAdIfAvailable(it, object : AdDismissListener {
            override fun onDismissed() {

            }
        }) }

    }
        private fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: AdDismissListener
    ) {
        if (activity.getPreferences(MODE_PRIVATE).getBoolean(
                "IS_SUBSCRIPTION",
                false
            )
        ) {
            return
        }
        if (appOpenAdManager.isShowingAd) {
            return
        }
        // With no fresh ad, this call only starts a load, and the loaded ad waits for the next
        // foreground event.
        if (!appOpenAdManager.isAdAvailable) {
            appOpenAdManager.loadAd(activity)
            return
        }

        // The callback is attached and isShowingAd is set before show, so the dismissal handler
        // finds consistent state and a foreground event during the ad cannot show a second one.
        appOpenAdManager.appOpenAd!!.fullScreenContentCallback =
            FullScreenAdCallback(appOpenAdManager, onShowAdCompleteListener, activity)
        appOpenAdManager.isShowingAd = true
        appOpenAdManager.appOpenAd!!.show(activity)
    }


}
