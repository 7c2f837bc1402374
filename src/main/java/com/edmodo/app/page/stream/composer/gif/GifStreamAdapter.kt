/*
 * Binds MultiMedia items to GIF view holders in a grid. The cell width is derived from the screen
 * width, the spacing and the span count. Each thumbnail loads at that width, with its height
 * following the item's aspect ratio. Taps are forwarded to an optional listener.
 */
package com.edmodo.app.page.stream.composer.gif

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class GifStreamAdapter(
    private val spanCount: Int,
    private val itemSpacing: Int,
    private var screenWidth: Int,
    private val gifSelectedClickListener: OnGifSelectedClickListener?)
    : BaseRecyclerAdapter<MultiMedia>() {

    private var initWidth: Int = 0
    private var initHeight: Int = 0

    init {
        // For example, a width of 1080, spacing of 8 and 3 spans gives (1080 - 16) / 3 = 354 px
        // square cells, using integer division.
        val itemTotalSpace  = itemSpacing * (spanCount - 1)
        initHeight = (screenWidth - itemTotalSpace) / spanCount
        initWidth  = initHeight
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GifViewHolder(ViewUtil.inflateView(GifViewHolder.LAYOUT_ID, parent))
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val multiMedia = getItem(position)
        (holder as? GifViewHolder)?.let { viewHolder ->
            multiMedia?.let { item ->
                val newWidth = initWidth
                // Without a known size, fall back to the fixed cell size.
                val newHeight = if (item.width > 0 && item.height > 0) {
                    // Multiplying before dividing keeps integer precision; a 200x100 GIF in a 354
                    // cell gets a height of 354 * 100 / 200 = 177.
                    newWidth * item.height / item.width
                } else {
                    initHeight
                }
                viewHolder.loadGif(item.thumbUrl, newWidth, newHeight)

                gifSelectedClickListener?.let {
                    // Setting the listener on every bind rebinds recycled holders to their current
                    // item.
                    viewHolder.itemView?.setOnClickListener {
                        gifSelectedClickListener.onGifSelected(item)
                    }
                }
            }
        }
    }

    /**
     * This recomputes the cell size only; it issues no notify, so only items bound afterwards use
     * the new size.
     */
    fun updateScreenWidth(newScreenWith: Int) {
        screenWidth = newScreenWith
        val itemTotalSpace  = itemSpacing * (spanCount - 1)
        initHeight = (screenWidth - itemTotalSpace) / spanCount
        initWidth  = initHeight
    }

    interface OnGifSelectedClickListener {
        fun onGifSelected(multiMedia: MultiMedia)
    }

}
