package widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** Pulls each page towards the current one by offset px, so its neighbours peek in at the sides. */
class PagePeekTransformer(private val offset: Float) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -offset * position
    }
}
