/*
 * Checks Home and the drawing screen of MainActivity under Robolectric, with no server started. It
 * covers the style lists and onboarding pager, switching to a gallery that reloads from the
 * database, the settings sheet, and the drawing tools: undo, redo, clear and the style popup. Each
 * test gets freshly reset shared state and a new activity. Fragments are reached through
 * MainFragment's child manager, or through TestSupport.top for whatever screen is on top.
 */
package com.norridor.scribbleaiartgenerate

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norridor.scribbleaiartgenerate.TestSupport.idle
import com.norridor.scribbleaiartgenerate.TestSupport.tap
import com.norridor.scribbleaiartgenerate.TestSupport.top
import com.norridor.scribbleaiartgenerate.ui.draw.DrawFragment
import com.norridor.scribbleaiartgenerate.ui.gallery.GalleryFragment
import com.norridor.scribbleaiartgenerate.ui.home.HomeFragment
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import com.norridor.scribbleaiartgenerate.ui.settings.SettingsBottomSheetFragment
import fragments.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class HomeDrawTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.reset()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    /**
     * The activity's first fragment must be MainFragment; the cast fails the test otherwise.
     */
    private fun main() = activity.supportFragmentManager.fragments.first() as MainFragment
    private fun home() = main().childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /**
     * Holders exist only for laid-out positions, so each position is scrolled to and laid out in a
     * wide 4000x400 box before its holder is read. measure(0, 0) passes unspecified specs.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.scrollToPosition(it)
        list.measure(0, 0)
        list.layout(0, 0, 4000, 400)
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name_style).text.toString()
    }

    @Test
    fun homeShowsStyleListsAndPagesOpenTheDrawingScreen() {
        val binding = home().binding
        // Three onboarding styles padded at both ends, opened on the second real one.
        assertEquals(5, binding.viewPager.adapter!!.itemCount)
        assertEquals(2, binding.viewPager.currentItem)
        assertEquals(listOf("Watercolor", "Oil Painting", "Anime"), names(binding.rycTrend))
        assertEquals(listOf("Pencil Sketch", "Pixel Art", "Cyberpunk"), names(binding.rycLandscape))
        assertEquals(6, binding.rycAllStyle.adapter!!.itemCount)
        // Start-up stores the pay-once product id in the activity's preferences.
        assertEquals("com.norridor.scribble.payonce",
            activity.getPreferences(Context.MODE_PRIVATE).getString("PRODUCT_ID", null))

        // ViewPager2 keeps its pages in an internal RecyclerView as its first child, which is
        // where the page holders are found.
        val pages = binding.viewPager.getChildAt(0) as RecyclerView
        tap(pages.findViewHolderForAdapterPosition(2)!!.itemView)
        val draw = top(activity) as DrawFragment
        assertEquals("Anime", draw.binding.tvNameStyle.text.toString())
    }

    @Test
    fun tabsSwitchBetweenHomeAndARefreshedGallery() {
        val tabs = main().requireView()
        // Both tab fragments stay added, and switching only hides or shows them, so the same
        // gallery instance is checked throughout.
        val gallery = main().childFragmentManager.fragments.first { it is GalleryFragment } as GalleryFragment
        assertTrue(gallery.isHidden)
        // The row goes in after start-up, so reaching a count of 1 proves the gallery reloads when
        // its tab is chosen.
        TestSupport.insertCreation(activity, "1")
        tap(tabs.findViewById(R.id.tab_gallery))
        // Loading runs off the main thread, so this polls while the looper runs instead of
        // asserting at once.
        TestSupport.waitFor { gallery.binding.rycGallery.adapter!!.itemCount == 1 }
        assertTrue(home().isHidden)
        assertFalse(gallery.isHidden)
        tap(tabs.findViewById(R.id.tab_home))
        assertFalse(home().isHidden)
        assertTrue(gallery.isHidden)
    }

    @Test
    fun settingsButtonOpensTheSettingsSheet() {
        tap(home().binding.btnSettings)
        // The sheet is added to Home's parent manager, so it is the last fragment there.
        val sheet = home().parentFragmentManager.fragments.last() as SettingsBottomSheetFragment
        TestSupport.screenshot(activity, "settings", sheet.dialog!!.window!!.decorView)
        assertEquals("Version 1.0", sheet.requireView().findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun drawingScreenDrawsUndoesRedoesClearsAndChangesStyle() {
        tap(home().binding.rycTrend.findViewHolderForAdapterPosition(0)!!.itemView)
        val draw = top(activity) as DrawFragment
        val canvas = draw.binding.drawView
        TestSupport.stroke(canvas, 10f, 10f, 300f, 300f)
        TestSupport.stroke(canvas, 300f, 10f, 10f, 300f)
        // Each finished stroke becomes one entry in mPaths.
        assertEquals(2, canvas.mPaths.size)
        val second = canvas.mPaths.keys.last()

        // Undo moves the newest path, by its key, into mUndonePaths.
        tap(draw.binding.btnUndo)
        assertEquals(1, canvas.mPaths.size)
        assertEquals(listOf(second), canvas.mUndonePaths.keys.toList())
        tap(draw.binding.btnRedo)
        assertEquals(second, canvas.mPaths.keys.last())
        assertTrue(canvas.mUndonePaths.isEmpty())
        // A second Redo with nothing undone leaves both paths as they are.
        tap(draw.binding.btnRedo)
        assertEquals(2, canvas.mPaths.size)
        TestSupport.screenshot(activity, "drawing")
        tap(draw.binding.btnClear)
        assertTrue(canvas.mPaths.isEmpty())

        tap(draw.binding.btnStyle)
        val popup = shadowOf(activity.application).latestPopupWindow!!
        assertTrue(popup.isShowing)
        val styles = popup.contentView.findViewById<RecyclerView>(R.id.recycler_view)
        // The popup's list isn't laid out on its own; this binds its holders so positions 0 and 3
        // can be read and tapped.
        styles.measure(0, 0)
        styles.layout(0, 0, 2000, 800)
        // The drawing screen's style is marked: its name is hidden.
        assertFalse(styles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name_style).isShown)
        // Position 3 in the popup is Pencil Sketch; choosing it renames the screen and dismisses
        // the popup.
        tap(styles.findViewHolderForAdapterPosition(3)!!.itemView)
        assertEquals("Pencil Sketch", draw.binding.tvNameStyle.text.toString())
        assertFalse(popup.isShowing)

        // Back alone doesn't leave the drawing screen; Close does, returning to MainFragment.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertSame(draw, top(activity))
        tap(draw.binding.btnClose)
        assertTrue(top(activity) is MainFragment)
    }
}
