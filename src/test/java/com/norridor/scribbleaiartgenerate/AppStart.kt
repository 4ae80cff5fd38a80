/*
 * Runs MainActivity against the local stub server and saves a PNG of its screen, then prints the
 * file path. It asserts nothing.
 */
package com.norridor.scribbleaiartgenerate

import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start command (see README): the app in Robolectric, its screen written to a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        TestSupport.startProviders()
        val server = TestSupport.startServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each round calls idle(100) and then sleeps 50 ms of wall time, so work on other threads
        // has time to reach the screen before the shot.
        repeat(20) { TestSupport.idle(100); Thread.sleep(50) }
        println("Screenshot: " + TestSupport.screenshot(activity, "start"))
        server.stop()
    }
}
