/*
 * Keeps the picked recipients in selectedRecipients and keeps three parties in step with it. The
 * adapter asks isRecipientSelected and is redrawn after changes. The autocomplete box is told of
 * picks, and it reports its own edits back through the listener callbacks. The activity hears of
 * changes through notifyMultiRecipientsSelected. Taps arrive as RecipientClicked events on the
 * event bus. onCreate restores the selection, the single-select flag and the query before
 * onViewCreated fills the box with them.
 */
package com.edmodo.app.page.stream.recipients

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.finish
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.stream.recipients.adapters.RecipientsListAdapter
import com.edmodo.app.page.stream.recipients.interfaces.SelectRecipientsListener
import com.edmodo.app.page.stream.recipients.views.RecipientsAutoCompleteViewHolder
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the lists that recipients of a post are picked from (classes, groups, people): the
 * recipients of [getRecipientType] matching what is typed in the box on top, which holds those
 * picked. Each change of the selection goes to the activity ([SelectRecipientsListener]); with
 * single selection, one pick ends the screen.
 */
abstract class BaseRecipientsListFragment : BasePagedFragment<Parcelable, BaseRecipient, RecipientsListAdapter>(),
    RecipientsListAdapter.RecipientsListAdapterListener,
    RecipientsAutoCompleteViewHolder.RecipientsAutoCompleteViewHolderListener {

    /**
     * This is set only in onCreate, and it stays false when neither the saved state nor the
     * arguments hold it.
     */
    protected var isSingleSelect = false
        private set

    /** The recipients picked; changed in place. */
    val selectedRecipients: MutableList<BaseRecipient> = mutableListOf()

    /**
     * The text typed in the box. It is null until something is typed or restored, and it is passed
     * as is to the recipients search.
     */
    private var searchQuery: String? = null
    /**
     * This is null when the host activity does not implement SelectRecipientsListener; selection
     * changes then go unreported.
     */
    private var listener: SelectRecipientsListener? = null
    private var autoCompleteViewHolder: RecipientsAutoCompleteViewHolder? = null

    /** The type of recipients listed, as the recipients search takes it. */
    protected abstract fun getRecipientType(): String?

    override fun getLayoutId(): Int = R.layout.recipients_list_fragment

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    override fun createAdapter(): RecipientsListAdapter = RecipientsListAdapter(this, isSingleSelect)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SelectRecipientsListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the arguments, so a restore brings back the selection as
        // the user changed it, not the one first passed in. The query is only ever read from saved
        // state.
        val bundle = savedInstanceState ?: arguments
        bundle?.getParcelableArrayList<BaseRecipient>(ARG_SELECTED_RECIPIENTS)?.let { selectedRecipients.addAll(it) }
        isSingleSelect = bundle?.getBoolean(ARG_SINGLE_SELECT) ?: false
        searchQuery = savedInstanceState?.getString(KEY_QUERY)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(ARG_SELECTED_RECIPIENTS, ArrayList(selectedRecipients))
        outState.putBoolean(ARG_SINGLE_SELECT, isSingleSelect)
        outState.putString(KEY_QUERY, searchQuery)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Picking one recipient ends the screen, so the box of picked ones is not needed then.
        view.findViewById<View>(R.id.containerRecipientsAutoComplete)?.visibility = if (isSingleSelect) View.GONE else View.VISIBLE
        autoCompleteViewHolder = RecipientsAutoCompleteViewHolder(view, Session.isStudent(), false, getRecipientType(), this).also {
            it.setRecipients(selectedRecipients)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Tap events are handled only while the fragment is started.
        EventBusUtil.register(this)
    }

    override fun onStop() {
        EventBusUtil.unregister(this)
        super.onStop()
    }

    override suspend fun getPageResult(page: Int): PageResult<BaseRecipient>? =
        if (page == 1) OneAPI.service.getRecipients(searchQuery, getRecipientType()) else null

    /** Those picked already are left out of the list. */
    override suspend fun modifyData(data: List<BaseRecipient>, preData: List<BaseRecipient>, showingData: List<BaseRecipient>,
                                    isCache: Boolean, page: Int): List<BaseRecipient> = data - selectedRecipients.toSet()

    /** Tells the activity the recipients now picked. */
    open fun notifyMultiRecipientsSelected(selectedRecipients: List<BaseRecipient>) {
        listener?.onRecipientsChanged(ArrayList(selectedRecipients))
    }

    override fun isRecipientSelected(recipient: BaseRecipient?): Boolean = selectedRecipients.contains(recipient)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecipientClicked(event: SubscribeEvent.RecipientClicked) {
        val recipient = event.recipient
        if (event.isSelected) {
            if (isSingleSelect) {
                selectedRecipients.clear()
                selectedRecipients.add(recipient)
                notifyMultiRecipientsSelected(selectedRecipients)
                finish()
                return
            }
            if (!selectedRecipients.contains(recipient)) {
                autoCompleteViewHolder?.clearCompletionText()
                selectedRecipients.add(recipient)
                autoCompleteViewHolder?.addRecipient(recipient)
            }
        } else {
            selectedRecipients.remove(recipient)
            autoCompleteViewHolder?.removeRecipient(recipient)
        }
        adapter.notifyDataSetChanged()
        notifyMultiRecipientsSelected(selectedRecipients)
    }

    // region RecipientsAutoCompleteViewHolderListener

    override fun onRecipientAdded(recipient: BaseRecipient?) {
        // Null and duplicate additions from the box are ignored, and nothing is redrawn or
        // reported for them.
        if (recipient != null && !selectedRecipients.contains(recipient)) {
            selectedRecipients.add(recipient)
            adapter.notifyDataSetChanged()
            notifyMultiRecipientsSelected(selectedRecipients)
        }
    }

    override fun onRecipientRemoved(recipient: BaseRecipient?) {
        // The change is reported even when the recipient was not in the selection.
        selectedRecipients.remove(recipient)
        adapter.notifyDataSetChanged()
        notifyMultiRecipientsSelected(selectedRecipients)
    }

    /**
     * Replaces the selection without redrawing the list or telling the activity.
     */
    override fun onRecipientsChanged(recipients: List<BaseRecipient>) {
        selectedRecipients.clear()
        selectedRecipients.addAll(recipients)
    }

    /** What is typed filters the list. */
    override fun onSearchRecipientsQueryChange(query: String?) {
        searchQuery = query
        // Calls refreshData so the list follows the new query through getPageResult.
        refreshData()
    }

    // endregion

    companion object {
        /**
         * These argument keys are also the saved-state keys, so the subclasses' newInstance and
         * onSaveInstanceState write the same entries.
         */
        const val ARG_SELECTED_RECIPIENTS = "recipients"
        const val ARG_SINGLE_SELECT = "single_select"
        private const val KEY_QUERY = "query"
    }
}
