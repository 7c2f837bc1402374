/*
 * Shows one or more image attachments as swipeable pages with a dot indicator, keeping the title
 * and current attachment in step with the visible page. createIntent packs either a single
 * attachment or a list with a start position, and onCreate fills ImagePreviewPagerAdapter from it
 * and selects the page. While the activity is resumed, a local broadcast from
 * VideoThumbnailService delivers a thumbnail URI, which is handed to the fragment on the current
 * page.
 */
package com.edmodo.androidlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BasePreviewActivity {

    private ViewPager mViewPager;

    private ImagePreviewPagerAdapter mAdapter;

    public static Intent createIntent(Context context, Attachable attachment, int type) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("attachment", attachment);
        intent.putExtra("type", type);

        return intent;
    }

    public static Intent createIntent(Context context, List<? extends Attachable> attachments,
            int position, int type) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // putParcelableArrayListExtra needs an ArrayList, so copy the list.
        ArrayList<Attachable> attachmentsList = new ArrayList<Attachable>(attachments);
        intent.putParcelableArrayListExtra("attachments", attachmentsList);
        intent.putExtra("position", position);
        intent.putExtra("type", type);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ImagePreviewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        // The listener goes on the indicator rather than the pager because setViewPager makes the
        // indicator the pager's listener, and it forwards page events on.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Update the current title when page is changed.
                setTitle(mAdapter.getTitleForItem(position));
                // Keeps the current attachment pointing at the shown page; for example, swiping
                // from page 0 to page 2 switches both title and attachment to the third item.
                setAttachment(mAdapter.getAttachment(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // We are not using it.
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // We are not using it.
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("attachment")) {
            // This branch uses the inherited mAttachment instead of reading the extra.
            mAdapter.add(mAttachment);
            setTitle(mAttachment.getTitle());
        } else if (intent.hasExtra("attachments")) {
            // Retrieving the array of images and setting the selected image.
            @SuppressWarnings("unchecked")
            ArrayList<Attachable> attachments = intent
                    .<Attachable> getParcelableArrayListExtra("attachments");
            mAdapter.addAll(attachments);
            // Position defaults to 0, the first page; the pager and the indicator are both moved
            // so the dots match, and the title and attachment are set directly here as well.
            int position = intent.getIntExtra("position", 0);
            mViewPager.setCurrentItem(position);
            indicator.setCurrentItem(position);
            setTitle(mAdapter.getTitleForItem(position));
            setAttachment(mAdapter.getAttachment(position));
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.image_preview_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering only between onResume and onPause means thumbnails that finish while the
        // activity is in the background are not applied.
        LocalBroadcastManager.getInstance(this).registerReceiver(mVideoThumbnailReceiver,
                VideoThumbnailService.getIntentFilter());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoThumbnailReceiver);

        super.onPause();
    }

    /**
     * Applies the thumbnail to whichever page is current when the broadcast arrives, casting the
     * adapter's item to ImagePreviewFragment.
     */
    private void onVideoThumbnailCreated(String uri) {
        ((ImagePreviewFragment) mAdapter.getItem(mViewPager.getCurrentItem()))
                .setVideoThumbnail(uri);
    }

    /**
     * Initialized with the instance, so it already exists when onResume registers it.
     */
    private BroadcastReceiver mVideoThumbnailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String uri = VideoThumbnailService.getVideoUri(intent);
            onVideoThumbnailCreated(uri);
        }
    };
}
