/*
 * Binds a recipients token field to a recipient search: typed text of at least two characters
 * triggers a network search whose results fill the drop-down adapter. Token additions and removals
 * are mirrored into the adapter's filter-ignored set and reported to the listener. A preset parent
 * group can lock the query and search type and pin the group into every result list. Each search
 * takes a new request id, and only the response for the latest id may replace the adapter's list.
 * After each token or text change, the field's content description is rebuilt from the token names
 * and the typed text.
 */
package com.edmodo.app.page.stream.recipients.views

import android.text.Editable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.stream.recipients.adapters.RecipientsDropDownAdapter
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.tokenautocomplete.TokenCompleteTextView

/**
 * Responsible for rendering the RecipientAutoCompleteView, showing the currently added recipients,
 * and an autocomplete drop-down panel for searching for new recipients.
 */
class RecipientsAutoCompleteViewHolder(itemView: View,
                                       isSingleRecipient: Boolean,
                                       showDropDown: Boolean,
                                       private var mSearchRecipientType: String?,
                                       private val mListener: RecipientsAutoCompleteViewHolderListener) :
        RecyclerView.ViewHolder(itemView) {
    private val mRecipientsAutoCompleteView: RecipientsAutoCompleteView =
            itemView.findViewById(R.id.autoCompleteViewRecipients)

    private val mAdapter = RecipientsDropDownAdapter()

    // These recipients are always present in the drop down
    private val mDropDownRecipients = mutableListOf<BaseRecipient>()

    // Some searches can only be performed with a certain parameter
    // i.e. Preset for parent messages, searches are locked to contain 'Parents'
    private var mLockedQuery: String? = null

    // Identifies the latest search, so only its response updates the drop down.
    private var mSearchRequestId = 0

    init {
        mRecipientsAutoCompleteView.setIsSingleRecipient(isSingleRecipient)

        mRecipientsAutoCompleteView.setTokenListener(object : TokenCompleteTextView.TokenListener<BaseRecipient> {
            // The added token is registered with the adapter as filter-ignored, and the listener
            // is called even when the token is null.
            override fun onTokenAdded(token: BaseRecipient?) {
                token?.let {
                    mAdapter.addFilterIgnoredRecipient(token)
                }
                mListener.onRecipientAdded(token)

                setContentDescForTest(mRecipientsAutoCompleteView)
            }

            override fun onTokenRemoved(token: BaseRecipient?) {
                mAdapter.removeFilterIgnoredRecipient(token)
                mListener.onRecipientRemoved(token)

                token?.let {
                    removeRecipient(token)
                }

                setContentDescForTest(mRecipientsAutoCompleteView)
            }
        })

        mRecipientsAutoCompleteView.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable?) {
                // Work is skipped while the field lacks focus, but the content description is
                // still rebuilt below.
                if (mRecipientsAutoCompleteView.hasFocus()) {
                    val completionText = mRecipientsAutoCompleteView.currentCompletionText
                    // If we want to start auto-complete,
                    // and we have at least as many characters as the threshold
                    if (showDropDown && completionText.length >= RecipientsAutoCompleteView.MIN_CHARACTERS) {
                        searchRecipients(completionText)
                    } else {
                        mListener.onSearchRecipientsQueryChange(completionText)
                    }

                    // The listener receives the current token list after every focused text
                    // change, whether or not a search ran.
                    mListener.onRecipientsChanged(mRecipientsAutoCompleteView.objects)
                }
                setContentDescForTest(mRecipientsAutoCompleteView)
            }
        })

        mRecipientsAutoCompleteView.setAdapter(mAdapter)
    }

    fun setEnabled(isEnabled: Boolean) {
        mRecipientsAutoCompleteView.isEnabled = isEnabled
    }

    fun setDropDownAnchor(viewId: Int) {
        mRecipientsAutoCompleteView.setDropDownAnchor(viewId)
    }

    fun setIsSingleRecipient(isSingleRecipient: Boolean) {
        mRecipientsAutoCompleteView.setIsSingleRecipient(isSingleRecipient)
    }

    fun clearRecipients() {
        mRecipientsAutoCompleteView.clearRecipients()
    }

    fun setRecipients(recipients: List<BaseRecipient>) {
        for (recipient in recipients) {
            mRecipientsAutoCompleteView.addObject(recipient)
        }
    }

    fun addRecipient(recipient: BaseRecipient) {
        mRecipientsAutoCompleteView.addObject(recipient)
    }

    fun removeRecipient(recipient: BaseRecipient) {
        mRecipientsAutoCompleteView.removeObject(recipient)
    }

    fun clearCompletionText() {
        // Clear the current autocomplete text
        val completionText = mRecipientsAutoCompleteView.currentCompletionText
        // lastIndexOf finds the completion text where it sits after the tokens: in "X, Y, pa" with
        // completion "pa" it returns 6, and characters 6 to 8 are deleted. An empty completion
        // matches at the end and deletes nothing.
        val startIndex = mRecipientsAutoCompleteView.editableText.toString()
                .lastIndexOf(completionText)
        if (startIndex != -1) {
            mRecipientsAutoCompleteView.editableText
                    .delete(startIndex, startIndex + completionText.length)
        }
    }

    fun handlePresetGroupRecipient(group: Group) {
        // Always show the option to message the group
        // This means 0 threshold always and can show even if there are characters in the search
        mRecipientsAutoCompleteView.setThreshold(0)

        mSearchRecipientType = "parent_group"
        // From here on the locked query replaces the typed text in every search, and calling this
        // twice adds the group twice to the pinned list.
        mLockedQuery = "${group.name} (Parents)"

        mDropDownRecipients.add(group)
    }

    private fun searchRecipients(query: String) {
        // Typing "ab" then "abc" gives ids 1 and 2; if the response for 1 arrives later, 1 differs
        // from 2 and that response is dropped, in both the success and the error path.
        val requestId = ++mSearchRequestId
        // Show a user loading in the drop down
        val recipients = arrayListOf(RecipientDropDownLoadingViewHolder.loadingUser)
        // The loading placeholder stays in the list if the result or its data is null.
        mAdapter.recipients = recipients

        launchUI(itemView) {
            try {
                val result = withIO {
                    OneAPI.service.getRecipients(
                            mLockedQuery
                                    ?: query, mSearchRecipientType, true)
                }
                if (requestId != mSearchRequestId) return@launchUI

                // Null entries are dropped, and the pinned recipients are appended after the
                // search results.
                result?.data?.let { pageRecipients ->
                    mAdapter.recipients = pageRecipients.filterNotNull() + mDropDownRecipients
                }
            } catch (networkError: NetworkError) {
                if (requestId != mSearchRequestId) return@launchUI
                // A failed latest search empties the drop-down.
                mAdapter.recipients = ArrayList()

                LogUtil.e { "Error searching recipients" }
            }
        }
    }

    companion object {

        val LAYOUT_ID = R.layout.recipients_auto_complete_item

        /**
         * Tokens Ann and Bo with "ca" typed give "Ann,Bo,ca", and a null name appears as "null".
         * Any exception is swallowed, which leaves the previous description in place.
         */
        private fun setContentDescForTest(autoCompleteView: RecipientsAutoCompleteView) {
            try {
                val names = autoCompleteView.objects?.map { recipient ->
                    recipient?.name
                }?.toMutableList()

                names?.apply {
                    val currentName = autoCompleteView.currentCompletionText
                    add(currentName)
                }

                val contentDesc = names?.joinToString(",")

                autoCompleteView.contentDescription = contentDesc
            } catch (e: Exception) { }
        }
    }

    /**
     * These callbacks are invoked from the token and text listeners that init attaches to the
     * field.
     */
    interface RecipientsAutoCompleteViewHolderListener {
        fun onRecipientAdded(recipient: BaseRecipient?)
        fun onRecipientRemoved(recipient: BaseRecipient?)
        fun onRecipientsChanged(recipients: List<BaseRecipient>)
        fun onSearchRecipientsQueryChange(query: String?)
    }
}
