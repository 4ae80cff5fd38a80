/*
 * Robolectric tests of the gallery tab. Each saved picture is a solid-colour 256 px PNG in the
 * history directory plus its row. The tests check listing, refresh, opening by tap or through the
 * long-press sheet, upscaling and deleting. A second test checks an empty list on a tablet-sized
 * screen.
 */
package com.norridor.scribbleaiartgenerate

import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.drawable.toBitmap
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.TestSupport.tap
import com.norridor.scribbleaiartgenerate.TestSupport.top
import com.norridor.scribbleaiartgenerate.TestSupport.waitFor
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import com.norridor.scribbleaiartgenerate.ui.result.ResultFragment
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class GalleryTest {
    private lateinit var server: stubserver.StubServer
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val dao get() = ScribbleDatabase.databaseProvider.getDatabase(ctx).artDao()

    @Before
    fun setUp() { TestSupport.reset(); server = TestSupport.startServer() }

    @After
    fun tearDown() = server.stop()

    private fun save(id: String, color: Int) {
        File(ctx.getDir("history", 0), "$id.png").outputStream().use {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // createAt is the row count before the insert, so red gets 0, green 1 and blue 2; the id
        // also serves as prompt and file name.
        dao.insert(ArtEntity(id, id, "1", "", "m", "", dao.getAll().size.toLong(), "$id.png"))
    }

    private fun openGallery() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(activity.findViewById(R.id.tab_gallery))
        list = activity.findViewById(R.id.ryc_gallery)
    }

    private fun loading() = activity.binding.layoutLoading.isShown
    /**
     * Listed means one child view per row and a drawable on every thumbnail, so image loading has
     * finished.
     */
    private fun listed() = list.childCount == dao.getAll().size && list.children.all { it.findViewById<ImageView>(R.id.img_gallery).drawable != null }

    private fun shown(): Bitmap {
        val view = { (top(activity).childFragmentManager.fragments.singleOrNull() as? ResultFragment)?.binding?.drawView }
        waitFor { view()?.drawable != null }
        return view()!!.drawable.toBitmap()
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        TestSupport.idle(1000)
        assertTrue(top(activity) is fragments.MainFragment && list.isShown)
    }

    private fun sheet(i: Int, button: Int) {
        // A long press on item i opens an options sheet as the top screen's last child; the tapped
        // button must dismiss it.
        list.getChildAt(i).performLongClick()
        TestSupport.idle()
        val sheet = top(activity).childFragmentManager.fragments.last()
        tap(sheet.requireView().findViewById(button))
        assertFalse(sheet.isAdded)
    }

    @Test
    fun galleryListsOpensAndDeletesSavedPictures() {
        save("red", Color.RED)
        save("green", Color.GREEN)
        openGallery()
        waitFor { listed() }
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        TestSupport.screenshot(activity, "gallery")

        save("blue", Color.BLUE)
        TestSupport.idle()
        activity.findViewById<View>(R.id.btn_refresh).performClick()
        // The loading overlay must be up right after the refresh click, before the list reloads.
        assertTrue(loading())
        waitFor { !loading() && listed() }

        tap(list.getChildAt(0))
        // Blue, saved last, is now item 0, so the newest picture is listed first.
        assertEquals(Color.BLUE, shown().getPixel(5, 5))
        back()
        // Cancel closes the sheet without opening anything; Open then shows item 1, green.
        sheet(1, R.id.btn_cancel)
        sheet(1, R.id.btn_open)
        assertEquals(Color.GREEN, shown().getPixel(5, 5))

        // Upscaled from there, the entry opens the bigger picture.
        BillingClient.recordPurchaseForTest(activity, "com.norridor.scribble.payonce")
        // With the purchase recorded, upscale runs from the open result, and the wait ends when
        // the overlay hides.
        tap(activity.findViewById(R.id.btn_upscale))
        waitFor { !loading() }
        back()
        waitFor { listed() }
        tap(list.getChildAt(1))
        // Item 1 now opens a 512 px wide picture, twice the 256 px one saved.
        assertEquals(512, shown().width)
        back()

        val upscaled = File(ctx.getDir("history", 0), dao.getAll()[1].imagePath)
        sheet(1, R.id.btn_delete)
        waitFor { dao.getAll().size == 2 && listed() }
        // Deleting through the sheet also removes the upscaled file from disk.
        assertFalse(upscaled.exists())
        assertEquals(listOf("blue", "red"), dao.getAll().map { it.id })
        // The row that moved up opens under its new position.
        tap(list.getChildAt(1))
        // SHARE_NAME holds the position as text, so red must now give 1.
        assertEquals("1", top(activity).requireArguments().getString("SHARE_NAME"))
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-xhdpi")
    fun emptyGalleryOnTabletListsNothingInThreeColumns() {
        openGallery()
        // The sw600dp configuration gives three columns instead of two.
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        tap(activity.findViewById(R.id.btn_refresh))
        waitFor { !loading() }
        // A refresh with no rows must end with zero items in the adapter.
        assertEquals(0, list.adapter!!.itemCount)
    }
}
