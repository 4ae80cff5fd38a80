/*
 * Builds the home screen. It reads style lists from bundled JSON assets and from the loadStyles
 * and loadAllStyles helpers, then shows them in a peeking pager and three horizontal lists. All
 * four adapters send taps to openDrawFragment, which hands the chosen StyleData to a new
 * DrawFragment. initView also starts the billing connection, stores the product id reported
 * through the view model, and opens the settings bottom sheet from its button.
 */
package com.norridor.scribbleaiartgenerate.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.databinding.FragmentHomeBinding
import com.norridor.scribbleaiartgenerate.model.StyleData
import com.norridor.scribbleaiartgenerate.ui.draw.DrawFragment
import com.norridor.scribbleaiartgenerate.ui.settings.SettingsBottomSheetFragment
import com.norridor.scribbleaiartgenerate.utils.applyGradient
import com.norridor.scribbleaiartgenerate.utils.loadAllStyles
import com.norridor.scribbleaiartgenerate.utils.loadStyles
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import com.norridor.scribbleaiartgenerate.utils.zip
import java.io.IOException
import base.BaseFragment
import widget.CenterScrollListener
import widget.PagePeekTransformer
import widget.SpacingItemDecoration
import app.result.BillingSetupListener
import billing.BillingHelper

class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    /**
     * The viewModels() delegate scopes this view model to the fragment, so it is kept across
     * configuration changes and holds the billing client used below.
     */
    private val viewModel: HomeViewModel by viewModels()

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentHomeBinding {
        return FragmentHomeBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // When the asset cannot be read, the string falls back to empty and the stack trace is
        // printed.
        val jsonString = try {
            requireContext().assets.open("onboard_data.json").bufferedReader().use { it.readText() }
        } catch (ex: IOException) {
            ex.printStackTrace()
            ""
        }

        val listType = object : TypeToken<List<StyleData>>() {}.type
        val items: List<StyleData> = Gson().fromJson(jsonString, listType)
        // The first and last items are repeated at both ends of the pager list
        val list = arrayListOf<StyleData>()
        // For example, a JSON list [A, B, C] becomes [A, A, B, C, C], five entries in the pager.
        list += items.first()
        list += items
        list += items.last()

        val adapter = PagerAdapter(list)
        adapter.listener = { data, _, _ ->
            openDrawFragment(data)
        }

        binding.viewPager.adapter = adapter
        binding.viewPager.offscreenPageLimit = 1
        // In the padded list, index 2 holds items[1], so the pager opens on the second entry of
        // the JSON list without animating.
        binding.viewPager.setCurrentItem(2, false)

        val peekSpace = resources.getDimension(R.dimen.viewpager_next_item_visible)
        val pageMargin = resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)
        // getDimension returns pixels, so this sum is the total horizontal offset in pixels given
        // to the transformer.
        val currentMargin = peekSpace + pageMargin

        val transformer = PagePeekTransformer(currentMargin)
        val viewPager = binding.viewPager

        // ViewPager2 hosts its pages in an internal RecyclerView as its first child, so scroll
        // listeners have to be attached to that view.
        val recyclerView = binding.viewPager.getChildAt(0) as RecyclerView
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // This counts the padded list (five in the example above), not the raw JSON entries.
        val itemCountData = binding.viewPager.adapter?.itemCount ?: 0
        recyclerView.addOnScrollListener(CenterScrollListener(layoutManager, itemCountData))
        viewPager.setPageTransformer(transformer)

        // Spacing decoration
        val spacing = SpacingItemDecoration(requireContext())
        viewPager.addItemDecoration(spacing)

        val trendItems = loadStyles(requireContext())
        val trendAdapter = StyleAdapter(trendItems)
        trendAdapter.listener = { data ->
            openDrawFragment(data)
        }
        val trendManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rycTrend.adapter = trendAdapter
        binding.rycTrend.layoutManager = trendManager

        lateinit var artists: String
        try {
            artists = requireContext().assets.open("artists.json").bufferedReader().use { it.readText() }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        val artistType = object : TypeToken<List<StyleData>>() {}.type
        // The artist list is parsed with the same StyleData type as the pager data, so both JSON
        // files share one shape.
        val artistItems: List<StyleData> = Gson().fromJson(artists, artistType)

        val artistAdapter = StyleAdapter(artistItems)
        artistAdapter.listener = { data ->
            openDrawFragment(data)
        }
        val artistManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rycLandscape.adapter = artistAdapter
        binding.rycLandscape.layoutManager = artistManager

        val allItems = loadAllStyles(requireContext())
        val allStyleAdapter = StyleAdapter(allItems)
        allStyleAdapter.listener = { data ->
            openDrawFragment(data)
        }
        val allStyleManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rycAllStyle.adapter = allStyleAdapter
        binding.rycAllStyle.layoutManager = allStyleManager

        // The connection is started before the combined observer below is registered, and the view
        // model is passed in to receive the setup callbacks.
        viewModel.billingClient.startConnection(BillingSetupListener(viewModel, true))
        zip(
            viewModel.isPurchasesInApp.value, viewModel.getProductDetails()
        ).observe(viewLifecycleOwner) { pair ->
            val billingResult = pair.second
            // A null second value stores an empty product id, and the activity?.let call skips
            // storing it while the fragment has no activity.
            val productId = billingResult?.productId ?: ""
            activity?.let { BillingHelper.setProductId(it, productId) }
        }

        binding.tvTitle.applyGradient()

        binding.btnSettings.setOnDebouncedClickListener {
            val bottomSheet = SettingsBottomSheetFragment()
            bottomSheet.show(parentFragmentManager, SettingsBottomSheetFragment::class.java.simpleName)
        }
    }

    private fun openDrawFragment(data: StyleData) {
        val nextFragment = DrawFragment()

        val bundle = Bundle()
        // StyleData is put in as a Serializable under the key STYLE_DATA, so the receiving
        // fragment has to read it back with the same key.
        bundle.putSerializable("STYLE_DATA", data)

        nextFragment.arguments = bundle

        addFragment(nextFragment)
    }
}
