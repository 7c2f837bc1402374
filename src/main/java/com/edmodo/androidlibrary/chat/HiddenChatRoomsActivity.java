/*
 * Opens a screen that hosts a HiddenChatRoomsFragment as its single content. The two values given
 * to createIntent travel as intent extras and are passed on to the fragment's newInstance.
 */
package com.edmodo.androidlibrary.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.edmodo.androidlibrary.SingleFragmentActivity;
import com.edmodo.androidlibrary.datastructure.ads.AdParams;

public class HiddenChatRoomsActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, boolean withInvisibleRoles,
                                      AdParams adParams) {
        Intent intent = new Intent(context, HiddenChatRoomsActivity.class);
        intent.putExtra("ad_params", adParams);
        intent.putExtra("with_invisible_roles", withInvisibleRoles);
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
        // If the invisible-roles extra is missing, it defaults to false.
        return HiddenChatRoomsFragment.newInstance(
                intent.getBooleanExtra("with_invisible_roles", false),
                intent.<AdParams>getParcelableExtra("ad_params"));
    }
}
