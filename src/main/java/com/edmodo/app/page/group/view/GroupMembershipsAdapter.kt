/*
 * Feeds a RecyclerView for the Classes and Groups tabs, choosing among a regular group row, an
 * archived-classes navigation row and two empty-state footers. Group rows call back into this
 * adapter, which passes non-null taps on to GroupMembershipsAdapterListener, while the archived
 * row and the empty-state buttons call that listener directly. New-post counts come in separately
 * through addNewPostsCount and are copied onto each membership when its row is bound. The host
 * adds or removes the footer with showEmptyState and hideEmptyState.
 */
package com.edmodo.app.page.group.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.common.view.NoDataViewHolder
import com.edmodo.app.page.common.view.TextArrowViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Class responsible for holding the data for the group tabs: Classes and Groups. Loaded as a group
 * membership type.
 */
class GroupMembershipsAdapter(
    private val mArchivedNavigationLabelId: Int,
    private val mListener: GroupMembershipsAdapterListener,
    private val mIsNeedShowRestore: Boolean
) : BaseRecyclerAdapter<GroupMembership>(),
    GroupViewHolder.GroupViewHolderListener {

    /**
     * Maps a class id, as a string, to a post count string; while it is null, every bound row gets
     * a null count.
     */
    private var mNewPostsCount: MutableMap<String, String>? = null

    companion object {

        /**
         * The when branches in onCreateItemViewHolder and onBindItemViewHolder only work while
         * these view types differ from each other and from BaseRecyclerAdapter.TYPE_NORMAL.
         */
        const val TYPE_ARCHIVED_CLASSES = 2003
        /**
         * A membership with this id is not a real group: getItemViewType turns it into the
         * archived-classes navigation row.
         */
        const val ID_ALL_ARCHIVED = -1L

        // no data placeholder which is used when there is no class
        private const val TYPE_FOOTER_EMPTY_CLASS = 2004
        // no data placeholder which is used when there is no group
        private const val TYPE_FOOTER_EMPTY_GROUP = 2005
    }

    /**
     * A null item compares unequal to -1, so it counts as TYPE_NORMAL; for example, id -1 gives
     * TYPE_ARCHIVED_CLASSES and id 57 gives TYPE_NORMAL.
     */
    override fun getItemViewType(position: Int, item: GroupMembership?): Int {
        return if (item?.id == ID_ALL_ARCHIVED) {
            TYPE_ARCHIVED_CLASSES
        } else BaseRecyclerAdapter.TYPE_NORMAL
    }

    override fun onGroupClick(groupMembership: GroupMembership?) {
        // A null membership ends the call here, so the listener only ever receives non-null
        // values.
        mListener.onGroupClick(groupMembership ?: return)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            BaseRecyclerAdapter.TYPE_NORMAL -> GroupViewHolder(
                ViewUtil.inflateView(GroupViewHolder.LAYOUT_ID, parent),
                this,
                mIsNeedShowRestore
            )

            TYPE_ARCHIVED_CLASSES -> TextArrowViewHolder(
                ViewUtil.inflateView(TextArrowViewHolder.LAYOUT_ID, parent)
            )

            TYPE_FOOTER_EMPTY_CLASS -> {
                EducationalContentViewHolder(
                    ViewUtil.inflateView(EducationalContentViewHolder.LAYOUT_ID, parent)
                )
            }

            // The group empty state is filled in once at creation because its texts need no row
            // data; onBindItemViewHolder does nothing for this type.
            TYPE_FOOTER_EMPTY_GROUP -> NoDataViewHolder(
                ViewUtil.inflateView(NoDataViewHolder.NO_REFRESH_LAYOUT_ID, parent)
            ).also {
                val context = it.itemView.context
                it.setEmptyState(
                    context.getString(R.string.no_activity_here),
                    context.getString(R.string.no_groups_tip),
                    context.getString(R.string.create_a_group)
                ) { mListener.onEmptyCtaButtonClick() }
            }

            else -> {
                // An unknown type is logged rather than thrown, and a placeholder holder is
                // returned so the list still renders.
                ExceptionLogUtil.log(IllegalArgumentException("Invalid type: $viewType"))
                UnknownTypeViewHolder(
                    ViewUtil.inflateView(
                        UnknownTypeViewHolder.LAYOUT_ID, parent
                    )
                )
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            BaseRecyclerAdapter.TYPE_NORMAL -> {
                val groupMembership = getItem(position)
                if (groupMembership != null) {
                    // The count is written into the membership object on every bind and replaces
                    // any earlier value; with the map {"42" to "3"}, classId 42 gets "3" and every
                    // other class gets null.
                    groupMembership.newPostsCount =
                        mNewPostsCount?.get(groupMembership.classId.toString())
                    (holder as GroupViewHolder).setData(groupMembership)
                }
            }

            TYPE_ARCHIVED_CLASSES -> {
                val textArrowViewHolder = holder as TextArrowViewHolder
                textArrowViewHolder.setText(
                    mArchivedNavigationLabelId
                ) { mListener.onAllArchivedGroupsClick() }
            }

            // Unlike the group footer, this empty state is set on bind, because its texts depend
            // on the session's current user type.
            TYPE_FOOTER_EMPTY_CLASS -> {
                val emptyClassViewHolder = holder as EducationalContentViewHolder
                val context = emptyClassViewHolder.itemView.context
                // Students get join-a-class texts; every other user type gets create-a-class texts
                // plus three checked lines.
                if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
                    emptyClassViewHolder.setEmptyState(
                        context.getString(R.string.no_classes_joined),
                        context.getString(R.string.join_a_class_student_tip),
                        context.getString(R.string.join_a_class)
                    ) { mListener.onEmptyCtaButtonClick() }
                } else {
                    emptyClassViewHolder.setEmptyState(
                        context.getString(R.string.no_classes_created),
                        context.getString(R.string.classes_empty_description),
                        context.getString(R.string.create_a_classroom)
                    ) { mListener.onEmptyCtaButtonClick() }

                    val textList = mutableListOf<String>()
                    textList.add(context.getString(R.string.communication_with_students_and_families))
                    textList.add(context.getString(R.string.share_digital_assignments_or_quizzes))
                    textList.add(context.getString(R.string.create_a_vibrant_classroom_community))
                    emptyClassViewHolder.setCheckedText(textList)
                }
            }

            TYPE_FOOTER_EMPTY_GROUP -> {}
            else -> {}
        }
    }

    /**
     * Only the reference is stored and nothing here asks for a rebind, so the counts appear as
     * rows are next bound.
     */
    fun addNewPostsCount(newPostsCount: MutableMap<String, String>?) {
        mNewPostsCount = newPostsCount
    }

    /**
     * The footer carries no data item, only its view type, which picks the class or the group
     * placeholder.
     */
    fun showEmptyState(isGroup: Boolean) {
        if (isGroup) {
            addFooterItem(TYPE_FOOTER_EMPTY_GROUP, null)
        } else {
            addFooterItem(TYPE_FOOTER_EMPTY_CLASS, null)
        }
    }

    /**
     * Both footer types are removed, so the caller need not remember which one was shown.
     */
    fun hideEmptyState() {
        removeFooterItem(TYPE_FOOTER_EMPTY_CLASS)
        removeFooterItem(TYPE_FOOTER_EMPTY_GROUP)
    }

    /**
     * Defines what clicking the items should do.
     */
    interface GroupMembershipsAdapterListener {
        /**
         * This is triggered when clicking the call-to-action button of the empty state.
         */
        fun onEmptyCtaButtonClick()

        /**
         * This is triggered when clicking the item that navigates to the archived groups.
         */
        fun onAllArchivedGroupsClick()

        /**
         * This is triggered when clicking any of the groups when displaying the list.
         *
         * @param groupMembership the group membership data sent when clicking any of the groups.
         */
        fun onGroupClick(groupMembership: GroupMembership)
    }
}
