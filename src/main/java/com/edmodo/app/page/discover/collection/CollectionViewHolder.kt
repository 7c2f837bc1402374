/*
 * Binds one DiscoverCollection to a RecyclerView row. create inflates the row, init wires the
 * click handlers once per holder, and setItem fills the views each time the row is bound. The
 * bound collection is kept in a field, so handlers registered before any item exists report
 * whichever collection was bound last. Every view is looked up as nullable, so each one is touched
 * only if the layout contains it.
 */
package com.edmodo.app.page.discover.collection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

/**
 Show the collection items in the discover collection list.
 */
@Deprecated("If Discover v2 is available, this can be deleted")
class CollectionViewHolder private constructor(itemView: View, private val mViewHolderListener:
        DiscoverResourceViewHolderListener?) : RecyclerView.ViewHolder(itemView) {

    private val mTvName: TextView? = itemView.findViewById(R.id.tvName)
    private val mIvCover: ImageView? = itemView.findViewById(R.id.ivCover)
    private val mTvLabel: TextView? = itemView.findViewById(R.id.tvLabel)
    private val mFindUsefulCountView: CollectionFindUsefulCountView? =
            itemView.findViewById(R.id.findUsefulCountView)
    private val mTvDescription: TextView? = itemView.findViewById(R.id.tvDescription)
    private val mTvViewCollection: TextView? = itemView.findViewById(R.id.ptbAction)
    private val mIvShare: ImageView? = itemView.findViewById(R.id.ivShare)

    /**
     * Last item passed to setItem. It is null until the first bind, and the click handlers read it
     * only when a click happens.
     */
    private var mDiscoverCollection: DiscoverCollection? = null

    companion object {
        /**
         * The constructor is private, so this factory is the only way to build the holder.
         */
        fun create(parent: ViewGroup, listener: DiscoverResourceViewHolderListener?): CollectionViewHolder {
            val itemView = ViewUtil.inflateView(R.layout.list_item_discover_collection, parent)
            return CollectionViewHolder(itemView, listener)
        }
    }

    init {
        // A tap on the whole row and a tap on the view-collection button go to the same handler.
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onViewCollectionClick()
            }
        })

        mTvViewCollection?.setText(R.string.view_collection)
        mTvViewCollection?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onViewCollectionClick()
                    }
                })

        mIvShare?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Before any item is bound, a share tap does nothing and sends no tracking
                        // event. Otherwise the listener is notified and the share event carries
                        // the collection's id.
                        mDiscoverCollection?.let { collection ->
                            mViewHolderListener?.onShareClick(mDiscoverCollection)

                            val sendEvent = TrackDiscover.CollectionShareBtnEvent()
                            sendEvent.send(collection.id)
                        }
                    }
                })
    }

    /**
     * Passes the current item, which is still null if the row is clicked before setItem runs.
     */
    private fun onViewCollectionClick() {
        mViewHolderListener?.onViewCollectionClick(mDiscoverCollection)
    }

    fun setItem(item: DiscoverCollection?) {
        // A null item keeps the previous binding, mDiscoverCollection included, so a recycled row
        // keeps showing and reporting the old collection.
        if(item == null){
            return
        }

        mDiscoverCollection = item

        // The cover uses a gray top-corner placeholder until the image at imageUrl loads, or if it
        // fails to load.
        mIvCover?.let{
            ImageUtil.loadTopCornerImage(it.context, item.imageUrl,
                    R.drawable.default_image_top_corner_preview_gray, mIvCover)
        }

        mTvName?.text = item.name

        mTvLabel?.text = item.label

        mFindUsefulCountView?.showFeedbackUser(item.feedback)

        mTvDescription?.text = item.shortDescription
    }
}
