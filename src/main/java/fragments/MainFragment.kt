/*
 * Hosts both tab screens as child fragments in layout_content and switches them by showing one and
 * hiding the other, so neither is rebuilt on a tab change. The selected flag on the two tab labels
 * follows whichever screen is visible. The tab taps go through the debounced listener, so a second
 * tap inside the shared interval is ignored.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.ui.gallery.GalleryFragment
import com.norridor.scribbleaiartgenerate.ui.home.HomeFragment
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener

/** The Home and Gallery screens, switched by the two tabs at the bottom. */
class MainFragment : Fragment(R.layout.fragment_main) {
    private val homeFragment = HomeFragment()
    private val galleryFragment = GalleryFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabHome = view.findViewById<TextView>(R.id.tab_home)
        val tabGallery = view.findViewById<TextView>(R.id.tab_gallery)
        // Both children are added in one transaction with Gallery hidden, so Home is the first
        // screen shown.
        childFragmentManager.beginTransaction()
            .add(R.id.layout_content, homeFragment)
            .add(R.id.layout_content, galleryFragment)
            .hide(galleryFragment)
            .commit()
        tabHome.isSelected = true

        tabHome.setOnDebouncedClickListener {
            tabHome.isSelected = true
            tabGallery.isSelected = false
            childFragmentManager.beginTransaction().show(homeFragment).hide(galleryFragment).commit()
        }
        tabGallery.setOnDebouncedClickListener {
            tabHome.isSelected = false
            tabGallery.isSelected = true
            childFragmentManager.beginTransaction().show(galleryFragment).hide(homeFragment).commit()
            // Only the Gallery tab triggers a refresh, each time it is tapped.
            galleryFragment.refreshData()
        }
    }
}
