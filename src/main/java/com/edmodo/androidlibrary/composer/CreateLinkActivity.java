/*
 * Hosts the link screen. createIntent stores a URL under the fragment's argument key, and
 * createMainContentFragment reads that extra back off the launching intent to build the fragment,
 * so both sides depend on the one shared constant.
 */
package com.edmodo.androidlibrary.composer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.edmodo.androidlibrary.SingleFragmentActivity;

public class CreateLinkActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, String linkUrl) {
        Intent intent = new Intent(context, CreateLinkActivity.class);
        intent.putExtra(CreateLinkFragment.BUNDLE_KEY_LINK_URL, linkUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createMainContentFragment() {
        // A missing extra comes back as null and is passed on into the fragment's arguments.
        return CreateLinkFragment.newInstance(getIntent().getStringExtra(
                CreateLinkFragment.BUNDLE_KEY_LINK_URL));
    }
}
