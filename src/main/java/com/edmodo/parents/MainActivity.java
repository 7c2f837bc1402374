package com.edmodo.parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.chat.ChatRoomsFragment;
import com.edmodo.androidlibrary.datastructure.ads.AdParams;

/**
 * Home of the parents app. The intent's tab names the home section to show; of the sections only
 * messaging ({@link #TAB_MESSAGING}, the conversation list) is part of this code, so that is what
 * the home shows.
 */
public class MainActivity extends BaseParentsActivity {

    public static final int TAB_MESSAGING = 2;

    private static final String EXTRA_TAB = "tab";

    public static Intent createIntent(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.parents_main_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AdParams adParams = new AdParams(Session.getMessagesAdUnitId(),
                    Session.getAdsAudienceType(), Session.getAdsCountry(), Session.getAdsGrades(),
                    Session.getAdsSubjects(), Session.getAdsDistrict(), Session.getAdsTimeOfDay());
            addFragment(R.id.main_content, ChatRoomsFragment.newInstance(false, adParams));
        }
    }
}
