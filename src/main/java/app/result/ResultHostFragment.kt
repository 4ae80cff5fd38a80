/*
 * Hosts a single child screen in root_layout_sub for showing a result. onCreate copies the result
 * data, a loading flag and a shared element name out of the arguments, and initView then reads
 * those fields. Depending on the flag, initView shows either a loading screen or the result
 * screen, forwarding the same data and name. Only the result screen also receives transitionState.
 * animateToFragment shows a second screen on top of the first, with a shared image transition, and
 * puts it on the back stack so that back returns to the first.
 */
package app.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionInflater
import androidx.viewbinding.ViewBinding
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.ui.loading.LoadingFragment
import com.norridor.scribbleaiartgenerate.ui.result.ResultFragment
import base.BaseFragment
import databinding.FragmentResultMainBinding
import transition.ShareTransitionState

class ResultHostFragment : BaseFragment<FragmentResultMainBinding>() {

    /**
     * Must be set before initView runs to reach the result screen; the loading path never passes
     * it on.
     */
    var transitionState: ShareTransitionState? = null
    private var resultData: ResultData? = null
    private var showLoading: Boolean = false
    private var sharedElementName = ""

    override fun inflateBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        val rootView = layoutInflater.inflate(R.layout.fragment_result_main, container, false)
        // Fails at once here rather than later inside the binding.
        if (rootView == null) throw NullPointerException("rootView")

        // The root must be a FrameLayout, or the cast throws ClassCastException; the same view
        // fills both constructor arguments.
        return FragmentResultMainBinding(rootView as FrameLayout, rootView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing key or a value of another type leaves resultData null, and that null is
            // forwarded to the child.
            resultData = it.getSerializable("RESULT_DATA") as? ResultData
            // Defaults to false when the key is absent, which selects the result screen in
            // initView.
            showLoading = it.getBoolean("IS_SHOW_LOADING")
            sharedElementName = it.getString("SHARE_NAME") ?: ""
        }
    }

    override fun initView() {

        if (showLoading) {
            val transaction = childFragmentManager.beginTransaction()

            val childFragment = LoadingFragment()
            val viewDataBundle = Bundle().apply {
                putSerializable("RESULT_DATA", resultData)
                putString("SHARE_NAME", sharedElementName)
            }

            childFragment.arguments = viewDataBundle

            transaction.replace(R.id.root_layout_sub, childFragment)
            transaction.commit()
        } else {
            val resultFragment = ResultFragment()
            val viewDataBundle = Bundle().apply {
                putSerializable("RESULT_DATA", resultData)
                putString("SHARE_NAME", sharedElementName)
            }
            with(resultFragment) {
                arguments = viewDataBundle
                listener = transitionState
            }
            showChildFragment(resultFragment)
        }
    }

    /**
     * Replaces whatever child is in the container without a back-stack entry, so back does not
     * bring the old child back.
     */
    fun showChildFragment(fragment: BaseFragment<*>) {
        val transaction = childFragmentManager.beginTransaction()
        with(transaction) {
            replace(R.id.root_layout_sub, fragment)

            commit()
        }
    }

    fun animateToFragment(
        fragmentOne: Fragment,
        fragmentTwo: BaseFragment<*>,
        currentIv: ImageView,
        sharedElementName: String
    ) {
        // fragmentOne must be attached, because requireContext throws otherwise.
        fragmentOne.apply {
            sharedElementReturnTransition =
                TransitionInflater.from(requireContext())
                    .inflateTransition(R.transition.change_image_transform)
            exitTransition =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        }

        // fragmentTwo is not attached yet, so its transitions are inflated with this host's context.
        fragmentTwo.apply {
            sharedElementEnterTransition =
                TransitionInflater.from(this@ResultHostFragment.requireContext())
                    .inflateTransition(R.transition.change_image_transform)
            enterTransition =
                TransitionInflater.from(this@ResultHostFragment.requireContext()).inflateTransition(android.R.transition.fade)
        }

        // setReorderingAllowed lets the fragment manager run the shared element transition with
        // the entering fragment ready.
        childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // Adds rather than replaces, so fragmentOne stays underneath and reappears when the
            // back stack pops.
            add(R.id.root_layout_sub, fragmentTwo)
            // Maps currentIv's transition name to sharedElementName, which the matching view in
            // fragmentTwo must carry.
            addSharedElement(currentIv, sharedElementName)
            addToBackStack(null)
        }.commit()
    }
}
