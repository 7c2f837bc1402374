/*
 * Sets up the shared recipients list screen for individual users. The factory stores the current
 * selection and the single-select flag as arguments under the same keys the activity uses. The
 * overrides give the people title, the no-users text and the recipient type string "user".
 */
package com.edmodo.androidlibrary.recipients;

import android.os.Bundle;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

import java.util.ArrayList;
import java.util.List;

public class PeopleRecipientsListFragment extends BaseRecipientsListFragment {

    public static PeopleRecipientsListFragment newInstance(List<BaseRecipient> selectedRecipients,
                                                           boolean isSingleSelect) {
        Bundle args = new Bundle();
        // Callers must pass an ArrayList, because the raw cast throws ClassCastException for other
        // List types.
        args.putParcelableArrayList("recipients", (ArrayList) selectedRecipients);
        args.putBoolean("single_select", isSingleSelect);

        PeopleRecipientsListFragment fragment = new PeopleRecipientsListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.people);
    }

    @Override
    protected int getNoDataStringResId() {
        return R.string.no_user_recipients;
    }

    @Override
    protected String getRecipientType() {
        return "user";
    }
}
