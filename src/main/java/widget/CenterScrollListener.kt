package widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the padded pager list on its real pages: the first page is a copy of the first real one
 * and the last page a copy of the last, so settling on either jumps to the real page it copies.
 */
class CenterScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val itemCount: Int
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        when (layoutManager.findFirstCompletelyVisibleItemPosition()) {
            0 -> recyclerView.scrollToPosition(1)
            itemCount - 1 -> recyclerView.scrollToPosition(itemCount - 2)
        }
    }
}
