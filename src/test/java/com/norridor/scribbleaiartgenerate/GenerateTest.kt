package com.norridor.scribbleaiartgenerate

import android.content.Context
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
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Before
    fun setUp() {
        TestSupport.reset()
        server = TestSupport.startServer()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
    }

    @After
    fun tearDown() = server.stop()

    private fun home() = activity.supportFragmentManager.fragments.first().childFragmentManager
        .fragments.first { it is HomeFragment } as HomeFragment

    /** From Home: opens the first trending style, draws a stroke and submits the prompt sheet. */
    private fun drawAndSubmit(prompt: String): DrawFragment {
        val trend: RecyclerView = home().binding.rycTrend
        tap(trend.findViewHolderForAdapterPosition(0)!!.itemView)
        val draw = top(activity) as DrawFragment
        TestSupport.stroke(draw.binding.drawView, 20f, 20f, 200f, 220f)
        tap(draw.binding.btnGenerate)
        val sheet = top(activity) as InputPromptDialog
        sheet.requireView().findViewById<EditText>(R.id.edt_prompt).setText(prompt)
        tap(sheet.requireView().findViewById(R.id.btn_generate))
        return draw
    }

    @Test
    fun purchasedUserGeneratesPictureThatIsSavedAndShown() {
        BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
        drawAndSubmit("a red fox")
        waitFor { (top(activity) as? ResultHostFragment)?.childFragmentManager?.fragments?.any { it is ResultFragment } == true }
        TestSupport.idle(1000)
        println("Screenshot: " + TestSupport.screenshot(activity, "result"))

        val history = activity.getDir("history", Context.MODE_PRIVATE).listFiles()!!
        val drawn = activity.getDir("draw", Context.MODE_PRIVATE).listFiles()!!
        assertEquals(1, history.size)
        assertEquals(history[0].name, drawn[0].name)
        val row = ScribbleDatabase.databaseProvider.getDatabase(activity).artDao().getAll().single()
        assertEquals(history[0].name, row.imagePath)
        assertTrue(row.prompt, row.prompt == "a red fox")
        assertTrue(server.lastDreamBody, server.lastDreamBody.contains("a red fox, "))
    }
}
