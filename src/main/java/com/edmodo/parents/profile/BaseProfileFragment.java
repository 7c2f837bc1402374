/*
 * Builds the profile header. It reads a UserProfile from the fragment arguments and fills the
 * avatar, the formal name, and the school name and city into the inflated layout. It must be
 * created through newInstance, because populateUserInfoViews reads the profile back from the
 * "user" argument that newInstance stores. If that argument is absent, the header keeps its layout
 * defaults.
 */
package com.edmodo.parents.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.datastructure.School;
import com.edmodo.androidlibrary.datastructure.profile.UserProfile;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.widget.BlurredImageView;
import com.edmodo.parents.BaseFragment;
import com.edmodo.parents.R;

/**
 * Fragment responsible for displaying a UserProfile's generic information (ie. name, school, etc.)
 */

public class BaseProfileFragment extends BaseFragment {

    /**
     * Stores the profile under the "user" key, which is the key populateUserInfoViews reads.
     * Fragment arguments are kept when the framework re-creates the fragment, so the profile
     * survives that too.
     */
    public static BaseProfileFragment newInstance(UserProfile userProfile) {

        Bundle args = new Bundle();
        args.putParcelable("user", userProfile);

        BaseProfileFragment profileFragment = new BaseProfileFragment();
        profileFragment.setArguments(args);

        return profileFragment;
    }

    //----------------------------------------------------------------------------------------------
    // Fragment Lifecycle
    //----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.profile_section_user_info,
                container, false);

        // Populate the views in the header.
        populateUserInfoViews(rootView);

        return rootView;
    }

    private void populateUserInfoViews(View rootView) {
        UserProfile userProfile = getArguments().getParcelable("user");
        // A missing profile leaves every view at its layout default instead of failing.
        if (userProfile == null) {
            return;
        }

        loadProfileImages(rootView, userProfile.getLargeAvatar());

        TextView fullName = (TextView) rootView.findViewById(R.id.textview_user_name);
        fullName.setText(userProfile.getFormalName());

        School school = userProfile.getSchool();
        if (school != null) {
            TextView schoolName = (TextView) rootView.findViewById(R.id.textview_school);

            // -1 marks a home school, -2 higher education.
            long schoolId = userProfile.getSchool().getId();
            if (schoolId == -1L) {
                schoolName.setText(R.string.home_school);
            } else if (schoolId == -2L) {
                schoolName.setText(R.string.higher_education);
            } else {
                // Any other id, including 0, shows the school's own name.
                schoolName.setText(school.getName());
            }

            String location = school.getCity();
            // The location view is made visible only when the city is non-null and non-empty. An
            // absent city keeps whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(location)) {
                TextView schoolLocation = (TextView) rootView.findViewById(R.id.textview_school_location);
                schoolLocation.setText(location);
                schoolLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadProfileImages(View rootView, String avatarUrl) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageview_user_profile_pic);
        BlurredImageView blurredImageView = (BlurredImageView) rootView.findViewById(R.id.imageview_user_profile_pic_blurred_bg);

        // The one avatar URL feeds both the sharp picture and the blurred background view.
        ImageUtil.loadProfileFragmentImages(getContext(), avatarUrl, imageView, blurredImageView);
    }
}
