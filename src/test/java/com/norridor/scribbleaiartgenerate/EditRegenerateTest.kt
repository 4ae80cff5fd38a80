/*
 * Robolectric tests of editing a saved result and generating it again, driven by taps on the real
 * screens against a stub server. setUp writes a drawing and a picture into the app's draw and
 * history directories and inserts their row with id 1000. The tests reach the edit screen through
 * the Gallery tab. They check that a paid regeneration rewrites that same row and keeps its
 * creation time, that an unpaid user goes on only after watching an ad, and that a server error
 * leaves the row untouched.
 */
package com.norridor.scribbleaiartgenerate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.result.ResultHostFragment
import com.android.billingclient.api.BillingClient
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.TestSupport.tap
import com.norridor.scribbleaiartgenerate.TestSupport.top
import com.norridor.scribbleaiartgenerate.TestSupport.waitFor
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.ui.dialog.upgrade.UpgradeDialog
import com.norridor.scribbleaiartgenerate.ui.draw.DrawFragment
import com.norridor.scribbleaiartgenerate.ui.edit.EditDrawFragment
import com.norridor.scribbleaiartgenerate.ui.gallery.GalleryFragment
import com.norridor.scribbleaiartgenerate.ui.gallery.GalleryViewModel
import com.norridor.scribbleaiartgenerate.ui.loading.LoadingFragment
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import com.norridor.scribbleaiartgenerate.ui.result.ResultFragment
import entity.ArtEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class EditRegenerateTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val dao get() = ScribbleDatabase.databaseProvider.getDatabase(app).artDao()

    @Before
    fun setUp() {
        TestSupport.reset()
        server = TestSupport.startServer()
        // A saved result, as an earlier generation leaves it: the drawing, the picture and the row.
        png(File(app.getDir("draw", Context.MODE_PRIVATE), "1000.png"), Color.WHITE, Color.BLACK)
        // Both files are named 1000.png in separate directories, which is why the row names
        // 1000.png for both inputImage and imagePath.
        png(File(app.getDir("history", Context.MODE_PRIVATE), "1000.png"), Color.rgb(40, 90, 40), Color.YELLOW)
        // Fields follow ArtEntity order: id, prompt, styleId 1, inputImage, model, negative
        // prompt, createAt 1000 and imagePath.
        dao.insert(ArtEntity("1000", "a red fox", "1", "1000.png", "sd-1.5", "blurry", 1000L, "1000.png"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Fills a 600 by 600 bitmap with back, draws one 30 px line from (60,60) to (540,540), and
     * writes it as PNG.
     */
    private fun png(file: File, back: Int, line: Int) {
        val bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(back)
            drawLine(60f, 60f, 540f, 540f, Paint().apply { color = line; strokeWidth = 30f })
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun host() = top(activity) as ResultHostFragment
    /**
     * The last entry in the result host's child list counts as the current screen in the checks
     * below.
     */
    private fun inHost(): Fragment = host().childFragmentManager.fragments.last()

    /** Opens the saved result from the Gallery tab and taps Edit. */
    private fun openEdit(): EditDrawFragment {
        tap(activity.findViewById(R.id.tab_gallery))
        val gallery = activity.findViewById<RecyclerView>(R.id.ryc_gallery)
        // The first holder may not exist right after the tab tap, so the test waits for it before
        // tapping.
        waitFor { gallery.findViewHolderForAdapterPosition(0) != null }
        tap(gallery.findViewHolderForAdapterPosition(0)!!.itemView)
        waitFor { inHost() is ResultFragment }
        tap((inHost() as ResultFragment).binding.btnEdit)
        return inHost() as EditDrawFragment
    }

    /** Picks the third style of the popup, Anime, and checks the screen shows it. */
    private fun pickAnime(edit: EditDrawFragment) {
        tap(edit.binding.btnStyle)
        // The style list lives in a PopupWindow, outside the activity's views, so it is reached
        // through the latest popup Robolectric recorded.
        val styles = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view)
        TestSupport.idle()
        tap(styles.findViewHolderForAdapterPosition(2)!!.itemView)
        assertEquals("Anime", edit.binding.tvNameStyle.text.toString())
    }

    private fun waitForResult() =
        waitFor { inHost() is ResultFragment && host().childFragmentManager.fragments.none { it is LoadingFragment } }

    @Test
    fun editedResultIsRegeneratedIntoSameRow() {
        // With the pay-once purchase recorded, Generate goes ahead without the upgrade sheet.
        BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
        val edit = openEdit()
        TestSupport.idle(1000)
        TestSupport.screenshot(activity, "edit")
        edit.binding.apply {
            assertEquals("a red fox", edtPrompt.text.toString())
            assertEquals("blurry", edtNegativePrompt.text.toString())
            assertEquals("Watercolor", tvNameStyle.text.toString())
            assertNotNull(imgDraw.drawable)
        }
        pickAnime(edit)
        edit.binding.edtPrompt.setText("a blue owl")
        tap(edit.binding.btnGenerate)
        waitForResult()
        TestSupport.idle(1000)
        println("Screenshot: " + TestSupport.screenshot(activity, "regenerated"))

        // single() fails if the regeneration inserted a second row instead of updating row 1000.
        val row = dao.getAll().single()
        assertEquals("1000", row.id)
        // The new picture is stored under a new file name, so the row's path must change.
        assertNotEquals("1000.png", row.imagePath)
        assertEquals("a blue owl", row.prompt)
        // Anime, position 2 in the popup, is stored as style id 3.
        assertEquals("3", row.styleId)
        assertEquals(1000L, row.createAt)
        val saved = File(app.getDir("history", Context.MODE_PRIVATE), row.imagePath).inputStream().use { BitmapFactory.decodeStream(it) }
        val shown = ((inHost() as ResultFragment).binding.drawView.drawable as BitmapDrawable).bitmap
        // One pixel, at half the width and a sixth of the height, must match between the file on
        // disk and the bitmap on screen.
        assertEquals(saved.getPixel(saved.width / 2, saved.height / 6), shown.getPixel(shown.width / 2, shown.height / 6))
        // The request must carry the new prompt followed by the text Anime adds; the body itself
        // is the failure message.
        assertTrue(server.lastDreamBody, server.lastDreamBody.contains("a blue owl, anime style, clean line art"))
        // The gallery was told: opened again, it leads to the new picture.
        tap((inHost() as ResultFragment).binding.btnClose)
        val gallery = activity.supportFragmentManager.fragments.first().childFragmentManager
            .fragments.first { it is GalleryFragment } as GalleryFragment
        // ViewModelProvider returns the gallery's existing view model, and the wait ends once its
        // first entry names the new file.
        waitFor { ViewModelProvider(gallery)[GalleryViewModel::class.java].result.value?.first()?.imagePath == row.imagePath }
        tap(gallery.binding.rycGallery.findViewHolderForAdapterPosition(0)!!.itemView)
        // The tapped entry must pass the new imagePath to the result host in its RESULT_DATA
        // argument.
        assertEquals(row.imagePath, (host().arguments!!.getSerializable("RESULT_DATA") as ResultData).imagePath)
    }

    @Test
    fun styleCanBeChosenWhenTheSavedOneIsUnknown() {
        // This row has style id 99, which the test treats as unknown, and a new activity is built
        // before the edit screen is opened.
        dao.insert(ArtEntity("1000", "a red fox", "99", "1000.png", "sd-1.5", "blurry", 1000L, "1000.png"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pickAnime(openEdit())
    }

    @Test
    fun unpaidUserStaysAfterPayOnceAndGoesOnAfterWatchingAd() {
        val edit = openEdit()
        edit.binding.edtPrompt.setText("a green cat")
        // Looked up by tag on each call, because the sheet is gone after a button and the next
        // Generate tap can show it again.
        fun sheet() = host().childFragmentManager.findFragmentByTag("UpgradeDialog") as UpgradeDialog?
        tap(edit.binding.btnGenerate)
        tap(sheet()!!.requireView().findViewById(R.id.btn_upgrade))
        // Upgrade closes the sheet, but with no purchase the edit screen stays and no dream
        // request reaches the server.
        assertNull(sheet())
        assertTrue(inHost() is EditDrawFragment)
        assertNull(server.lastDreamBody)

        tap(edit.binding.btnGenerate)
        // Watching the ad instead lets the generation reach a result.
        tap(sheet()!!.requireView().findViewById(R.id.btn_watch_ad))
        waitForResult()
        assertEquals("a green cat", dao.getAll().single().prompt)
        // The style is still Watercolor, so its own text follows the prompt.
        assertTrue(server.lastDreamBody, server.lastDreamBody.contains("a green cat, soft watercolor painting"))
    }

    @Test
    fun failedRegenerationShowsToastAndReturnsToUnchangedResult() {
        BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
        // From here on the stub server answers with an error status.
        server.mode = StubServer.Mode.ERROR_STATUS
        val edit = openEdit()
        edit.binding.edtPrompt.setText("a blue owl")
        tap(edit.binding.btnGenerate)
        waitFor { ShadowToast.getTextOfLatestToast() == "Generate Error! Please Try Again!" }
        waitForResult()
        TestSupport.idle(1000)
        TestSupport.screenshot(activity, "regenerate-error")
        val row = dao.getAll().single()
        // Path and prompt must still be the ones from setUp, so nothing from the failed attempt
        // was saved.
        assertEquals("1000.png", row.imagePath)
        assertEquals("a red fox", row.prompt)
    }

    @Test
    fun freshResultKeepsItsCreationTimeWhenRegenerated() {
        BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
        val home = activity.findViewById<RecyclerView>(R.id.ryc_trend)
        // The first trending entry opens a drawing screen, from which a fresh result is generated.
        tap(home.findViewHolderForAdapterPosition(0)!!.itemView)
        val draw = top(activity) as DrawFragment
        // One drag from (20,20) to (200,220) gives the drawing a stroke.
        TestSupport.stroke(draw.binding.drawView, 20f, 20f, 200f, 220f)
        tap(draw.binding.btnGenerate)
        val prompt = top(activity).requireView()
        prompt.findViewById<EditText>(R.id.edt_prompt).setText("a red fox")
        tap(prompt.findViewById(R.id.btn_generate))
        waitFor { (top(activity) as? ResultHostFragment)?.let { inHost() is ResultFragment } == true }
        waitFor { dao.getAll().size == 2 }
        val created = dao.getAll().first { it.id != "1000" }
        tap((inHost() as ResultFragment).binding.btnEdit)
        tap((inHost() as EditDrawFragment).binding.btnGenerate)
        // Regenerating with nothing changed still writes a new imagePath, which marks the end of
        // the run.
        waitFor { dao.getAll().first { it.id == created.id }.imagePath != created.imagePath }
        // The fresh row must keep its own createAt, not take a new time on regeneration.
        assertEquals(created.createAt, dao.getAll().first { it.id == created.id }.createAt)
    }
}
