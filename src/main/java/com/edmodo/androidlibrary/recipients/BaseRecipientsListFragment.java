/*
 * Abstract base for paged, searchable recipient lists whose recipient kind comes from the
 * subclass's getRecipientType. That type is used both for each GetRecipientsRequest page and for
 * the auto-complete view. The selection is restored from the arguments or the saved state,
 * mirrored into the auto-complete view, and filtered out of every downloaded page so selected
 * recipients do not appear twice. Selection changes come from RecipientClicked bus events, handled
 * while started, and from the auto-complete callbacks. Most of those paths pass a fresh copy of
 * the selection to the hosting activity, which must implement SelectRecipientsListener.
 */
package com.edmodo.androidlibrary.recipients;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.PagedRequestFragment;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SubscribeEvent;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.network.get.GetRecipientsRequest;
import com.edmodo.androidlibrary.recipients.adapters.RecipientsListAdapter;
import com.edmodo.androidlibrary.recipients.interfaces.SelectRecipientsListener;
import com.edmodo.androidlibrary.recipients.views.RecipientsAutoCompleteViewHolder;
import com.edmodo.app.util.EventBusUtil;
import com.edmodo.androidlibrary.widget.itemdecoration.EdmodoDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This fragment is used as the superclass of other fragments that
 * implement a list of recipients.
 */

public abstract class BaseRecipientsListFragment
        extends PagedRequestFragment<BaseRecipient, RecipientsListAdapter>
        implements RecipientsListAdapter.RecipientsListAdapterListener,
        RecipientsAutoCompleteViewHolder.RecipientsAutoCompleteViewHolderListener {

    /**
     * Current search text; it is sent with every page request and saved under "query".
     */
    protected String mSearchQuery;
    protected RecipientsAutoCompleteViewHolder mRecipientsAutoCompleteViewHolder;

    private boolean mIsSingleSelect;
    /**
     * Final, so the restore and replace paths fill this instance rather than swap it.
     */
    private final List<BaseRecipient> mSelectedRecipients = new ArrayList<>();

    private SelectRecipientsListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            // With no arguments the fragment starts in multi-select mode with an empty selection.
            if(args != null) {
                ArrayList<BaseRecipient> selectedRecipients = args.getParcelableArrayList
                        ("recipients");

                if (selectedRecipients != null) {
                    mSelectedRecipients.addAll(selectedRecipients);
                }

                mIsSingleSelect = args.getBoolean("single_select");
            }
        } else {
            ArrayList<BaseRecipient> recipients = savedInstanceState.getParcelableArrayList
                (
                    "recipients");
            if (recipients != null) {
                mSelectedRecipients.addAll(recipients);
            }
            mSearchQuery = savedInstanceState.getString("query");
            mIsSingleSelect = savedInstanceState.getBoolean("single_select");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The auto-complete selection area is hidden in single-select mode, where a click finishes
        // the screen at once.
        view.findViewById(R.id.container_recipients_auto_complete).setVisibility(mIsSingleSelect ?
                View.GONE : View.VISIBLE);

        mRecipientsAutoCompleteViewHolder = new RecipientsAutoCompleteViewHolder(
                view,
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCurrentUserType() ==
                        2,
                false,
                getRecipientType(),
                this);

        // Seeds the auto-complete view with the current selection, including one restored after
        // recreation.
        mRecipientsAutoCompleteViewHolder.setRecipients(mSelectedRecipients);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBusUtil.INSTANCE.register(this);
    }

    @Override
    public void onStop() {

        EventBusUtil.INSTANCE.unregister(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("recipients", (ArrayList<? extends Parcelable>)
                mSelectedRecipients);
        outState.putString("query", mSearchQuery);
        outState.putBoolean("single_select", mIsSingleSelect);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host must implement SelectRecipientsListener; otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            mListener = (SelectRecipientsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SelectRecipientsListener");
        }
    }

    @Override
    public boolean isRecipientSelected(BaseRecipient recipient) {
        return mSelectedRecipients.contains(recipient);
    }

    @Override
    public void onRecipientAdded(BaseRecipient recipient) {

        // Duplicates are ignored, and the listener is told only when the selection really changed.
        if (!mSelectedRecipients.contains(recipient)) {
            mSelectedRecipients.add(recipient);
            mAdapter.notifyDataSetChanged();

            mListener.onRecipientsChanged(new ArrayList<>(mSelectedRecipients));
        }
    }

    @Override
    public void onRecipientRemoved(BaseRecipient recipient) {
        // Also drops the recipient from the adapter's list and notifies the listener even if it
        // was not selected.
        mSelectedRecipients.remove(recipient);
        mAdapter.remove(recipient);
        mAdapter.notifyDataSetChanged();

        mListener.onRecipientsChanged(new ArrayList<>(mSelectedRecipients));
    }

    @Override
    public void onSearchRecipientsQueryChange(String query) {
        // Cancels the in-flight page request before the query changes, then reloads with the new
        // text.
        cancelPendingRequest();

        mSearchQuery = query;
        refreshData();
    }

    @Override
    public void onRecipientsChanged(List<BaseRecipient> recipients) {
        // Unlike the other change paths, this redraws nothing and does not call mListener.
        mSelectedRecipients.clear();
        mSelectedRecipients.addAll(recipients);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecipientClicked(SubscribeEvent.RecipientClicked event) {
        BaseRecipient recipient = event.getRecipient();
        boolean isSelected = event.isSelected();


        // A selected event adds the recipient and a deselected one removes it. In single-select
        // mode an add replaces the whole selection, reports it and finishes.
        if (isSelected) {
            if (mIsSingleSelect) {
                mSelectedRecipients.clear();
                mSelectedRecipients.add(recipient);
                mListener.onRecipientsChanged(new ArrayList<>(mSelectedRecipients));

                finish();
            } else {
                // Already-selected recipients are skipped, so the listener is only told about real
                // additions.
                if (!mSelectedRecipients.contains(recipient)) {
                    // Clear the typed search text before adding the recipient.
                    mRecipientsAutoCompleteViewHolder.clearCompletionText();

                    mSelectedRecipients.add(recipient);
                    mAdapter.notifyDataSetChanged();

                    mRecipientsAutoCompleteViewHolder.addRecipient(recipient);
                    mListener.onRecipientsChanged(new ArrayList<>(mSelectedRecipients));
                }
            }
        } else {
            // Removes the recipient from the selection and the auto-complete view, then reports
            // the change.
            mSelectedRecipients.remove(recipient);
            mAdapter.notifyDataSetChanged();

            mRecipientsAutoCompleteViewHolder.removeRecipient(recipient);
            mListener.onRecipientsChanged(new ArrayList<>(mSelectedRecipients));
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.recipients_fragment;
    }

    @Override
    protected RecipientsListAdapter getAdapter() {
        return new RecipientsListAdapter(this);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new EdmodoDividerItemDecoration(getContext(), RecyclerView.VERTICAL);
    }

    @Override
    protected EdmodoRequest<List<BaseRecipient>> getInitialNetworkRequest(
            NetworkCallbackWithHeaders<List<BaseRecipient>> networkCallbackWithHeaders,
            int pageNum) {
        // Both the first page and later pages send the same request with the current query and
        // type. It is kept in mPendingRequest so cancelPendingRequest can cancel it.
        mPendingRequest = new GetRecipientsRequest(mSearchQuery,
                getRecipientType(), pageNum, networkCallbackWithHeaders);

        return (OneAPIRequest) mPendingRequest;
    }

    @Override
    protected EdmodoRequest<List<BaseRecipient>> getMoreNetworkRequest(
            NetworkCallbackWithHeaders<List<BaseRecipient>> networkCallbackWithHeaders,
            int pageNum) {
        mPendingRequest = new GetRecipientsRequest(mSearchQuery,
                getRecipientType(), pageNum, networkCallbackWithHeaders);

        return (OneAPIRequest) mPendingRequest;
    }

    @Override
    protected void onInitialDataDownloaded(List<BaseRecipient> responseData) {

        // Filters on a copy so responseData is left untouched. For example, a page [A, B, C] with
        // B selected shows [A, C]; matching uses BaseRecipient equality.
        List<BaseRecipient> copy = new ArrayList<>(responseData);
        copy.removeAll(mSelectedRecipients);
        mAdapter.setList(copy);
    }

    @Override
    protected void onMoreDataDownloaded(List<BaseRecipient> responseData) {

        List<BaseRecipient> copy = new ArrayList<>(responseData);
        copy.removeAll(mSelectedRecipients);
        // Later pages are filtered the same way and appended rather than replacing the list.
        mAdapter.add(copy);
    }

    @Override
    protected void onSavedDataRestored(List<BaseRecipient> responseData) {

        // Restored data is filtered against the restored selection before display.
        List<BaseRecipient> copy = new ArrayList<>(responseData);
        copy.removeAll(mSelectedRecipients);
        mAdapter.setList(copy);
    }

    /**
     * Returns the recipient type based on the subclass implementation.
     */
    protected abstract String getRecipientType();

    /**
     * Returns the live list, not a copy, so a subclass that edits it changes the selection itself.
     */
    protected List<BaseRecipient> getSelectedRecipients() {
        return mSelectedRecipients;
    }
}
