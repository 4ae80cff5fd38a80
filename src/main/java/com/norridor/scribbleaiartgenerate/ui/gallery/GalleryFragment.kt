/*
 * Shows results in a grid that the view model loads, and opens one in a result host on tap, or
 * through an open/delete dialog on long press. The binding is built by hand from the inflated
 * layout. The items list is shared by the adapter, the result observer and the delete callback.
 * Each load replaces the whole list. A delete removes one row locally, then asks the view model to
 * remove the file.
 */
package com.norridor.scribbleaiartgenerate.ui.gallery

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.viewbinding.ViewBindings
import app.result.ResultHostFragment
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.ui.dialog.confirm_history.ConfirmHistoryFragment
import com.norridor.scribbleaiartgenerate.ui.main.MainActivity
import com.norridor.scribbleaiartgenerate.utils.applyGradient
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import base.BaseFragment
import databinding.FragmentGalleryBinding
import transition.ShareTransitionState

class GalleryFragment : BaseFragment<FragmentGalleryBinding>(), ShareTransitionState {
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentGalleryBinding {
        // Inflated without attaching, so the fragment system adds the root to the container
        // itself.
        val view: View = inflater.inflate(R.layout.fragment_gallery, container, false)
        // Tracks the id of the view being looked up, for the error message
        var id = R.id.btn_refresh
        val btnRefresh = ViewBindings.findChildViewById<ImageView>(view, id)
        // Each nested check moves id forward only after the previous view is found. If ryc_gallery
        // is missing, id still holds ryc_gallery, and the exception names that view.
        if (btnRefresh != null) {
            id = R.id.layout_toolbar
            // The toolbar row is only checked for presence and is not kept in the binding.
            if (ViewBindings.findChildViewById<TableRow>(view, id) != null) {
                id = R.id.ryc_gallery
                val rycGallery = ViewBindings.findChildViewById<RecyclerView>(view, id)
                if (rycGallery != null) {
                    id = R.id.tv_gallery
                    val tvGallery = ViewBindings.findChildViewById<TextView>(view, id)
                    if (tvGallery != null) {
                        // The layout root must be a LinearLayout, or this cast throws.
                        return FragmentGalleryBinding(view as LinearLayout, btnRefresh, rycGallery, tvGallery)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    private val viewModel: GalleryViewModel by viewModels()
    /**
     * The adapter holds this same list, so every change here must be followed by an adapter
     * notification.
     */
    private val items = ArrayList<ResultData>()
    private var adapter: GalleryAdapter? = null
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun refreshData() {
        viewModel.loadGallery(requireContext())
    }

    /**
     * A changed result reloads the whole gallery rather than patching a single item.
     */
    override fun onResultUpdated() {
        refreshData()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        viewModel.loadGallery(requireContext())

        adapter = GalleryAdapter(items).apply {
            listener = { resultData, pos, isLongPress ->
                if (isLongPress) {
                    val dialog = ConfirmHistoryFragment()
                    dialog.onOpenCallback = {
                        openDetail(resultData, pos)
                    }
                    dialog.onDeleteCallback = {
                        val index = items.indexOfFirst { data -> data.id == resultData.id }
                        if (index >= 0) {
                            items.removeAt(index)
                            // Notifies a single removed row, so the grid animates it out instead
                            // of rebinding everything.
                            adapter?.notifyItemRangeRemoved(index, 1)
                            // The file is removed only when the item was still in the list, so a
                            // repeated delete does nothing.
                            viewModel.removeFile(requireContext(), resultData)
                        }
                    }
                    dialog.show(parentFragmentManager, ConfirmHistoryFragment::class.simpleName)
                } else {
                    openDetail(resultData, pos)
                }
            }
        }
        // Uses three columns on tablets and two otherwise.
        val count = if (resources.getBoolean(R.bool.isTablet)) 3 else 2
        binding.rycGallery.apply {
            this.adapter = this@GalleryFragment.adapter
            this.layoutManager = GridLayoutManager(requireContext(), count, RecyclerView.VERTICAL, false)
        }

        // Every emission clears the list and refills it, so it also ends the loading state started
        // by the refresh button.
        viewModel.result.observe(viewLifecycleOwner) {
            hideLoading()
            items.clear()
            items.addAll(it)
            adapter?.notifyDataSetChanged()
        }

        binding.tvGallery.applyGradient()
        binding.btnRefresh.setOnDebouncedClickListener {
            showLoading()
            viewModel.loadGallery(requireContext())
        }
    }

    private fun openDetail(data: ResultData, position: Int) {
        // The adapter position becomes the share name; for example, position 4 gives "4", which is
        // passed as SHARE_NAME.
        val shareName = position.toString()
        val hostFragment = ResultHostFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("RESULT_DATA", data)
            bundle.putBoolean("IS_SHOW_LOADING", false)
            bundle.putString("SHARE_NAME", shareName)
            arguments = bundle
            transitionState = this@GalleryFragment
        }
        // If the host is not a MainActivity, nothing is opened.
        val activity = (activity as? MainActivity)?: return
        activity.supportFragmentManager.beginTransaction().apply {
            // The four animations are, in order, enter, exit, pop enter and pop exit.
            setCustomAnimations(
                R.anim.slide_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out
            )
            hostFragment.enterTransition =
                TransitionInflater.from(activity).inflateTransition(R.transition.slide_right)
            // Uses add rather than replace, so the gallery stays underneath, and the back stack
            // entry lets Back remove the host.
            add(R.id.root_layout, hostFragment)
            addToBackStack(null)
            commit()
        }
    }
}
