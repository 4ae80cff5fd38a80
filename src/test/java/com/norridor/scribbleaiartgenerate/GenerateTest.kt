/*
 * Drives the generate flow of MainActivity under Robolectric against a local StubServer: a
 * trending style on Home opens DrawFragment, a stroke is drawn, and the prompt sheet is submitted.
 * Every test calls reset() and starts a fresh server, so purchase records, ad-failure switches and
 * the database singleton left by an earlier test can't leak in; tearDown stops the server. Whether
 * the pay-once product is recorded as bought decides the path. With it, generation runs straight
 * to the result; without it, an upgrade sheet offers paying once or watching an ad. Assertions
 * read the private history and draw folders, the Room row and the request body the server last
 * received.
 */
package com.norridor.scribbleaiartgenerate

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.result.ResultHostFragment
import com.android.billingclient.api.BillingClient
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.TestSupport.tap
import com.norridor.scribbleaiartgenerate.TestSupport.top
import com.norridor.scribbleaiartgenerate.TestSupport.waitFor
import com.norridor.scribbleaiartgenerate.ui.draw.DrawFragment
import com.norridor.scribbleaiartgenerate.ui.draw.InputPromptDialog
import com.norridor.scribbleaiartgenerate.ui.home.HomeFragment
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import com.norridor.scribbleaiartgenerate.ui.result.ResultFragment
import android.view.KeyEvent
import android.view.View
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.norridor.scribbleaiartgenerate.ui.dialog.upgrade.UpgradeDialog
import org.junit.After
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class GenerateTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    /**
     * The order matters: shared state is cleared first, then the app's shared Retrofit clients are
     * pointed at the server, and only then is the activity built.
     */
    @Before
    fun setUp() {
        TestSupport.reset()
        server = TestSupport.startServer()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs start-up work the activity posted to the main looper, so Home's lists are bound
        // before a test taps them.
        TestSupport.idle()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The HomeFragment is looked up by type, because the first fragment's child manager also holds
     * the other tab fragments.
     */
    private fun home() = activity.supportFragmentManager.fragments.first().childFragmentManager
        .fragments.first { it is HomeFragment } as HomeFragment

    /** From Home: opens the first trending style, draws a stroke and submits the prompt sheet. */
    private fun drawAndSubmit(prompt: String): DrawFragment {
        val trend: RecyclerView = home().binding.rycTrend
        // Only bound holders are found, so this fails with a null if position 0 of the trending
        // list was never laid out.
        tap(trend.findViewHolderForAdapterPosition(0)!!.itemView)
        val draw = top(activity) as DrawFragment
        // TestSupport.stroke sends DOWN at (20,20), a MOVE at the midpoint (110,120), a MOVE and
        // UP at (200,220), so the canvas gets one path.
        TestSupport.stroke(draw.binding.drawView, 20f, 20f, 200f, 220f)
        submit(draw, prompt)
        return draw
    }

    /**
     * The prompt is typed into the sheet's own EditText and the sheet's Generate is tapped. Tests
     * reuse this on a DrawFragment that is still on top to submit again.
     */
    private fun submit(draw: DrawFragment, prompt: String) {
        tap(draw.binding.btnGenerate)
        val sheet = top(activity) as InputPromptDialog
        sheet.requireView().findViewById<EditText>(R.id.edt_prompt).setText(prompt)
        tap(sheet.requireView().findViewById(R.id.btn_generate))
    }

    /**
     * The safe calls turn any missing piece into null, and null == true is false, so a loading
     * screen alone doesn't count as shown.
     */
    private fun resultShown() =
        (top(activity) as? ResultHostFragment)?.childFragmentManager?.fragments?.any { it is ResultFragment } == true

    /**
     * The cast doubles as an assertion: anything else on top throws and fails the test.
     */
    private fun upgradeSheet() = top(activity) as UpgradeDialog

    @Test
    fun purchasedUserGeneratesPictureThatIsSavedAndShown() {
        // Recorded before drawing, so the purchase check passes and no upgrade sheet comes between
        // submit and the result.
        BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
        drawAndSubmit("a red fox")
        waitFor { resultShown() }
        // Gives the result screen time to load the picture before the screenshot is drawn.
        TestSupport.idle(1000)
        println("Screenshot: " + TestSupport.screenshot(activity, "result"))

        // The drawing and the generated picture are kept under the same file name in two folders,
        // so matching names link them.
        val history = activity.getDir("history", Context.MODE_PRIVATE).listFiles()!!
        val drawn = activity.getDir("draw", Context.MODE_PRIVATE).listFiles()!!
        assertEquals(1, history.size)
        assertEquals(history[0].name, drawn[0].name)
        // The drawing goes out at 600x600; the picture comes back at the requested 512x512.
        assertEquals(600, drawn[0].inputStream().use { BitmapFactory.decodeStream(it) }.width)
        assertEquals(512, history[0].inputStream().use { BitmapFactory.decodeStream(it) }.height)
        // single() also asserts that exactly one row was written.
        val row = ScribbleDatabase.databaseProvider.getDatabase(activity).artDao().getAll().single()
        assertEquals(history[0].name, row.imagePath)
        assertTrue(row.prompt, row.prompt == "a red fox")
        // The prompt is followed by ", " in the body, so the request carries more text after what
        // the user typed.
        assertTrue(server.lastDreamBody, server.lastDreamBody.contains("a red fox, "))
    }

    @Test
    fun unpaidUserIsOfferedPayOnceWhichStaysUnpaidOrAnAdThatLeadsOnToTheResult() {
        // No purchase is recorded, so submitting ends on the upgrade sheet rather than the loading
        // screen.
        val draw = drawAndSubmit("a red fox")
        TestSupport.idle()
        val sheet = upgradeSheet().requireView()
        TestSupport.screenshot(activity, "upgrade", upgradeSheet().dialog!!.window!!.decorView)
        assertEquals("Pay Once - $4.99", sheet.findViewById<TextView>(R.id.tv_upgrade).text.toString())
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.layout_watch_ad).visibility)
        tap(sheet.findViewById(R.id.btn_upgrade))
        assertSame(draw, top(activity))
        // The default passed here is true, so false proves the flag was written as false rather
        // than left unset.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("IS_SUBSCRIPTION", true))

        // The prompt sheet comes back filled with what was submitted; Clear empties the prompt,
        // Back on a field clears its focus, Close dismisses.
        tap(draw.binding.btnGenerate)
        val prompt = top(activity) as InputPromptDialog
        val edtPrompt = prompt.requireView().findViewById<EditText>(R.id.edt_prompt)
        assertEquals("a red fox", edtPrompt.text.toString())
        tap(prompt.requireView().findViewById(R.id.btn_clear))
        assertEquals("", edtPrompt.text.toString())
        edtPrompt.requestFocus()
        // Delivers Back to the field before the IME would, which is the path that clears its
        // focus.
        edtPrompt.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(edtPrompt.hasFocus())
        tap(prompt.requireView().findViewById(R.id.btn_close))
        assertSame(draw, top(activity))

        submit(draw, "a red fox")
        TestSupport.idle()
        tap(upgradeSheet().requireView().findViewById(R.id.btn_watch_ad))
        // Waits for any child of the result host, the loading stage, so the screenshot catches it
        // before the result replaces it.
        waitFor { (top(activity) as? ResultHostFragment)?.childFragmentManager?.fragments?.isNotEmpty() == true }
        TestSupport.screenshot(activity, "loading")
        waitFor { resultShown() }
        // Exactly one row after the ad path means the picture was saved once.
        assertEquals(1, ScribbleDatabase.databaseProvider.getDatabase(activity).artDao().getAll().size)
    }

    @Test
    fun watchAdFallsBackToAnInterstitialThenToAToastWhenNoAdLoaded() {
        // With rewarded ads failing, Watch Ad must still reach the result.
        RewardedAd.failLoads = true
        val draw = drawAndSubmit("a red fox")
        TestSupport.idle()
        tap(upgradeSheet().requireView().findViewById(R.id.btn_watch_ad))
        waitFor { resultShown() }

        // Now interstitials fail too, so the second Watch Ad has no ad left to show.
        InterstitialAd.failLoads = true
        tap((top(activity) as ResultHostFragment).childFragmentManager.fragments.first { it is ResultFragment }
            .requireView().findViewById(R.id.btn_close))
        // Close leaves the result and the drawing screen, back to Home.
        assertTrue(top(activity) is fragments.MainFragment)
        val next = drawAndSubmit("a red fox")
        TestSupport.idle()
        tap(upgradeSheet().requireView().findViewById(R.id.btn_watch_ad))
        // The toast is the only outcome, and the drawing screen stays on top.
        assertEquals("Ad wasn't loaded.", ShadowToast.getTextOfLatestToast())
        assertSame(next, top(activity))
        // A new DrawFragment proves that Close removed the earlier one.
        assertFalse(draw === next)
    }

    @Test
    fun failingServiceEndsInAToastAndTheDrawingScreen() {
        // Bought up front, so each round reaches the service instead of the upgrade sheet.
        BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
        var draw: DrawFragment? = null
        for (mode in listOf(StubServer.Mode.ERROR_STATUS, StubServer.Mode.EMPTY_FILES, StubServer.Mode.NO_ANSWER)) {
            server.mode = mode
            // Clears the previous round's toast, so waitFor sees only this round's one.
            ShadowToast.reset()
            // The first round opens the drawing screen; later rounds resubmit from it, which works
            // only if a failure left it on top.
            if (draw == null) draw = drawAndSubmit("a red fox") else submit(draw, "a red fox")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Generate Error! Please Try Again!", ShadowToast.getTextOfLatestToast())
            TestSupport.idle()
            assertSame(draw, top(activity))
        }
        // None of the three failures leaves a picture in history.
        assertTrue(activity.getDir("history", Context.MODE_PRIVATE).listFiles()!!.isEmpty())
    }
}
