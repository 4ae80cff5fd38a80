/*
 * Exercises the actions on a saved picture's result screen under Robolectric: share, saving to
 * shared storage, close, and upscale with its pay-once gate, plus TorchUtil's pixel layout.
 * openSaved writes a 512x512 red PNG and its row before the activity exists, builds the activity,
 * and opens the picture from the gallery. So activity-dependent helpers such as buy() work only
 * after it. loading() reads the activity's loading overlay, and tests wait on it to know
 * background work has ended.
 */
package com.norridor.scribbleaiartgenerate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.TestSupport.tap
import com.norridor.scribbleaiartgenerate.TestSupport.top
import com.norridor.scribbleaiartgenerate.TestSupport.waitFor
import com.norridor.scribbleaiartgenerate.esrgan.TorchUtil
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import com.norridor.scribbleaiartgenerate.ui.result.ResultFragment
import editing.ReviewCompleteListener
import entity.ArtEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class ResultActionsTest {
    private lateinit var server: stubserver.StubServer
    private lateinit var activity: MainActivity

    /**
     * The activity is not built here, so openSaved can put the file and row in place before the
     * gallery's first load.
     */
    @Before
    fun setUp() { TestSupport.reset(); server = TestSupport.startServer() }

    @After
    fun tearDown() = server.stop()

    private fun loading() = activity.binding.layoutLoading.isShown
    /**
     * Uses the application rather than the activity, so rows can be inserted before any activity
     * exists.
     */
    private fun dao() = ScribbleDatabase.databaseProvider.getDatabase(RuntimeEnvironment.getApplication()).artDao()
    private fun path() = dao().getAll().single().imagePath
    private fun buy() = BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
    /**
     * The save test registers output streams under these uris, with id 1 for the first save and 2
     * for the second.
     */
    private fun media(id: Int) = Uri.parse("content://media/external/images/media/$id")
    /**
     * Null while the result isn't the top screen's last child, which lets waitFor poll it.
     */
    private fun result() = top(activity).childFragmentManager.fragments.lastOrNull() as? ResultFragment

    private fun openSaved(): ResultFragment {
        File(RuntimeEnvironment.getApplication().getDir("history", 0), "fox.png").outputStream().use {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Names the file fox.png, so the row points at the picture just written.
        dao().insert(ArtEntity("fox", "a red fox", "1", "", "m", "", 1, "fox.png"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(activity.findViewById(R.id.tab_gallery))
        val list = activity.findViewById<ViewGroup>(R.id.ryc_gallery)
        waitFor { list.childCount > 0 }
        tap(list.getChildAt(0))
        // Returns only once the picture has reached drawView, so actions work on a loaded image.
        waitFor { result()?.binding?.drawView?.drawable != null }
        TestSupport.idle(1000)
        return result()!!
    }

    @Test
    fun shareSendsPictureAndPromptThroughFileProvider() {
        tap(openSaved().binding.btnShare)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "image/*"), listOf(chooser.action, send.action, send.type))
        // The prompt is sent in double quotes in the share text.
        assertTrue("\"a red fox\"" in send.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals("content://com.norridor.scribbleaiartgenerate.provider/images/image_share.png",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // Pixel (9,9) being red shows the shared file is a copy of the saved picture.
        assertEquals(Color.RED, File(activity.cacheDir, "images/image_share.png").inputStream().use { BitmapFactory.decodeStream(it) }.getPixel(9, 9))
    }

    @Test
    fun saveWritesJpegToDcimThenRequestsReviewOrFails() {
        val result = openSaved()
        val resolver = shadowOf(activity.contentResolver)
        // Together with the streams registered at media(1) and media(2), this gives each save's
        // JPEG a place the test can read.
        resolver.setNextDatabaseIdForInserts(0)
        val jpeg = ByteArrayOutputStream()
        resolver.registerOutputStream(media(1), jpeg)
        tap(result.binding.btnSave)
        waitFor { getTextOfLatestToast() == "Image saved" }
        val values = resolver.insertStatements.single().contentValues
        // relative_path ends in a slash, hence the space after it in the joined string.
        assertEquals("DCIM/Scribble AI/ image/jpeg", values.getAsString("relative_path") + " " + values.getAsString("mime_type"))
        // Width 512 means the full-size picture is saved, not a scaled copy.
        assertEquals(512, BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).width)
        // Only a request that succeeded launches the flow (the real one fails here: no Play Store).
        var launched = 0
        // Counts launches while keeping FakeReviewManager's behaviour.
        val fake = object : FakeReviewManager(activity) {
            override fun launchReviewFlow(a: android.app.Activity, i: ReviewInfo) = super.launchReviewFlow(a, i).also { launched++ }
        }
        ReviewCompleteListener(result, fake).onComplete(ReviewManagerFactory.create(activity).requestReviewFlow())
        ReviewCompleteListener(result, fake).onComplete(fake.requestReviewFlow())
        assertEquals(1, launched)

        // The second save's stream fails to open; the app must report this and hide its loading
        // overlay.
        resolver.registerOutputStreamSupplier(media(2)) { throw FileNotFoundException("disk full") }
        tap(result.binding.btnSave)
        waitFor { getTextOfLatestToast() == "Could not save the image" && !loading() }
    }

    @Test
    fun closeReturnsToTheGallery() {
        tap(openSaved().binding.btnClose)
        assertTrue(top(activity) is fragments.MainFragment)
        // Close lands on the gallery tab the picture was opened from, not on Home.
        assertTrue(activity.findViewById<View>(R.id.ryc_gallery).isShown)
    }

    @Test
    fun upscaleReplacesPictureFileAndRow() {
        val result = openSaved()
        buy()
        tap(result.binding.btnUpscale)
        waitFor { !loading() }
        // The picture doubles from 512 to 1024 wide, and the button hides so it can't run twice.
        assertEquals(1024, result.binding.drawView.drawable.intrinsicWidth)
        assertFalse(result.binding.btnUpscale.isShown)
        // A single history file that matches the row means the old file was replaced, not kept
        // beside the new one.
        val stored = activity.getDir("history", 0).listFiles()!!.single()
        assertEquals(stored.name, path())
    }

    @Test
    fun upscaleGateOffersPayOnceUnpaidAndRunsPurchased() {
        val result = openSaved()
        tap(result.binding.btnUpscale)
        val sheet = result.parentFragmentManager.fragments.last().requireView()
        // Unlike the generate gate, this sheet shows no ad option.
        assertFalse(sheet.findViewById<View>(R.id.layout_watch_ad).isShown)
        assertEquals("Pay Once - $4.99", sheet.findViewById<TextView>(R.id.tv_upgrade).text.toString())
        tap(sheet.findViewById(R.id.btn_upgrade))
        // With no purchase completed, the sheet closes, no upscale starts and the picture stays
        // 512 wide.
        assertFalse(sheet.isAttachedToWindow || loading())
        assertEquals(512, result.binding.drawView.drawable.intrinsicWidth)

        // Purchased, but the history folder cannot take the new file.
        buy()
        // A plain file in place of the folder makes writing the upscaled picture fail.
        activity.getDir("history", 0).apply { deleteRecursively(); writeText("not a folder") }
        tap(result.binding.btnUpscale)
        waitFor { !loading() }
        assertEquals("Upscale Error! Please Try Again!", getTextOfLatestToast())
        // The row still names the old file after the failure.
        assertEquals("fox.png", path())
    }

    @Test
    fun torchUtilPacksEveryChannelValueIntoOpaquePixels() {
        val input = Bitmap.createBitmap(256, 3, Bitmap.Config.ARGB_8888)
        // Red and green cover every value 0 to 255. For example, x=10, y=1 gives rgb(10, 245, 95).
        for (x in 0..255) for (y in 0..2) input.setPixel(x, y, Color.rgb(x, 255 - x, (x + 85 * y) % 256))
        val output = TorchUtil.upscaleBitmap(input)
        // The pixel at (x, y) must reappear at (2x+1, 2y+1), with x=10, y=1 read at (21,3).
        // Comparing full ARGB also checks that alpha stays 255.
        for (x in 0..255) for (y in 0..2) assertEquals(input.getPixel(x, y), output.getPixel(2 * x + 1, 2 * y + 1))
    }
}
