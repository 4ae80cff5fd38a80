/*
 * Checks three helpers directly: DebouncedClickListener's shared click window, zip over two
 * LiveData sources, and CenterScrollListener's jump from the pager's padding pages. Each test
 * starts from reset(), which zeroes the shared last-click time.
 */
package com.norridor.scribbleaiartgenerate

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.norridor.scribbleaiartgenerate.TestSupport.idle
import com.norridor.scribbleaiartgenerate.utils.zip
import listener.DebouncedClickListener
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import widget.CenterScrollListener

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun clicksWithin400MsOfTheLastOneAreIgnoredAcrossViews() {
        var clicks = 0
        val first = DebouncedClickListener(400) { clicks++ }
        val second = DebouncedClickListener(400) { clicks++ }
        // Time starts near 0 and lastClickTime was reset to 0, so 500 ms must pass before the
        // first click counts.
        idle(500)
        first.onClick(null)
        idle(399)
        // A different listener is still blocked at 399 ms, so the window is shared, and at exactly
        // 400 ms a click passes.
        second.onClick(null)
        assertEquals(1, clicks)
        idle(1)
        second.onClick(null)
        assertEquals(2, clicks)
    }

    @Test
    fun zipEmitsOnceBothSourcesHaveEmittedKeepingTheLatest() {
        val first = MutableLiveData<Int?>()
        val second = MutableLiveData<String>()
        val pairs = ArrayList<Pair<Int?, String>>()
        zip(first, second).observeForever { pairs += it }
        // Nothing is emitted until second has a value; then 2 pairs with "a", 3 with "b", and null
        // passes through to pair with "c".
        first.value = 1
        first.value = 2
        assertEquals(emptyList<Pair<Int?, String>>(), pairs)
        second.value = "a"
        second.value = "b"
        first.value = 3
        first.value = null
        second.value = "c"
        // "b" emits nothing on its own here because it directly follows "a", whose pair was
        // already sent, and 3 then pairs with "b".
        assertEquals(listOf(2 to "a", 3 to "b", null to "c"), pairs)
    }

    @Test
    fun pagerPaddingPagesJumpToTheRealPagesTheyCopy() {
        val list = RecyclerView(ApplicationProvider.getApplicationContext())
        val jumps = ArrayList<Int>()
        // scrollToPosition only records the target and never scrolls, and the first visible
        // position is set by hand.
        val manager = object : LinearLayoutManager(list.context) {
            var first = 0
            override fun findFirstCompletelyVisibleItemPosition() = first
            override fun scrollToPosition(position: Int) {
                jumps += position
            }
        }
        list.layoutManager = manager
        val listener = CenterScrollListener(manager, 5)
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        manager.first = 4
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        manager.first = 2
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        // The padding positions 0 and 4 give jumps to 1 and 3 in that order; the real page 2 and a
        // drag give none.
        assertEquals(listOf(1, 3), jumps)
    }
}
