/*
 * Shows the category chooser that the activity uses as its root screen for the ALL and
 * CLASS_AND_GROUP share types. It reads the share type from arguments or saved state and builds a
 * SelectRecipientsAdapter from it. It hands the adapter the host activity as its click listener,
 * so category taps reach the activity rather than this fragment. Call order matters: onAttach
 * captures the listener before onCreateView builds the adapter.
 */
package com.edmodo.androidlibrary.recipients;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.BaseFragment;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.recipients.adapters.SelectRecipientsAdapter;
import com.edmodo.androidlibrary.widget.itemdecoration.EdmodoDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectRecipientsFragment extends BaseFragment {

    //===============================================================================================
    // Factory Methods
    //===============================================================================================

    public static SelectRecipientsFragment newInstance(ShareType type) {
        Bundle args = new Bundle();
        args.putSerializable("share_type", type);
        SelectRecipientsFragment fragment = new SelectRecipientsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    //===============================================================================================
    // Fields
    //===============================================================================================

    private List<BaseRecipient> mRecipients;

    private ShareType mShareType;
    private SelectRecipientsAdapter mAdapter;
    private SelectRecipientsAdapter.SelectRecipientsAdapterListener mSelectRecipientsAdapterListener;

    public SelectRecipientsFragment() {
        mRecipients = new ArrayList<>();
    }

    //===============================================================================================
    // Lifecycle
    //===============================================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments. Both carry the same share type, but the
        // recipient list only comes from saved state.
        if (savedInstanceState != null) {
            mRecipients = savedInstanceState.getParcelableArrayList("recipients");
            mShareType = (ShareType) savedInstanceState.getSerializable("share_type");
        } else {
            mShareType = (ShareType) getArguments().getSerializable("share_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.select_recipients_fragment, container, false);

        RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view_select_recipients);
        // The divider follows the layout manager's orientation, which is vertical by default for
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EdmodoDividerItemDecoration(getActivity(), layoutManager.getOrientation()));

        // The listener must already be set here, which holds because a fragment is attached before
        // its view is created.
        mAdapter = new SelectRecipientsAdapter(mShareType, mSelectRecipientsAdapterListener);
        recyclerView.setAdapter(mAdapter);

        return mainView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement the adapter listener. The cast fails at attach time with a
            // message naming the host, rather than later on a click.
            mSelectRecipientsAdapterListener = (SelectRecipientsAdapter.SelectRecipientsAdapterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SelectRecipientsAdapterListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast requires mRecipients to be an ArrayList; both the constructor and the
        // saved-state restore provide one.
        outState.putParcelableArrayList("recipients", (ArrayList) mRecipients);
        outState.putSerializable("share_type", mShareType);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.share_with);
    }
}
