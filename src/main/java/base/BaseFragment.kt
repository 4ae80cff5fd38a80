package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity

/**
 * A screen whose view comes from inflateBinding and is set up in initView once it is created.
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    lateinit var binding: VB

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding

    abstract fun initView()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding(inflater, container) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    open fun refreshData() {}

    // The loading overlay is MainActivity's layout_loading, above every screen.
    fun showLoading() {
        (activity as? MainActivity)?.binding?.layoutLoading?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        (activity as? MainActivity)?.binding?.layoutLoading?.visibility = View.GONE
    }

    fun prepareAction() = showLoading()

    // Opens a screen over the current one; Back or popBackStack returns to it.
    fun addFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.root_layout, fragment)
            .addToBackStack(null)
            .commit()
    }
}
