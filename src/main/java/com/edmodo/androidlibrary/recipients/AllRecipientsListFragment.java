/*
 * Lets the user pick groups as recipients from one flattened list. When no rows are loaded, it
 * sends three group-membership requests as one BundleRequest: role "student" with subtype "main",
 * role "teacher" with subtype "main", and subtype "small" with a null role. Only when all three
 * finish without error does processGroupMemberships turn them into rows: a students button, then a
 * header and the main groups for each non-empty section, each main group followed by its small
 * groups. The selection lives in mSelectedRecipients. Event-bus clicks toggle or replace it, and
 * the people picker's result overwrites it; after each change the selection is written as the
 * activity result. All lists go into the saved instance state, so a recreated fragment reuses its
 * rows instead of fetching again.
 */
package com.edmodo.androidlibrary.recipients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.Code;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SubscribeEvent;
import com.edmodo.androidlibrary.ViewStateFragment;
import com.edmodo.androidlibrary.datastructure.groups.GroupMembership;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.network.BundleRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.GetGroupMembershipsRequest;
import com.edmodo.androidlibrary.recipients.adapters.AllRecipientsListAdapter;
import com.edmodo.androidlibrary.recipients.interfaces.RecipientsSelectedListener;
import com.edmodo.androidlibrary.recipients.models.RecipientsListWrapper;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.app.util.EventBusUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.widget.itemdecoration.EdmodoDividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllRecipientsListFragment extends ViewStateFragment implements
        RecipientsSelectedListener {

    private static final int LAYOUT_ID = R.layout.fragment_all_recipients_list;
    /**
     * Used as the log tag when a membership request fails.
     */
    private static final Class CLASS = AllRecipientsListFragment.class;
    /**
     * Saved-state key for the flattened rows, so recreation can skip the network.
     */
    private static final String KEY_RECIPIENTS_LIST_WRAPPERS = "recipients_list_wrappers";

    /**
     * Uses the same argument keys that onCreate reads; the cast means the list must be an
     * ArrayList.
     */
    public static AllRecipientsListFragment newInstance(List<BaseRecipient>
            selectedRecipients, boolean isSingleSelect) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("recipients", (ArrayList<? extends Parcelable>)
                selectedRecipients);

        args.putBoolean("single_select", isSingleSelect);

        AllRecipientsListFragment fragment = new AllRecipientsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter gets this fragment as its RecipientsSelectedListener.
     */
    private AllRecipientsListAdapter mAdapter;
    /**
     * The batch currently in flight, or null before the first refresh; kept so refreshData and
     * onDestroy can cancel it.
     */
    private BundleRequest mCurrentBundleRequest;

    private boolean mIsSingleSelect;
    private List<BaseRecipient> mSelectedRecipients;

    /**
     * Raw results of the three membership requests; each success callback overwrites its own list.
     */
    private List<GroupMembership> mClassMemberships;
    private List<GroupMembership> mGroupMemberships;
    /**
     * addSmallGroups removes entries from this list as they are placed, so after processing it
     * holds only small groups that matched no shown parent.
     */
    private List<GroupMembership> mSmallGroupMemberships;
    /**
     * Rows handed to the adapter; when it is empty, onCreateView treats the data as not loaded.
     */
    private List<RecipientsListWrapper> mRecipientsListWrappers;

    /**
     * Every list starts non-null, so onCreateView and the callbacks can use them even before any
     * data arrives.
     */
    public AllRecipientsListFragment() {
        mAdapter = new AllRecipientsListAdapter(this);
        mSelectedRecipients = new ArrayList<>();
        mClassMemberships = new ArrayList<>();
        mGroupMemberships = new ArrayList<>();
        mSmallGroupMemberships = new ArrayList<>();
        mRecipientsListWrappers = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the selection and mode come from the arguments. On recreation every
        // list is replaced by the instance saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            ArrayList<BaseRecipient> selectedRecipients = args.getParcelableArrayList("recipients");

            if (selectedRecipients != null) {
                mSelectedRecipients.addAll(selectedRecipients);
            }

            mIsSingleSelect = args.getBoolean("single_select");
        } else {
            mIsSingleSelect = savedInstanceState.getBoolean("single_select");
            mSelectedRecipients = savedInstanceState.getParcelableArrayList("recipients");
            mClassMemberships = savedInstanceState.getParcelableArrayList("class");
            mGroupMemberships = savedInstanceState.getParcelableArrayList("group");
            mSmallGroupMemberships = savedInstanceState.getParcelableArrayList("small_groups");
            mRecipientsListWrappers = savedInstanceState.getParcelableArrayList
                    (KEY_RECIPIENTS_LIST_WRAPPERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EdmodoDividerItemDecoration(getContext(), RecyclerView.VERTICAL));

        recyclerView.setAdapter(mAdapter);

        // Rows restored from saved state are shown directly; only an empty row list triggers a
        // fetch.
        if (mRecipientsListWrappers.isEmpty()) {
            refreshData();
        } else {
            // setAdapterData switches straight to the normal view, so the loading view only shows
            // briefly.
            showLoadingView();
            setAdapterData();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so bus events are handled only while the
        // fragment is started.
        EventBusUtil.INSTANCE.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle();
    }

    @Override
    public void onStop() {

        EventBusUtil.INSTANCE.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Cancels any membership batch still in flight before the fragment is destroyed.
        cancelRequests();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The request code used when launching the student picker in
            // onShowStudentRecipients. Its result replaces the whole selection.
            case Code.RECIPIENTS_PICK_PEOPLE:

                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK the picker is expected to return the full selection under
                    // "recipients".
                    ArrayList<BaseRecipient> selectedRecipients = data.getParcelableArrayListExtra
                            ("recipients");

                    // Clear-then-add replaces the selection and keeps the same list instance.
                    mSelectedRecipients.clear();
                    mSelectedRecipients.addAll(selectedRecipients);
                    setActivityResult();

                    setTitle();
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Keys must match the ones read back in onCreate's restore branch.
        outState.putBoolean("single_select", mIsSingleSelect);
        outState.putParcelableArrayList("recipients", (ArrayList<? extends Parcelable>)
                mSelectedRecipients);
        outState.putParcelableArrayList("class", (ArrayList<? extends Parcelable>) mClassMemberships);
        outState.putParcelableArrayList("group", (ArrayList<? extends Parcelable>) mGroupMemberships);
        outState.putParcelableArrayList("small_groups", (ArrayList<? extends Parcelable>)
                mSmallGroupMemberships);
        outState.putParcelableArrayList(KEY_RECIPIENTS_LIST_WRAPPERS, (ArrayList<? extends
                Parcelable>) mRecipientsListWrappers);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isRecipientSelected(BaseRecipient recipient) {
        // Membership uses BaseRecipient equality through List.contains.
        return mSelectedRecipients.contains(recipient);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecipientClicked(SubscribeEvent.GroupRecipientClicked event) {
        Group clickedGroup = event.getGroup();

        // In single-select mode a click replaces the selection and closes the screen. The result
        // is set before finish(), so it is delivered when the activity finishes.
        if (mIsSingleSelect) {
            mSelectedRecipients.clear();
            mSelectedRecipients.add(clickedGroup);

            setActivityResult();
            finish();
        } else {
            // Removal and addition both redraw the whole list so every row's selected state is
            // re-evaluated.
            if (mSelectedRecipients.contains(clickedGroup)) {
                mSelectedRecipients.remove(clickedGroup);
                mAdapter.notifyDataSetChanged();
            } else {
                mSelectedRecipients.add(clickedGroup);
                mAdapter.notifyDataSetChanged();
            }
        }

        // Runs in both modes, so the activity result always carries the latest selection.
        setActivityResult();
        setTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowStudentRecipients(SubscribeEvent.ShowStudentRecipients event) {
        // Passes the current selection so the student picker starts with it already selected; its
        // result is handled under request code Code.RECIPIENTS_PICK_PEOPLE.
        Intent intent = SelectRecipientsActivity.createIntent(getContext(), ShareType.PEOPLE,
                mSelectedRecipients, false, false);

        ActivityUtil.startActivityForResult(this, intent, Code.RECIPIENTS_PICK_PEOPLE);
    }

    @Override
    protected int getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    protected int getNoDataStringResId() {
        // Zero means no no-data text; with shouldShowNoDataView returning false it is not needed.
        return 0;
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        // Pull-to-refresh reloads everything through refreshData.
        return new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        };
    }

    @Override
    protected View.OnClickListener getRetryButtonClickListener() {
        // Retry from the error view reloads everything through refreshData.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshData();
            }
        };
    }

    @Override
    protected boolean shouldShowNoDataView() {
        // A loaded list always holds at least the students button row, so an empty-data view does
        // not apply.
        return false;
    }

    /**
     * Guarded by isAdded because it is also called from event and result callbacks. With 3
     * selected the title is assign_x formatted with 3; with none it is the plain assign string.
     */
    private void setTitle() {
        if (isAdded()) {
            String title;

            int numOfSelectedRecipients = mSelectedRecipients.size();

            if (numOfSelectedRecipients > 0) {
                title = getString(R.string.assign_x, mSelectedRecipients.size());
            } else {
                title = getString(R.string.assign);
            }

            getActivity().setTitle(title);
        }
    }

    private void cancelRequests() {
        if (mCurrentBundleRequest != null) {
            mCurrentBundleRequest.cancelAllRequests();
        }
    }

    /**
     * Shows the loading view, cancels any previous batch and clears the old rows before building a
     * new batch, so a stale list is never shown and an older batch cannot rebuild rows later. The
     * requests are only collected here; addToQueue at the end sends them together.
     */
    private void refreshData() {

        showLoadingView();
        cancelRequests();
        mRecipientsListWrappers.clear();

        BundleRequest.BundleRequestCallback callback = new BundleRequest.BundleRequestCallback() {
            @Override
            public void onAllRequestsFinished(Bundle responses, boolean hasError) {
                // Stops the refresh indicator whatever the outcome.
                setRefreshing(false);

                // A failure in any of the three requests shows the error view; the per-request
                // onError callbacks only log.
                if (hasError) {
                    showErrorView();
                } else {
                    // Rows are rebuilt only when every request succeeded, which is why
                    // mRecipientsListWrappers was cleared up front.
                    processGroupMemberships();
                }
            }
        };

        mCurrentBundleRequest = new BundleRequest(callback);

        // Get main class group memberships
        String role = "student";
        String subtype = "main";

        mCurrentBundleRequest.addRequest(new GetGroupMembershipsRequest(role, subtype, new
                NetworkCallback<List<GroupMembership>>() {
            @Override
            public void onSuccess(List<GroupMembership> groupMemberships) {

                // Clear-then-add replaces the previous contents, so repeated refreshes do not
                // duplicate memberships.
                mClassMemberships.clear();
                mClassMemberships.addAll(groupMemberships);
            }

            @Override
            public void onError(NetworkError error) {
                LogUtil.e(CLASS, "Error retrieving class group memberships.", error);
            }
        }));

        // Get main groups memberships
        role = "teacher";
        subtype = "main";

        mCurrentBundleRequest.addRequest(new GetGroupMembershipsRequest(role, subtype, new
                NetworkCallback<List<GroupMembership>>() {
            @Override
            public void onSuccess(List<GroupMembership> groupMemberships) {

                mGroupMemberships.clear();
                mGroupMemberships.addAll(groupMemberships);
            }

            @Override
            public void onError(NetworkError error) {
                LogUtil.e(CLASS, "Error retrieving group group memberships.", error);
            }
        }));

        // Get small groups memberships
        role = null;
        subtype = "small";

        mCurrentBundleRequest.addRequest(new GetGroupMembershipsRequest(role, subtype, new
                NetworkCallback<List<GroupMembership>>() {
            @Override
            public void onSuccess(List<GroupMembership> groupMemberships) {

                mSmallGroupMemberships.clear();
                mSmallGroupMemberships.addAll(groupMemberships);
            }

            @Override
            public void onError(NetworkError error) {
                LogUtil.e(CLASS, "Error retrieving small group memberships.", error);
            }
        }));

        // Nothing goes over the network until this call; the callback above runs once after all
        // three requests finish.
        mCurrentBundleRequest.addToQueue();
    }

    private void processGroupMemberships() {

        // The students button row is always first, whatever the memberships hold.
        mRecipientsListWrappers.add(new RecipientsListWrapper(RecipientsListWrapper.Type
                .STUDENTS_BUTTON));

        // Process section headers and main groups
        if (mClassMemberships.size() > 0) {
            mRecipientsListWrappers.add(new RecipientsListWrapper(RecipientsListWrapper.Type
                    .SECTION_HEADER, getString(R.string.classes)));

            for (int i = 0; i < mClassMemberships.size(); i++) {
                GroupMembership groupMembership = mClassMemberships.get(i);

                mRecipientsListWrappers.add(new RecipientsListWrapper(RecipientsListWrapper.Type
                        .MAIN_GROUP, groupMembership));

                // Only parents reporting at least one small group scan the small-group list.
                if (groupMembership.getGroup().getNumOfSmallGroups() > 0) {
                    addSmallGroups(groupMembership.getGroup().getId());
                }
            }
        }

        if (mGroupMemberships.size() > 0) {
            mRecipientsListWrappers.add(new RecipientsListWrapper(RecipientsListWrapper.Type
                    .SECTION_HEADER, getString(R.string.groups)));

            for (int i = 0; i < mGroupMemberships.size(); i++) {
                GroupMembership groupMembership = mGroupMemberships.get(i);

                mRecipientsListWrappers.add(new RecipientsListWrapper(RecipientsListWrapper.Type
                        .MAIN_GROUP, groupMembership));

                if (groupMembership.getGroup().getNumOfSmallGroups() > 0) {
                    addSmallGroups(groupMembership.getGroup().getId());
                }
            }
        }


        setAdapterData();
    }

    /**
     * Walks the fetched small groups and appends each one whose parent id matches, directly after
     * its parent row. Matches are removed through the iterator, which avoids
     * ConcurrentModificationException, so each small group is placed at most once. Small groups
     * whose parent is not listed produce no row.
     */
    private void addSmallGroups(long parentGroupId) {
        Iterator<GroupMembership> iterator = mSmallGroupMemberships.iterator();

        while (iterator.hasNext()) {
            GroupMembership smallGroupMembership = iterator.next();

            if (smallGroupMembership.getGroup().getParentGroupId() == parentGroupId) {
                mRecipientsListWrappers.add(new RecipientsListWrapper(RecipientsListWrapper
                        .Type.SMALL_GROUP, smallGroupMembership));

                iterator.remove();
            }
        }
    }

    /**
     * Hands the shared row list to the adapter and leaves the loading or error state.
     */
    private void setAdapterData() {
        mAdapter.setList(mRecipientsListWrappers);
        showNormalView();
    }

    /**
     * Stores the selection under "recipients", the same key used to pass the initial selection in,
     * so the caller gets a RESULT_OK intent with the current list.
     */
    private void setActivityResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("recipients", (ArrayList<? extends Parcelable>)
                mSelectedRecipients);

        setResult(Activity.RESULT_OK, intent);
    }
}
