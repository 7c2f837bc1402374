/*
 * Backs a filterable drop-down of recipient suggestions. Three collections work together:
 * mRecipients is the full source, mFilterIgnoredRecipients is a set, and mFilteredRecipients is
 * what the list actually shows. The client callbacks expose the first two to a
 * RecipientsDropDownFilter built with this adapter. setFilteredRecipients is where results come
 * back, replacing the visible rows and notifying. Each row is either a loading placeholder, drawn
 * without a holder and not clickable, or a normal recipient row with a reused holder.
 */
package com.edmodo.androidlibrary.recipients.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.recipients.views.RecipientDropDownLoadingViewHolder;
import com.edmodo.androidlibrary.recipients.views.RecipientViewHolder;
import com.edmodo.androidlibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecipientsDropDownAdapter extends BaseAdapter implements Filterable, RecipientsDropDownFilter.RecipientsFilterClient {

    private static final int TYPE_LOADING = 0;
    /**
     * ListView requires view types to lie between 0 and getViewTypeCount() - 1, which these two
     * values satisfy.
     */
    private static final int TYPE_NORMAL = 1;

    private List<BaseRecipient> mRecipients;
    private Set<BaseRecipient> mFilterIgnoredRecipients;
    private List<BaseRecipient> mFilteredRecipients;

    public RecipientsDropDownAdapter() {
        mRecipients = new ArrayList<>();
        mFilterIgnoredRecipients = new HashSet<>();
        mFilteredRecipients = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Counts only filtered rows, so the list stays empty until setFilteredRecipients has been
        // called.
        return mFilteredRecipients.size();
    }

    @Override
    public BaseRecipient getItem(int position) {
        return mFilteredRecipients.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingViewType(position) ?  TYPE_LOADING : TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        BaseRecipient recipient = getItem(position);
        int recipientType = recipient.getRecipientType();
        long result;

        switch (recipientType) {
            // User, teacher group and class recipients.
            case BaseRecipient.USER:
            case BaseRecipient.GROUP:
            case BaseRecipient.TOPIC:
                // These recipient types are assumed to implement LongIdentifiable;
                // any other code throws.
                result = ((LongIdentifiable) recipient).getId();
                break;

            // Community recipient.
            case BaseRecipient.COMMUNITY:
                result = ((Community) recipient).getEntityId();
                break;

            default:
                throw new IllegalArgumentException("Invalid recipient type.");
        }

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View result;
        switch (type) {
            // The loading row ignores convertView and is inflated fresh on every call.
            case TYPE_LOADING:
                // Loading view doesn't have view holder.
                result = ViewUtil.inflateView(RecipientDropDownLoadingViewHolder.LAYOUT_ID, parent);
                break;

            default: {
                // ListView recycles views by view type, so a non-null convertView here came from a
                // normal row and already carries a RecipientViewHolder tag.
                if (convertView == null) {
                    View itemView = ViewUtil.inflateView(RecipientViewHolder.LAYOUT_ID, parent);
                    itemView.setTag(new RecipientViewHolder(itemView));
                    convertView = itemView;
                }

                result = convertView;
                RecipientViewHolder holder = (RecipientViewHolder) result.getTag();
                // Every row gets false for the selected flag.
                holder.setRecipient(getItem(position), false);
            }
        }

        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling the loading row keeps it from being clicked or selected in the drop-down.
        return getItemViewType(position) != TYPE_LOADING;
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter object bound to this adapter.
        return new RecipientsDropDownFilter(this);
    }

    //-----------------------------------------------------------------------------------------------
    // Implements RecipientsDropDownFilter.RecipientsFilterClient callbacks.
    //-----------------------------------------------------------------------------------------------

    @Override
    public List<BaseRecipient> getRecipients() {
        return mRecipients;
    }

    @Override
    public void setFilteredRecipients(List<BaseRecipient> recipients) {
        mFilteredRecipients.clear();
        mFilteredRecipients.addAll(recipients);
        notifyDataSetChanged();
    }

    @Override
    public Set<BaseRecipient> getFilterIgnoredRecipients() {
        return mFilterIgnoredRecipients;
    }

    //-----------------------------------------------------------------------------------------------
    // Public APIs.
    //-----------------------------------------------------------------------------------------------

    public void setRecipients(List<BaseRecipient> recipients) {
        // Stores the caller's list itself, not a copy, so later changes the caller makes show up
        // through getRecipients. filter(null) runs with an empty constraint. android.widget.Filter
        // does the work off the UI thread and publishes afterwards, so the visible rows update
        // after this method returns.
        mRecipients = recipients;

        // Clears and filters.
        getFilter().filter(null);
    }

    public void addFilterIgnoredRecipient(BaseRecipient recipient) {
        // This only redraws. mFilteredRecipients is not recomputed here; the shown list changes
        // only when setFilteredRecipients next runs.
        mFilterIgnoredRecipients.add(recipient);
        notifyDataSetChanged();
    }

    public void removeFilterIgnoredRecipient(BaseRecipient recipient) {
        // Removing a recipient that is not in the set changes nothing apart from the redraw.
        mFilterIgnoredRecipients.remove(recipient);
        notifyDataSetChanged();
    }

    //-----------------------------------------------------------------------------------------------
    // Utility methods.
    //-----------------------------------------------------------------------------------------------

    private boolean isLoadingViewType(int position) {
        // Runs for every row through getItemViewType and isEnabled. The position must be within
        // the filtered list, or getItem throws.
        BaseRecipient recipient = getItem(position);

        // The loading placeholder is a user with the minimum int id.
        return recipient instanceof User && ((User) recipient).getId() == -2147483648L;
    }
}
