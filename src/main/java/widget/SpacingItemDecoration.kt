/*
 * Puts the same left and right offset on each item, read once from the dimension resource and
 * truncated to whole pixels by toInt, so 12.75 px becomes 12. Top and bottom stay zero. Two
 * neighbours therefore sit twice the margin apart.
 */
package widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norridor.scribbleaiartgenerate.R

/** Gives every page the horizontal margin from viewpager_current_item_horizontal_margin. */
class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val margin = context.resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = margin
        outRect.right = margin
    }
}
