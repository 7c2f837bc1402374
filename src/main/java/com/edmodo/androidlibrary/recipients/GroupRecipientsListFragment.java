/*
 * Sets up the shared recipients list screen for groups. The factory packs the current selection
 * and the single-select flag into arguments under the same keys the activity uses. The overrides
 * then supply the groups title, the empty-list text and the recipient type string "teacher_group".
 */
package com.edmodo.androidlibrary.recipients;

import android.os.Bundle;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

import java.util.ArrayList;
import java.util.List;

public class GroupRecipientsListFragment extends BaseRecipientsListFragment {

    public static GroupRecipientsListFragment newInstance(List<BaseRecipient> selectedRecipients,
                                                          boolean isSingleSelect) {
        Bundle args = new Bundle();
        // The raw cast requires an ArrayList, so passing any other List implementation throws
        // ClassCastException here.
        args.putParcelableArrayList("recipients", (ArrayList) selectedRecipients);
        args.putBoolean("single_select", isSingleSelect);

        GroupRecipientsListFragment fragment = new GroupRecipientsListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.groups);
    }

    @Override
    protected int getNoDataStringResId() {
        return R.string.no_groups;
    }

    @Override
    protected String getRecipientType() {
        return "teacher_group";
    }
}
