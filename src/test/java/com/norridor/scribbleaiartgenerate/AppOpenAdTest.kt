/*
 * Robolectric tests of the app-open ad held by the application's AppOpenAdManager, read through
 * reflection. Each test starts MainActivity, then sends the whole app to the background and back
 * with foregroundAgain. A shown ad is recognised by its fullScreenContentCallback having been set,
 * and a new load by a different appOpenAd instance. The tests cover showing on a later return,
 * skipping subscribers, and replacing an ad older than four hours.
 */
package com.norridor.scribbleaiartgenerate

import android.content.Context
import com.norridor.scribbleaiartgenerate.TestSupport.idle
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class AppOpenAdTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var manager: ScribbleApplication.AppOpenAdManager

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.startProviders()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // isAccessible is set so the field can be read whatever its visibility; the cast fails if
        // the application holds another type there.
        manager = ScribbleApplication::class.java.getDeclaredField("appOpenAdManager")
            .apply { isAccessible = true }.get(controller.get().application) as ScribbleApplication.AppOpenAdManager
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        idle(1000)
    }

    // The whole app goes to the background and comes back.
    private fun foregroundAgain() {
        controller.pause().stop()
        idle(1000)
        controller.restart().resume()
        idle()
    }

    @Test
    fun adLoadsOnFirstForegroundShowsOnALaterOneThenLoadsAgain() {
        val first = manager.appOpenAd
        assertNotNull(first)
        // Straight after the first start the ad is only loaded, not shown, so no callback is
        // attached yet.
        assertNull(first!!.fullScreenContentCallback)
        foregroundAgain()
        // Coming back shows the first ad, which attaches its callback, and a new ad is loaded in
        // its place.
        assertNotNull(first.fullScreenContentCallback)
        assertNotNull(manager.appOpenAd)
        assertNotSame(first, manager.appOpenAd)
    }

    @Test
    fun adIsNotShownToSubscribersNorWhenOlderThanFourHours() {
        val first = manager.appOpenAd!!
        // With IS_SUBSCRIPTION true in the activity's preferences, coming back neither shows the
        // held ad nor replaces it.
        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("IS_SUBSCRIPTION", true).apply()
        foregroundAgain()
        assertSame(first, manager.appOpenAd)
        assertNull(first.fullScreenContentCallback)

        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("IS_SUBSCRIPTION", false).apply()
        // loadTime is moved back 4 × 3,600,000 ms plus 1,000 ms, one second past four hours, so
        // the held ad counts as too old.
        manager.loadTime = System.currentTimeMillis() - 4 * 3600000 - 1000
        foregroundAgain()
        // An expired ad is replaced by a new load instead of being shown.
        assertNull(first.fullScreenContentCallback)
        assertNotSame(first, manager.appOpenAd)
    }
}
