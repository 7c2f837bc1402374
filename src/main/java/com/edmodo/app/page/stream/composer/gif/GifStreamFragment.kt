/*
 * Shows one GIF category as a paged two-column staggered grid and returns the tapped item to the
 * host activity as a result. The category id, name and two tracking strings arrive as arguments
 * from newInstance, are read back in onCreate, and are saved in onSaveInstanceState under the same
 * keys. getPageResult fetches each page for the stored category id. The adapter calls
 * onGifSelected, which may send a tracking event, then sets RESULT_OK with the item and finishes.
 * onConfigurationChanged rebuilds the grid for the new screen width, but only when the orientation
 * has really changed.
 */
package com.edmodo.app.page.stream.composer.gif

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.track.TrackGiphy
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.util.UiUtil

/**
 * Fragment of GIF
 */

class GifStreamFragment : BasePagedFragment<Parcelable, MultiMedia, GifStreamAdapter>(), GifStreamAdapter.OnGifSelectedClickListener {

    private var categoryId: Long = 0
    private var categoryName: String? = null
    private var mFromPage: String? = null
    private var mProductFeature: String? = null

    /**
     * Orientation the grid was last laid out for. It is set in onViewCreated and compared in
     * onConfigurationChanged, so rebuilds happen only on a real rotation.
     */
    private var orientation: Int = 0

    /**
     * The column num for the layout
     */
    private val spanCount = 2

    override fun getLayoutId(): Int = R.layout.gif_stream_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments. If both are null, the fields keep their defaults:
        // category id 0 and null strings.
        val args = savedInstanceState ?: arguments

        args?.let {
            categoryId = it.getLong("category_id")
            categoryName = it.getString("category_name")
            // A missing or null value becomes "", which onGifSelected treats as "no source page".
            mFromPage = it.getString("gif_from_page", "")
            mProductFeature = it.getString("gif_product_feature")
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("category_id", categoryId)
        outState.putString("category_name", categoryName)
        outState.putString("gif_from_page", mFromPage)
        outState.putString("gif_product_feature", mProductFeature)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orientation = resources.configuration.orientation
        view.findViewById<TextView>(R.id.tvHeaderContent)?.text = categoryName
        // popBackStackImmediate throws IllegalStateException after state has been saved. Logging
        // it keeps a late tap on back from crashing the app.
        view.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            try {
                fragmentManager?.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                ExceptionLogUtil.log(e)
            }
        }
    }

    override fun createAdapter(): GifStreamAdapter {
        // The screen width is read only here. After a rotation, onConfigurationChanged passes the
        // new width to the adapter through updateScreenWidth.
        return GifStreamAdapter(spanCount,
                resources.getDimensionPixelSize(R.dimen.spacing_xsmall),
                UiUtil.getScreenWidth(activity), this)
    }

    /**
     * Each read builds a new manager with the same spanCount that the adapter and decoration are
     * given.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = GifItemDecoration(resources.getDimensionPixelSize(R.dimen.spacing_xsmall), spanCount)

    override suspend fun getPageResult(page: Int): PageResult<MultiMedia> {
        // The page number is passed through unchanged and always paired with the stored category
        // id.
        return OneAPI.getService().getMultiMediaPage(page, categoryId)
    }

    override fun getNoDataString(): String {
        return getString(R.string.gif_no_data)
    }

    override fun onGifSelected(multiMedia: MultiMedia) {
        // Tracking needs both strings to be non-empty. The result is set and the screen finished
        // either way.
        if (!mFromPage.isNullOrEmpty()) {
            if (!mProductFeature.isNullOrEmpty()) {
                TrackGiphy.GiphyGifSelected().send(mFromPage, mProductFeature)
            }
        }
        val data = Intent()
        // The caller reads the chosen item back under "gif_selected".
        data.putExtra("gif_selected", multiMedia)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation != orientation) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
                val layoutManager = it.layoutManager as? StaggeredGridLayoutManager
                // Stays 0 when there is no staggered manager or no visible item, so the grid
                // scrolls back to the top.
                var firstVisibleItem = 0
                layoutManager?.let {
                    // Passing null gets a fresh array with one entry per span. With visible spans
                    // [4, 5], the first entry gives position 4.
                    val indexes = it.findFirstVisibleItemPositions(null)
                    if (indexes != null && indexes.isNotEmpty()) {
                        firstVisibleItem = indexes[0]
                    }
                }
                adapter.updateScreenWidth(UiUtil.getScreenWidth(activity))
                // The same adapter and manager are reattached and a full change is notified, so
                // every cell is rebound with the new width. Then the scroll position is restored.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
                adapter.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(firstVisibleItem)
            }
        }
        // Updated even when the view or manager is missing, so the next comparison uses the
        // current orientation.
        orientation = newConfig.orientation
    }

    companion object {

        /**
         * These keys must match the ones read in onCreate and written in onSaveInstanceState.
         */
        @JvmStatic
        fun newInstance(categoryId: Long, categoryName: String?, fromPage: String?, productFeature: String?): GifStreamFragment {
            return GifStreamFragment().applyArguments {
                putLong("category_id", categoryId)
                putString("category_name", categoryName)
                putString("gif_from_page", fromPage)
                putString("gif_product_feature", productFeature)
            }
        }

    }

}
