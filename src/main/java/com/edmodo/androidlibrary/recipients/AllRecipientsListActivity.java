/*
 * Builds the launch intent for the all-recipients screen and hosts an AllRecipientsListFragment
 * built from that intent's extras. The "recipients" and "single_select" keys written in
 * createIntent are read back in createMainContentFragment, so the two must stay in step.
 */
package com.edmodo.androidlibrary.recipients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;

import com.edmodo.androidlibrary.SingleFragmentActivity;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that hosts the list of all recipients.
 */
public class AllRecipientsListActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, List<BaseRecipient> selectedRecipients,
            boolean isSingleSelect) {
        Intent intent = new Intent(context, AllRecipientsListActivity.class);

        // The cast means callers must pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        intent.putParcelableArrayListExtra("recipients", (ArrayList<? extends Parcelable>)
                selectedRecipients);

        intent.putExtra("single_select", isSingleSelect);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createMainContentFragment() {
        Intent intent = getIntent();

        // A missing "single_select" extra defaults to false, which gives multi-select.
        return AllRecipientsListFragment.newInstance(intent.getParcelableArrayListExtra
                ("recipients"), intent.getBooleanExtra("single_select", false));
    }
}
