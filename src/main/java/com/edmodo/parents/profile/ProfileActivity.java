/*
 * Shows a teacher's profile loaded from the network. onCreate reads the user id from the intent
 * that createIntent builds and downloads the UserProfile. On success it adds the header and
 * sections fragments and switches the view state from loading to normal. A failed download shows
 * the error view, whose retry button runs downloadUserProfile again. The loaded profile is kept in
 * mUserProfile and written to the saved state, so recreation after a configuration change reuses
 * it instead of downloading again, while a tracking event is queued on every onCreate.
 */
package com.edmodo.parents.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.edmodo.androidlibrary.datastructure.profile.UserProfile;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.library.core.LogUtil;
import com.edmodo.parents.BaseParentsActivity;
import com.edmodo.parents.R;
import com.edmodo.androidlibrary.widget.ViewStateManager;
import com.edmodo.parents.network.GetUserProfileRequest;
import com.edmodo.androidlibrary.network.post.CreateActionTrackingRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a read-only teacher profile, loaded by the user id passed in the starting intent.
 */

public class ProfileActivity extends BaseParentsActivity {

    /**
     * Used as the log tag when a download fails.
     */
    private final static Class CLASS = ProfileActivity.class;

    // View State Management.
    private ViewStateManager mViewStateManager;
    /**
     * These three ids name the children that ViewStateManager switches between: loading while a
     * request is in flight, normal after success, and error after failure.
     */
    private static final int ID_LOADING_VIEW = R.id.loading_view;
    private static final int ID_NORMAL_VIEW = R.id.normalView;
    private static final int ID_ERROR_VIEW = R.id.networkError;

    // Local variables
    private UserProfile mUserProfile;
    /**
     * The fragment tags are the simple class names, and initProfileFragments passes them to
     * replace.
     */
    private static final String TAG_BASE_PROFILE_FRAGMENT = BaseProfileFragment.class.getSimpleName();
    private static final String TAG_PROFILE_SECTIONS_FRAGMENT = ProfileSectionsFragment.class.getSimpleName();

    // Network
    private GetUserProfileRequest mUserRequest;

    //----------------------------------------------------------------------------------------------
    // Factory Methods
    //----------------------------------------------------------------------------------------------

    public static Intent createIntent(Context context, long userId) {
        Intent starterIntent = new Intent(context, ProfileActivity.class);
        // downloadUserProfile reads the id back under the same "user_id" key. If the extra is
        // missing, it yields -1 there.
        starterIntent.putExtra("user_id", userId);

        return starterIntent;
    }

    //----------------------------------------------------------------------------------------------
    // Activity Lifecycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.teacher_profile);
        // This runs on each onCreate, so a recreated activity queues the display event again.
        fireViewProfileTrackingRequest();

        // View State Management.
        View viewStateManager = findViewById(R.id.view_state_manager);
        mViewStateManager = new ViewStateManager(viewStateManager,
                ID_NORMAL_VIEW, ID_LOADING_VIEW, ID_ERROR_VIEW);
        // Retry Button.
        Button retryButton = (Button) viewStateManager
                .findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadUserProfile();
            }
        });

        // Find out if we need to download profile data. In the case that device features change
        // (ie. screen rotation) after we have retrieved the user's profile, we want to use those
        // data instead of re-downloading it.
        if (savedInstanceState != null) {
            mUserProfile = savedInstanceState.getParcelable("user");
        }

        // Besides the first launch, the profile is also null after a recreation where the download
        // had not finished, because onSaveInstanceState stored null then. Both cases start a fresh
        // download.
        if (mUserProfile == null) {
            downloadUserProfile();
        } else {
            // No fragments are added here, because fragments committed earlier are re-created by
            // the fragment manager from the saved state. Only the title needs restoring.
            setTitle(mUserProfile.getFormalName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("user", mUserProfile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the field is cleared, so a queued request's callback can still arrive afterwards.
        // That is why initProfileFragments checks isFinishing and isDestroyed before committing.
        mUserRequest = null;
    }

    //----------------------------------------------------------------------------------------------
    // Network
    //----------------------------------------------------------------------------------------------

    private void downloadUserProfile() {
        // Each call, including a retry, shows the loading view first and replaces mUserRequest
        // with a new request.
        mViewStateManager.show(ID_LOADING_VIEW);

        // Pass in the user id associated with the profile we're requesting.
        mUserRequest = new GetUserProfileRequest(getIntent().getLongExtra("user_id", -1),
              new NetworkCallback<UserProfile>() {
                  @Override
                  public void onSuccess(UserProfile profile) {
                      // Clearing the field in both callbacks marks that no request is in flight.
                      mUserRequest = null;

                      // The profile is assigned before initProfileFragments runs, because that
                      // method passes mUserProfile to both fragments. From here on,
                      // onSaveInstanceState saves it.
                      mUserProfile = profile;
                      setTitle(mUserProfile.getFormalName());

                      initProfileFragments();
                      mViewStateManager.show(ID_NORMAL_VIEW);
                  }

                  @Override
                  public void onError(NetworkError error) {
                      mUserRequest = null;
                      mViewStateManager.show(ID_ERROR_VIEW);
                      LogUtil.e(CLASS, "Error downloading profile data.", error);
                  }
              });
        mUserRequest.addToQueue();
    }

    //----------------------------------------------------------------------------------------------
    // Fragments initialization
    //----------------------------------------------------------------------------------------------

    private void initProfileFragments() {

        FragmentManager fm = getSupportFragmentManager();
        BaseProfileFragment profileFragment = BaseProfileFragment.newInstance(mUserProfile);

        // Committing transactions on a finishing or destroyed activity is skipped, since the
        // callback can arrive while the activity is closing.
        if (!this.isFinishing() && !fm.isDestroyed()) {
            // replace with a fixed tag swaps out any fragment already in the container, so a
            // second successful download after a retry does not stack copies.
            // commitAllowingStateLoss avoids the exception that commit throws once state has been
            // saved, at the cost of this transaction being left out of that saved state.
            fm.beginTransaction()
                    .replace(R.id.base_profile_container, profileFragment, TAG_BASE_PROFILE_FRAGMENT)
                    .commitAllowingStateLoss();

            ProfileSectionsFragment sectionsFragment = ProfileSectionsFragment.newInstance(mUserProfile);
            fm.beginTransaction()
                    .replace(R.id.profile_sections_container, sectionsFragment, TAG_PROFILE_SECTIONS_FRAGMENT)
                    .commitAllowingStateLoss();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Tracking
    //----------------------------------------------------------------------------------------------

    private void fireViewProfileTrackingRequest() {
        String screen = "profile_screen";
        String action = "display";
        String actionNamespace = "parent_views_profile";
        Map<String, Object> actionDetails = new HashMap<>();
        actionDetails.put("platform", "android_parents");
        actionDetails.put("user_type", "teacher");

        CreateActionTrackingRequest trackViewProfile = new CreateActionTrackingRequest(actionNamespace, screen, action, actionDetails);
        trackViewProfile.addToQueue();
    }
}
