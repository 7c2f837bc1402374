/*
 * Turns a list of followed Community items into rows that show an avatar, a name and a label for
 * the community's kind. Each holder made by onCreateItemViewHolder keeps the fragment listener.
 * onBindItemViewHolder hands the item at that position to the holder, which stores it. Because the
 * holder is rebound on recycling, a row tap always reports the community the row currently shows.
 */
package com.edmodo.app.page.community.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.page.community.fragment.FollowingCommunitiesFragment
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.Util
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

/**
 * RecyclerView Adapter for followed community objects
 */
class CommunitiesListAdapter(
    private val mListener: FollowingCommunitiesFragment.FollowingCommunitiesFragmentListener,
    adapterListener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?
) : BaseRecyclerAdapter<Community>(adapterListener) {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.communities_following_list_item, parent, false)

        return CommunitiesListViewHolder(view, mListener)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CommunitiesListViewHolder
        // The cast holds because onCreateItemViewHolder creates only this holder type. A null item
        // is accepted and shows empty text and a type of -1.
        viewHolder.initializeCommunityView(getItem(position))
    }

    private class CommunitiesListViewHolder(
        view: View,
        private val mListener: FollowingCommunitiesFragment.FollowingCommunitiesFragmentListener
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Replaced on every bind so a recycled row reports its current community. While it is
         * null, taps are ignored.
         */
        private var mCommunity: Community? = null

        private val mCommunityTitle: TextView = view.findViewById(R.id.TextViewCommunityTitle)
        private val mCommunityDescription: TextView = view.findViewById(R.id.TextViewCommunityDescription)
        private val mCommunityIcon: ImageView = view.findViewById(R.id.imageviewCommunityIcon)

        init {
            view.setOnClickListener {
                mCommunity?.let { mListener.onFollowedCommunityClick(it) }
            }
        }

        fun initializeCommunityView(community: Community?) {
            mCommunity = community

            val smallAvatar = Util.fixUrl(community?.smallAvatar)
            val name = community?.name
            // A missing community or type becomes -1, which falls into the else branch below.
            val type = community?.type ?: -1

            ImageUtil.loadUserAvatarImage(mCommunityIcon.context, smallAvatar, mCommunityIcon)
            mCommunityTitle.text = name

            // 0: publisher, 1: subject, 2: district, 5: school
            when (type) {
                0 -> mCommunityDescription.setText(R.string.publisher_page)
                1 -> mCommunityDescription.setText(R.string.subject_page)
                2 -> mCommunityDescription.setText(R.string.district_page)
                5 -> mCommunityDescription.setText(R.string.school_page)
                else -> {
                    // Cleared explicitly because a recycled row would otherwise keep the previous
                    // row's label. For example, type 3 shows an empty label and is logged.
                    mCommunityDescription.text = ""
                    // Logged instead of thrown, so one item with an unknown type does not stop the
                    // list from binding.
                    ExceptionLogUtil.log(
                        IllegalAccessException(
                            " Invalid community type: $type"
                        )
                    )
                }
            }
        }
    }
}
