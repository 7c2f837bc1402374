package com.edmodo.app.page.stream.recipients.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.stream.recipients.views.RecipientDropDownLoadingViewHolder
import com.edmodo.app.page.stream.recipients.views.RecipientViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.core.datastructure.LongIdentifiable

import java.util.ArrayList
import java.util.HashSet

class RecipientsDropDownAdapter : BaseAdapter(), Filterable,
    RecipientsDropDownFilter.RecipientsFilterClient {
    /**
     * Assigning a new list always reruns the filter, so the visible list catches up asynchronously
     * rather than on assignment.
     */
    override var recipients: List<BaseRecipient> = ArrayList()
        /**
         * Turns on a filter for the list of users.
         */
        set(value) {
            field = value
            // The constraint is ignored by RecipientsDropDownFilter, so null just means filter
            // against the ignore list only.
            filter.filter(null)
        }

    /** Recipients that should be ignored when filtering are kept track of here */
    override val filterIgnoredRecipients: MutableSet<BaseRecipient> = HashSet()

    /** This is the list that holds what the user actually sees. */
    private val mFilteredRecipients: MutableList<BaseRecipient> = ArrayList()
    override fun getCount(): Int {
        return mFilteredRecipients.size
    }

    override fun getItem(position: Int): BaseRecipient {
        return mFilteredRecipients[position]
    }

    /**
     * Returns [TYPE_LOADING] for loading placeholders and [TYPE_NORMAL] otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!isLoadingViewType(position)) TYPE_NORMAL else TYPE_LOADING
    }

    /**
     * Returns the database id of whatever recipient type it is.
     *
     * @param position The index of the recipient within the list.
     * @return The recipient id.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        when (item.recipientType) {
            // Types 0, 1 and 3 are assumed to implement LongIdentifiable and type 2 to be a
            // Community; a mismatch throws a ClassCastException here.
            BaseRecipient.USER, BaseRecipient.GROUP, BaseRecipient.TOPIC -> return (item as LongIdentifiable).id
            BaseRecipient.COMMUNITY -> return (item as Community).entityId
            else -> ExceptionLogUtil.log(IllegalArgumentException("Invalid recipient type."))
        }
        // Reached only for an unrecognised type, which falls back to the position so the adapter
        // still returns an id.
        return position.toLong()
    }

    /**
     * Returns the view that the user sees on the dropdown.
     *
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view. Heterogeneous lists can specify their number of view types, so that this View is always of the right type (see getViewTypeCount() and getItemViewType(int)).
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Loading rows are inflated fresh every time and never reuse convertView, so the normal
        // branch only ever receives recycled normal views.
        if (getItemViewType(position) == TYPE_LOADING) {
            // Return the loading view if the recipient isn't loaded yet.
            return ViewUtil.inflateView(RecipientDropDownLoadingViewHolder.LAYOUT_ID, parent)
        }

        // Reuse the convertView, or inflate a new one tagged with its RecipientViewHolder.
        val view = convertView
            ?: ViewUtil.inflateView(
                RecipientViewHolder.LAYOUT_ID,
                parent
            )
                .also {
                    // The holder is stored in the tag so a recycled convertView can be rebound
                    // without another lookup.
                    it.tag = RecipientViewHolder(it)
                }
        (view.tag as RecipientViewHolder).setRecipient(getItem(position), false)
        return view
    }

    /**
     * @param position Index of the item in the list
     * @return Returns false for loading indicators and true otherwise.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) != TYPE_LOADING
    }

    /**
     * Returns a filter that can be used to constrain data.
     *
     * @return A new filter instance
     */
    override fun getFilter(): Filter {
        // Each call builds a new filter instance; filtering requests made through different
        // instances are not coalesced with each other.
        return RecipientsDropDownFilter(this)
    }

    /**
     * Sets the [mFilteredRecipients].
     *
     * @param filteredRecipients The recipients to set.
     */
    override fun setFilteredRecipients(filteredRecipients: List<BaseRecipient>?) {
        // Clearing before adding means a null result leaves the visible list empty.
        mFilteredRecipients.clear()
        mFilteredRecipients.addAll(filteredRecipients ?: emptyList())
        notifyDataSetChanged()
    }

    /**
     * Adds a recipient to the filter ignore list.
     *
     * @param recipient The recipient to add.
     */
    fun addFilterIgnoredRecipient(recipient: BaseRecipient) {
        filterIgnoredRecipients.add(recipient)
        // Only a redraw is requested; the visible list does not drop the newly ignored recipient
        // until the filter runs again.
        notifyDataSetChanged()
    }

    /**
     * Removes a recipient from the filter ignore list.
     *
     * @param recipient The recipient to remove.
     */
    fun removeFilterIgnoredRecipient(recipient: BaseRecipient?) {
        filterIgnoredRecipients.remove(recipient)
        notifyDataSetChanged()
    }

    /**
     * Checks if the given viewType is a loading viewtype.
     *
     * @param position index of the item the adapter contains
     * @return true if position is a loading type, false otherwise.
     */
    private fun isLoadingViewType(position: Int): Boolean {
        val user = getItem(position)
        // A User whose id is the loading item's id is treated as a loading placeholder and is shown
        // disabled.
        return user is User && user.id == RecipientDropDownLoadingViewHolder.ID_LOADING_ITEM.toLong()
    }

    /**
     * Returns how many view types there are.
     *
     * @return The number of view types.
     */
    override fun getViewTypeCount(): Int {
        // Must match the number of distinct values getItemViewType can return, TYPE_LOADING and
        // TYPE_NORMAL.
        return 2
    }

    companion object {
        /** Loading view type */
        private const val TYPE_LOADING = 0

        /** Normal view type. */
        private const val TYPE_NORMAL = 1
    }
}
