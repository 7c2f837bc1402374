/*
 * Fills the quiz detail header from a QuizDetailFragment.Data wrapper. The quiz content goes to a
 * preview holder that also receives the listener, while the wrapped resource feeds the
 * description, source, type and category holders. Instances come only from create, which inflates
 * the quiz header layout into the parent before the constructor builds the sub-holders.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover.resource.QuizDetailFragment
import com.edmodo.app.util.ViewUtil

class QuizDetailHeaderViewHolder private constructor(
    itemView: View,
    private val mViewHolderListener: DiscoverResourceViewHolderListener
) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * These start as null and are assigned by the init block below. Kotlin runs property
     * initializers and init blocks in source order, so the declarations must stay above init, or
     * the null would overwrite them.
     */
    private var mPreviewViewHolder: ResourceQuizPreviewViewHolder? = null
    private var mDescriptionViewHolder: ResourceDescriptionViewHolder? = null
    private var mSourceViewHolder: ResourceSourceViewHolder? = null
    private var mTypeViewHolder: ResourceTypeViewHolder? = null
    private var mCategoryViewHolder: ResourceCategoryViewHolder? = null

    init {
        initView(itemView)
    }

    private fun initView(rootView: View) {
        mPreviewViewHolder = ResourceQuizPreviewViewHolder(rootView, mViewHolderListener)
        mDescriptionViewHolder = ResourceDescriptionViewHolder(rootView)
        mSourceViewHolder = ResourceSourceViewHolder(rootView)
        mTypeViewHolder = ResourceTypeViewHolder(rootView)
        mCategoryViewHolder = ResourceCategoryViewHolder(rootView)
    }

    fun setItem(quizResourceWrapper: QuizDetailFragment.Data) {
        val discoverResource = quizResourceWrapper.discoverResource
        // Without a wrapped resource nothing is bound, not even the preview, even when quizContent
        // is present.
        if (discoverResource == null) {
            return
        }
        if (mPreviewViewHolder != null) {
            mPreviewViewHolder!!.setItem(quizResourceWrapper.quizContent)
        }
        if (mDescriptionViewHolder != null) {
            mDescriptionViewHolder!!.setItem(discoverResource)
        }
        if (mSourceViewHolder != null) {
            mSourceViewHolder!!.setItem(discoverResource)
        }
        if (mTypeViewHolder != null) {
            // The type row always shows the fixed quiz icon and label, whatever the resource's own
            // fields hold.
            mTypeViewHolder!!.setItem(R.drawable.ic_quiz_black, R.string.edmodo_quiz)
        }
        if (mCategoryViewHolder != null) {
            mCategoryViewHolder!!.setItem(discoverResource)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            listener: DiscoverResourceViewHolderListener
        ): QuizDetailHeaderViewHolder {
            val view =
                ViewUtil.inflateView(R.layout.list_item_discover_quiz_detail_header, parent)
            return QuizDetailHeaderViewHolder(view, listener)
        }
    }
}
