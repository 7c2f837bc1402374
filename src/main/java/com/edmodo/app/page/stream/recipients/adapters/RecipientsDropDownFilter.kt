package com.edmodo.app.page.stream.recipients.adapters

import android.widget.Filter

import com.edmodo.app.model.datastructure.recipients.BaseRecipient

import java.util.ArrayList

class RecipientsDropDownFilter(
    /**
     * A client instance that will be used to communicate with the filter target.
     */
    private val mClient: RecipientsFilterClient
) : Filter() {
    /**
     * This method invoked on a background thread and does the actual filtering operation.
     *
     * @param constraint The constraint used to filter the data
     * @return The results of the filtering operation
     */
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        // Both collections are read on the filter's background thread while the UI thread may
        // still replace or modify them.
        val entities = mClient.recipients
        val filterIgnoredRecipients = mClient.filterIgnoredRecipients

        // Create a filtered list of recipients using the client's ignore list.
        val filteredRecipients = ArrayList<BaseRecipient>()
        for (recipient in entities) {
            // The match relies on BaseRecipient equals and hashCode, since the ignore list is a
            // set.
            if (!filterIgnoredRecipients.contains(recipient)) {
                filteredRecipients.add(recipient)
            }
        }
        val filteredResults = FilterResults()
        filteredResults.count = filteredRecipients.size
        // The result is a fresh ArrayList, so the cast in publishResults succeeds; returning
        // another List type would publish null and empty the dropdown.
        filteredResults.values = filteredRecipients
        return filteredResults
    }

    /**
     * Invoked to publish the results of the earlier [performFiltering], on the UI thread.
     *
     * @param constraint The constraint used to filter the data
     * @param results The results of the filtering operation.
     */
    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        // Update the client's list of recipients.
        val filteredRecipients = results?.values as? ArrayList<BaseRecipient>
        // Passing null here clears the client's visible list.
        mClient.setFilteredRecipients(filteredRecipients)
    }

    /**
     * Interface used for capturing the methods the class needs.
     */
    interface RecipientsFilterClient {
        /**
         * Sets the list of filtered recipients, presumably to display them.
         *
         * @param filteredRecipients The filtered list.
         */
        fun setFilteredRecipients(filteredRecipients: List<BaseRecipient>?)

        /**
         * Setting this property is expected to trigger a new filtering pass, as
         * RecipientsDropDownAdapter does.
         */
        var recipients: List<BaseRecipient>

        /**
         * Gets the filter-ignored recipients.
         *
         * @return The filter-ignored recipients.
         */
        val filterIgnoredRecipients: Set<BaseRecipient>
    }
}
