/*
 * Class-recipient list: the base class pages and searches using the "student_group" type given
 * here, with class-specific title and empty-list text. newInstance packs the selection and
 * single-select flag under the keys the base class's onCreate reads.
 */
package com.edmodo.androidlibrary.recipients;

import android.os.Bundle;
import android.os.Parcelable;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment implements a list of class recipients.
 */

public class ClassRecipientsListFragment extends BaseRecipientsListFragment {

    public static ClassRecipientsListFragment newInstance(List<BaseRecipient>
            selectedRecipients, boolean isSingleSelect) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("recipients", (ArrayList<? extends Parcelable>)
                selectedRecipients);

        args.putBoolean("single_select", isSingleSelect);

        ClassRecipientsListFragment fragment = new ClassRecipientsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.classes);
    }

    @Override
    protected int getNoDataStringResId() {
        return R.string.no_classes;
    }

    @Override
    protected String getRecipientType() {
        // The base class passes this to every GetRecipientsRequest and to the auto-complete view
        // holder.
        return "student_group";
    }
}
