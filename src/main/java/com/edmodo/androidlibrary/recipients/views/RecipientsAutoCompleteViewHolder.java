package com.edmodo.androidlibrary.recipients.views;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.GetRecipientsRequest;
import com.edmodo.androidlibrary.recipients.adapters.RecipientsDropDownAdapter;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.widget.RecipientsAutoCompleteView;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This ViewHolder contains a {@link RecipientsAutoCompleteView} to support token UI
 * for multiple recipients selection.
 *
 * You must call {@link #setDropDownAnchor(int)}, and provide a valid ID for it, to show
 * reasonable drop down view. The ID is the view ID of a view you want the drop down view to be
 * anchored to.
 *
 * Usage:
 * 1. Inflate LAYOUT_ID in ViewHolder.onCreateViewHolder().
 * 2. Create a RecipientsAutoCompleteViewHolder instance with the inflated view.
 * 3. Provide a drop down anchor view id by calling {@link #setDropDownAnchor(int)}.
 */
public class RecipientsAutoCompleteViewHolder extends RecyclerView.ViewHolder {

    //
    // Constants
    //

    public static final int LAYOUT_ID = R.layout.recipients_auto_complete_item;
    private static final Class CLASS = RecipientsAutoCompleteViewHolder.class;

    //
    // Attributes
    //

    private final RecipientsAutoCompleteViewHolderListener mListener;
    private final RecipientsAutoCompleteView mRecipientsAutoCompleteView;
    private final RecipientsDropDownAdapter mAdapter = new RecipientsDropDownAdapter();

    @Nullable
    private String mSearchRecipientType;
    /**
     * Once set, every search uses this text in place of what the user types.
     */
    private String mLockedQuery;
    /**
     * Appended to every successful search result, so the preset group stays in the drop down.
     */
    private List<BaseRecipient> mDropDownRecipients = new ArrayList<>();
    /**
     * Identifies the latest search, so only its response updates the drop down.
     */
    private int mSearchRequestId;

    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param itemView The inflated item view from Layout ID.
     * @param singleRecipient true if only a single recipient can be selected.
     * @param showDropDown true if it displays related recipients as user types.
     * @param searchRecipientType If non null, searching recipients API will only query this
     *                            recipient type.
     * @param listener The listener to be notified when related events occur in the
     *                 RecipientsAutoCompleteViewHolder.
     */
    public RecipientsAutoCompleteViewHolder(final View itemView, boolean singleRecipient,
            final boolean showDropDown, @Nullable String searchRecipientType,
            @NotNull RecipientsAutoCompleteViewHolderListener listener) {
        super(itemView);

        mListener = listener;
        mSearchRecipientType = searchRecipientType;

        mRecipientsAutoCompleteView = (RecipientsAutoCompleteView)
                itemView.findViewById(R.id.auto_complete_view_recipients);
        mRecipientsAutoCompleteView.setIsSingleRecipient(singleRecipient);
        mRecipientsAutoCompleteView.setTokenListener(
                new TokenCompleteTextView.TokenListener<BaseRecipient>() {
                    @Override
                    public void onTokenAdded(BaseRecipient recipient) {
                        // The adapter skips recipients that are already tokens, so the drop down
                        // does not offer them again.
                        mAdapter.addFilterIgnoredRecipient(recipient);
                        mListener.onRecipientAdded(recipient);
                    }

                    @Override
                    public void onTokenRemoved(BaseRecipient recipient) {
                        mAdapter.removeFilterIgnoredRecipient(recipient);
                        mListener.onRecipientRemoved(recipient);

                        // Removes the object from the view after the listener has been told,
                        // within the token removed callback.
                        removeRecipient(recipient);
                    }
                });
        mRecipientsAutoCompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes made in code while the view has no focus, such as adding tokens,
                // neither search nor notify the listener.
                if (mRecipientsAutoCompleteView.hasFocus()) {
                    String query = mRecipientsAutoCompleteView.getCurrentCompletionText();
                    // Queries shorter than two characters, or any query when the drop down is off,
                    // go to the listener instead of the network.
                    if (!showDropDown || query.length() < RecipientsAutoCompleteView.MIN_CHARACTERS) {
                        mListener.onSearchRecipientsQueryChange(query);
                    } else {
                        searchRecipients(query);
                    }

                    // Sent after every focused text change, whether or not a search ran.
                    mListener.onRecipientsChanged(mRecipientsAutoCompleteView.getObjects());
                }
            }
        });
        mRecipientsAutoCompleteView.setAdapter(mAdapter);
    }

    //
    // Setter Methods
    //

    /**
     * Enable the CompleteTextView.
     *
     * @param enabled true to enable, false to disable.
     */
    public void setEnabled(boolean enabled) {
        mRecipientsAutoCompleteView.setEnabled(enabled);
    }

    /**
     * Set the drop down view anchor.
     *
     * You must call this method to show the drop down view properly.
     *
     * @param id The ID of a view you want the drop down view to be anchored to.
     */
    public void setDropDownAnchor(int id) {
        mRecipientsAutoCompleteView.setDropDownAnchor(id);
    }

    /**
     * Set whether it's a single recipient.
     *
     * If true, only the first selected recipient will be added to the CompleteTextView;
     * otherwise, multiple recipients can be selected and added to the CompleteTextView.
     */
    public void setIsSingleRecipient(boolean isSingleRecipient) {
        mRecipientsAutoCompleteView.setIsSingleRecipient(isSingleRecipient);
    }

    /**
     * Clear all recipients in the CompleteTextView.
     */
    public void clearRecipients() {
        mRecipientsAutoCompleteView.clearRecipients();
    }

    /**
     * Add the recipients to the CompleteTextView.
     *
     * @param recipients       The list of recipients to set.
     */
    public void setRecipients(List<BaseRecipient> recipients) {
        for (BaseRecipient recipient : recipients) {
            mRecipientsAutoCompleteView.addObject(recipient);
        }
    }

    /**
     * Add the recipient in the CompleteTextView.
     *
     * @param recipient The recipient to add.
     */
    public void addRecipient(BaseRecipient recipient) {
        mRecipientsAutoCompleteView.addObject(recipient);
    }

    /**
     * Remove the recipient in the CompleteTextView.
     *
     * @param recipient The recipient to remove.
     */
    public void removeRecipient(BaseRecipient recipient) {
        mRecipientsAutoCompleteView.removeObject(recipient);
    }

    /**
     * Remove the completion text from the token CompleteTextView.
     */
    public void clearCompletionText() {
        String completionObject = mRecipientsAutoCompleteView.getCurrentCompletionText();
        String finalText = mRecipientsAutoCompleteView.getEditableText().toString();
        // The last match is taken because the completion text is at the end; an earlier token with
        // the same text stays.
        int start = finalText.lastIndexOf(completionObject);
        if (start != -1) {
            mRecipientsAutoCompleteView.getEditableText().delete(start,
                    start + completionObject.length());
        }
    }

    /**
     * Set a preselected Group recipient with its parents tag enabled. Searches are then
     * limited to the parents of this group.
     *
     * @param group The preselected Group recipient.
     */
    public void handlePresetGroupRecipient(Group group) {
        // A threshold of 0 lets the drop down open without typed characters, since the query is
        // locked.
        mRecipientsAutoCompleteView.setThreshold(0);
        mSearchRecipientType = "parent_group";
        mLockedQuery = group.getName() + " (Parents)";
        // Kept in the list so each search result lists the preset group as well.
        mDropDownRecipients.add(group);
    }

    //
    // Private Methods
    //

    private void searchRecipients(String query) {
        final int requestId = ++mSearchRequestId;
        List<BaseRecipient> recipients = new ArrayList<>();
        // A single loading row stands in until the request answers, replacing the previous results
        // at once.
        recipients.add(RecipientDropDownLoadingViewHolder.getLoadingUser());
        mAdapter.setRecipients(recipients);

        if (mLockedQuery != null) {
            // If not null, it means the recipients contains one preselected Group, which is shown
            // with its parents tag; so it's locked in the chips view.
            // So query won't be the input the user types, but the name and its parents tag.
            query = mLockedQuery;
        }

        GetRecipientsRequest getRecipientsRequest =
                new GetRecipientsRequest(query, mSearchRecipientType,
                        new NetworkCallback<List<BaseRecipient>>() {
                            @Override
                            public void onSuccess(List<BaseRecipient> result) {
                                if (requestId != mSearchRequestId) {
                                    return;
                                }
                                // Adds to the list the callback receives, so the preset group is
                                // appended after the server results.
                                result.addAll(mDropDownRecipients);
                                mAdapter.setRecipients(result);
                            }

                            @Override
                            public void onError(NetworkError error) {
                                if (requestId != mSearchRequestId) {
                                    return;
                                }
                                // On error the loading row is replaced with an empty list so it
                                // does not stay shown.
                                mAdapter.setRecipients(new ArrayList<BaseRecipient>());
                                LogUtil.e(CLASS, "Error searching recipients", error);
                            }
                        });
        // Each keystroke past two characters queues its own request; only the latest request's
        // results are applied.
        getRecipientsRequest.addToQueue();
    }

    //
    // Inner Classes
    //

    /**
     * A listener used when related events happened in the {@link RecipientsAutoCompleteViewHolder}
     */
    public interface RecipientsAutoCompleteViewHolderListener {

        /**
         * Called when a {@link BaseRecipient} is added into the
         * {@link RecipientsAutoCompleteView}.
         */
        void onRecipientAdded(BaseRecipient recipient);

        /**
         * Called when a {@link BaseRecipient} is removed from the
         * {@link RecipientsAutoCompleteView}.
         */
        void onRecipientRemoved(BaseRecipient recipient);

        /**
         * Called when all recipients in the {@link RecipientsAutoCompleteView} changed.
         */
        void onRecipientsChanged(List<BaseRecipient> recipients);

        /**
         * Called when the recipients query string is changed.
         */
        void onSearchRecipientsQueryChange(String newQuery);
    }
}
