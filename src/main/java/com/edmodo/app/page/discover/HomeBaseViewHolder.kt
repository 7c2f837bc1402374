/*
 * Base view holder for one Discover category row: a header with name and description above a
 * horizontal RecyclerView of that category's items. The constructor finds the child views and
 * wires the header and the optional View all button to the listener. It also installs the
 * subclass's adapter after calling showHeaderPlaceholder on it. setItem runs on each bind: it
 * stores the category that both click handlers read at click time, fills the header through
 * setTitle, then hands the category to the subclass's setBody.
 */
package com.edmodo.app.page.discover

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverCategory
import com.edmodo.app.model.datastructure.discover.DiscoverCategoryTitle
import com.edmodo.app.util.Check
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * mViewHolderListener is a constructor property, so it is already assigned when the init block
 * reads the subclass's adapter getter.
 */
@Deprecated(message = "If Discover v2 is available, this can be deleted")
abstract class HomeBaseViewHolder<T>(
        itemView: View, protected var mViewHolderListener: DiscoverResourceViewHolderListener?)
    : RecyclerView.ViewHolder(itemView) {

    private val mRlHeader: View?
    private val mTvCategoryName: TextView?
    private val mTvCategoryDescription: TextView?
    private val mRecyclerView: RecyclerView?

    protected var mAdapter: BaseRecyclerAdapter<T>? = null
    /**
     * Last category passed to setItem. It is null until the first bind, and until then both click
     * handlers do nothing.
     */
    private var mDiscoverCategory: DiscoverCategory? = null

    init {
        mRlHeader = itemView.findViewById(R.id.llHeader)
        if (mRlHeader != null) {
            mRlHeader.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mDiscoverCategory != null && mViewHolderListener != null) {
                        mViewHolderListener!!.onCategoryTitleClick(mDiscoverCategory!!.title)
                    }
                }
            })
        }

        mTvCategoryName = itemView.findViewById(R.id.tvCategoryName)
        mTvCategoryDescription = itemView.findViewById(R.id.tvCategoryDescription)

        // isEnableViewAllBtn is open and false here. Unless a subclass overrides it to true, the
        // button's visibility and click handling are left untouched.
        if (isEnableViewAllBtn) {
            val btnViewAll = itemView.findViewById<TextView>(R.id.tvViewAll)
            btnViewAll.visibility = View.VISIBLE
            btnViewAll.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mDiscoverCategory != null) {
                        if (mViewHolderListener != null) {
                            mViewHolderListener!!.onViewAllClick(mDiscoverCategory!!.title)
                        }
                    }
                }
            })
        }

        mRecyclerView = itemView.findViewById(R.id.rvNexxgenBody)
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(
                    LinearLayoutManager(mRecyclerView.context, LinearLayoutManager.HORIZONTAL, false))
        }
        // The abstract adapter getter is read only once, here, and cached in mAdapter. Subclasses
        // that build a new adapter on each access depend on this single read, so later code must
        // go through mAdapter.
        mAdapter = adapter
        if (mAdapter != null) {
            mAdapter!!.showHeaderPlaceholder()
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter)
        }
    }

    protected abstract val adapter: BaseRecyclerAdapter<T>?

    protected open val isEnableViewAllBtn: Boolean
        get() = false

    /**
     * The category is stored before the header and body are filled, so the click handlers always
     * report the row that is currently bound.
     */
    fun setItem(discoverCategory: DiscoverCategory) {
        mDiscoverCategory = discoverCategory
        setTitle(discoverCategory.title)
        setBody(discoverCategory)
    }

    protected abstract fun setBody(discoverCategory: DiscoverCategory?)

    /**
     * Name and description are shown or hidden independently, and a null title hides both. For
     * example, a title with a name and an empty description shows the name, hides the description
     * and keeps the header visible. The name also becomes the list's content description.
     */
    fun setTitle(categoryTitle: DiscoverCategoryTitle?) {
        if (categoryTitle == null || Check.isNullOrEmpty(categoryTitle.name)) {
            if (mTvCategoryName != null) {
                mTvCategoryName.visibility = View.GONE
            }
        } else {
            if (mTvCategoryName != null) {
                mTvCategoryName.visibility = View.VISIBLE
            }

            if (mTvCategoryName != null) {
                mTvCategoryName.setText(categoryTitle.name)
            }
            if (mRecyclerView != null) {
                mRecyclerView.setContentDescription(categoryTitle.name)
            }
        }
        if (categoryTitle == null || Check.isNullOrEmpty(categoryTitle.description)) {
            if (mTvCategoryDescription != null) {
                mTvCategoryDescription.visibility = View.GONE
            }
        } else {
            if (mTvCategoryDescription != null) {
                mTvCategoryDescription.visibility = View.VISIBLE
            }
            if (mTvCategoryDescription != null) {
                mTvCategoryDescription.setText(categoryTitle.description)
            }
        }

        mRlHeader?.visibility = View.VISIBLE
        // Hide the whole header when neither name nor description is shown
        if (mTvCategoryName != null && mTvCategoryName.visibility == View.GONE) {
            // The header is shown above and only hidden here, so a recycled holder shows it
            // again when a later category has a title.
            if (mTvCategoryDescription != null && mTvCategoryDescription.visibility == View.GONE) {
                if (mRlHeader != null) {
                    mRlHeader.visibility = View.GONE
                }
            }
        }
    }

    companion object {

        @JvmField
        val LAYOUT_ID = R.layout.list_item_discover_horizontal
    }
}
