/*
 * Android Filter that ignores the typed constraint. performFiltering copies the client's recipient
 * list minus the client's ignored set, and publishResults hands that list back to the client. Both
 * inputs are read from the client on every run, so the result follows whatever the client holds
 * when filtering starts.
 */
package com.edmodo.androidlibrary.recipients.adapters;

import android.widget.Filter;

import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Filters the recipients drop-down: every recipient of the client's list except the ignored ones
 * (those already chosen).
 */
public class RecipientsDropDownFilter extends Filter {

    /**
     * What the filter reads its lists from and hands its result to.
     */
    public interface RecipientsFilterClient {

        List<BaseRecipient> getRecipients();

        Set<BaseRecipient> getFilterIgnoredRecipients();

        /**
         * Receives the filtered list, on the UI thread.
         */
        void setFilteredRecipients(List<BaseRecipient> filteredRecipients);
    }

    private final RecipientsFilterClient mClient;

    public RecipientsDropDownFilter(RecipientsFilterClient client) {
        mClient = client;
    }

    /**
     * Runs on a background thread.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Membership is tested with the set's contains, so which recipients count as ignored
        // depends on BaseRecipient's equality; the order of the client's list is kept.
        Set<BaseRecipient> ignored = mClient.getFilterIgnoredRecipients();
        List<BaseRecipient> filteredRecipients = new ArrayList<>();
        for (BaseRecipient recipient : mClient.getRecipients()) {
            if (!ignored.contains(recipient)) {
                filteredRecipients.add(recipient);
            }
        }
        FilterResults results = new FilterResults();
        // An empty result still comes back as a list, with count 0, never as null values.
        results.count = filteredRecipients.size();
        results.values = filteredRecipients;
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The cast matches the list stored by performFiltering, the only place these results are
        // made.
        mClient.setFilteredRecipients((List<BaseRecipient>) results.values);
    }
}
