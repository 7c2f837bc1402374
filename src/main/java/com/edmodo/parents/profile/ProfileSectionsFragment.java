/*
 * Shows the body of a profile: an about text, a class schedule list and an education list. When
 * the profile forbids viewing, it shows only a not-viewable notice. Each section chooses between
 * its filled and empty view with its own ViewStateManager. When the schedule is empty, the
 * fragment asks the server whether the current user already requested one, and
 * setRequestScheduleButtonEnabled uses that answer to decide whether the button sends a new
 * request or shows that one was made. A tap on that button queues both the update request and a
 * tracking event.
 */
package com.edmodo.parents.profile;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.profile.ClassSchedule;
import com.edmodo.androidlibrary.datastructure.profile.Education;
import com.edmodo.androidlibrary.datastructure.profile.ProfileUpdateRequest;
import com.edmodo.androidlibrary.datastructure.profile.UserProfile;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.profiles.EducationAdapter;
import com.edmodo.androidlibrary.profiles.ScheduleAdapter;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.app.widget.ProgressTextButton;
import com.edmodo.parents.BaseFragment;
import com.edmodo.parents.R;
import com.edmodo.androidlibrary.widget.ViewStateManager;
import com.edmodo.parents.network.CreateProfileUpdateRequest;
import com.edmodo.parents.network.GetProfileUpdateRequests;
import com.edmodo.androidlibrary.network.post.CreateActionTrackingRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment responsible for displaying profile sections for the given user.
 * Sections includes:
 * - About
 * - Class Schedule
 * - Education Profile
 */

public class ProfileSectionsFragment extends BaseFragment {

    private final static Class CLASS = ProfileSectionsFragment.class;

    /**
     * ID_PROFILE_NOT_VIEWABLE and ID_NORMAL_VIEW are the two states of the whole fragment. The
     * other four ids form empty and filled pairs for the schedule and education sections.
     */
    private static final int ID_PROFILE_NOT_VIEWABLE = R.id.textview_not_allowed;
    private static final int ID_NORMAL_VIEW = R.id.normalView;
    private static final int ID_EMPTY_SCHEDULE = R.id.schedule_section_empty;
    private static final int ID_NORMAL_SCHEDULE = R.id.schedule_section_normal;
    private static final int ID_EMPTY_EDUCATION = R.id.education_empty_view;
    private static final int ID_NORMAL_EDUCATION = R.id.education_recycler_view_normal;

    //----------------------------------------------------------------------------------------------
    //  Factory Method
    //----------------------------------------------------------------------------------------------

    public static ProfileSectionsFragment newInstance(UserProfile userProfile) {

        // The profile is stored under "user", the key onCreateView reads back.
        Bundle args = new Bundle();
        args.putParcelable("user", userProfile);

        ProfileSectionsFragment profileSectionsFragment = new ProfileSectionsFragment();
        profileSectionsFragment.setArguments(args);

        return profileSectionsFragment;
    }

    //----------------------------------------------------------------------------------------------
    // Fragment lifecycle
    //----------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.profile_sections,
                container, false);

        // View state management
        ViewStateManager viewStateManager = new ViewStateManager(rootView, ID_NORMAL_VIEW,
                ID_PROFILE_NOT_VIEWABLE);

        // The profile is dereferenced without a null check, so the fragment expects to be created
        // through newInstance with a profile.
        UserProfile userProfile = getArguments().getParcelable("user");
        // The not-viewable notice is formatted with the plain name, not the formal name.
        String userName = userProfile.getName();

        if (userProfile.isViewingAllowed()) {

            // profile may be viewed: fill in all sections.
            initializeAboutViews(rootView, userProfile.getAbout());
            // The profile's own id is the target of any schedule request. The requester is the
            // signed-in user, read later.
            initializeScheduleViews(rootView, userProfile.getClassSchedules(), userProfile.getId());
            initializeEducationViews(rootView, userProfile.getEducationProfiles(), userName);

            viewStateManager.show(ID_NORMAL_VIEW);

        } else {

            // profile may not be viewed: show a notice instead.
            TextView textViewNotAllowed = (TextView) rootView.findViewById(R.id.textview_not_allowed);
            textViewNotAllowed.setText(getString(R.string.profile_not_viewable, userName));
            viewStateManager.show(ID_PROFILE_NOT_VIEWABLE);
        }

        return rootView;
    }

    //----------------------------------------------------------------------------------------------
    // About
    //----------------------------------------------------------------------------------------------

    private void initializeAboutViews(View rootView, String about) {
        TextView aboutTextView = (TextView) rootView.findViewById(R.id.textview_about);

        // A null or empty about hides the text view and reveals the separate empty-about label
        // instead.
        if (!TextUtils.isEmpty(about)) {
            aboutTextView.setText(about);
        } else {
            aboutTextView.setVisibility(View.GONE);
            rootView.findViewById(R.id.textview_about_empty).setVisibility(View.VISIBLE);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Class Schedules
    //----------------------------------------------------------------------------------------------

    private void initializeScheduleViews(View rootView, List<ClassSchedule> classSchedules, long profileId) {

        ViewStateManager viewStateManager = new ViewStateManager(rootView, ID_EMPTY_SCHEDULE, ID_NORMAL_SCHEDULE);

        // Null and empty lists both take the empty branch, which offers the request button instead
        // of a list.
        if (classSchedules != null && classSchedules.size() > 0) {

            // Create and style header.
            new ScheduleAdapter.ScheduleItemViewHolder(rootView.findViewById(R.id.header_labels)).setIsHeader(true);

            RecyclerView scheduleRecyclerView = (RecyclerView) rootView.findViewById(R.id.schedule_recycler_view);
            ScheduleAdapter scheduleAdapter = new ScheduleAdapter();
            scheduleAdapter.setList(classSchedules);

            // setHasFixedSize tells the RecyclerView that adapter changes do not change its own
            // size, so it can skip a relayout.
            scheduleRecyclerView.setHasFixedSize(true);
            scheduleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            scheduleRecyclerView.setAdapter(scheduleAdapter);

            viewStateManager.show(ID_NORMAL_SCHEDULE);

        } else {

            // setup button
            ProgressTextButton requestScheduleButton = (ProgressTextButton) rootView.findViewById(R.id.button_request_schedule);
            // The signed-in user is the requester, so both the lookup and any new request are
            // scoped to that user asking this profile's owner.
            final long requesterId = Session.getCurrentUserId();

            // check if a profile update request already exist
            requestScheduleButton.showProgressIndicator(true);
            // Asks for existing "schedule" update requests from this requester to this profile.
            // Any returned entry means one was already sent, so the button ends up disabled. The
            // progress indicator stays on until one of the callbacks settles the button.
            GetProfileUpdateRequests getRequests = new GetProfileUpdateRequests(profileId, requesterId,
                    "schedule", new NetworkCallback<List<ProfileUpdateRequest>>() {
                @Override
                public void onSuccess(List<ProfileUpdateRequest> requests) {

                    if (!requests.isEmpty()) {
                        // schedule update requests exist
                        setRequestScheduleButtonEnabled(requestScheduleButton, profileId, requesterId, false);
                    } else {
                        // no requests made
                        setRequestScheduleButtonEnabled(requestScheduleButton, profileId, requesterId, true);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // A failed lookup disables the button with an explanatory label and sets no
                    // click handler, so no request can be sent from it.
                    LogUtil.e(CLASS, "unable to get profile update requests", error);
                    requestScheduleButton.showProgressIndicator(false);
                    requestScheduleButton.setEnabled(false);
                    requestScheduleButton.setText(R.string.unable_to_request_schedule);
                }
            });
            getRequests.addToQueue();

            // The empty state is shown at once, and the lookup only changes the button inside it.
            viewStateManager.show(ID_EMPTY_SCHEDULE);
        }
    }

    /**
     * Settles the schedule button after a lookup or after a successful request. With enableButton
     * true, it labels the button and installs a click handler that creates a request. With false,
     * it disables the button, shows the requested label and removes the handler. For example, a
     * lookup returning two requests calls this with false, and a successful tap later also calls
     * it with false, so both paths end in the same requested state.
     */
    private void setRequestScheduleButtonEnabled(ProgressTextButton requestScheduleButton, final long profileId, final long requesterId, boolean enableButton) {

        requestScheduleButton.showProgressIndicator(false);

        if (enableButton) {

            requestScheduleButton.setText(R.string.request_schedule);
            requestScheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Progress stays on until the create request answers.
                    requestScheduleButton.showProgressIndicator(true);

                    // create a profile update request
                    CreateProfileUpdateRequest request = new CreateProfileUpdateRequest(profileId, requesterId,
                            "schedule", new NetworkCallback<Void>() {
                        @Override
                        public void onSuccess(Void arg) {
                            // Success reuses the disabled path, which sets the click handler to
                            // null.
                            setRequestScheduleButtonEnabled(requestScheduleButton, profileId, requesterId, false);
                        }

                        @Override
                        public void onError(NetworkError error) {
                            // On failure only the progress is hidden. The button keeps the same
                            // handler and enabled state, so another tap sends a new request, and a
                            // short toast reports the error.
                            requestScheduleButton.showProgressIndicator(false);
                            LogUtil.e(CLASS, "CreateProfileUpdateRequest Failed", error);
                            ToastUtil.showShort(R.string.error_requesting_profile_update);
                        }
                    });
                    request.addToQueue();

                    // The tracking event is queued on every tap, whether or not the update request
                    // later succeeds.
                    fireNudgeTrackingRequest();
                }
            });

        } else {
            // request has been made
            requestScheduleButton.setEnabled(false);
            requestScheduleButton.setText(R.string.schedule_requested);
            // The handler is removed as well, so the requested state holds nothing that creates
            // another request.
            requestScheduleButton.setOnClickListener(null);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Education
    //----------------------------------------------------------------------------------------------

    private void initializeEducationViews(View rootView, List<Education> educationalProfiles, String userName) {
        // As in the schedule section, the constructor gets the empty id first and the normal id
        // second.
        ViewStateManager viewStateManager = new ViewStateManager(rootView, ID_EMPTY_EDUCATION, ID_NORMAL_EDUCATION);

        // A null list and an empty list both show the unavailable text.
        if (educationalProfiles != null && !educationalProfiles.isEmpty()) {
            EducationAdapter mEducationAdapter = new EducationAdapter();
            mEducationAdapter.setList(educationalProfiles);

            RecyclerView educationRecyclerView = (RecyclerView) rootView.findViewById(R.id.education_recycler_view_normal);
            educationRecyclerView.setHasFixedSize(true);
            educationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            educationRecyclerView.setAdapter(mEducationAdapter);

            viewStateManager.show(ID_NORMAL_EDUCATION);

        } else {

            TextView noEducationalInfo = (TextView) rootView.findViewById(R.id.education_empty_view);
            // The empty text is set here in code, and the same string is used whatever made the
            // list empty.
            noEducationalInfo.setText(getString(R.string.teacher_info_unavailable));

            viewStateManager.show(ID_EMPTY_EDUCATION);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Tracking
    //----------------------------------------------------------------------------------------------

    private void fireNudgeTrackingRequest() {

        // Queued from the schedule button handler. It shares the parent_views_profile namespace
        // with the activity's display event but records a click on the nudge button and omits
        // user_type.
        String screen = "nudge_button";
        String action = "click";
        String actionNamespace = "parent_views_profile";
        Map<String, Object> actionDetails = new HashMap<>();
        actionDetails.put("platform", "android_parents");

        CreateActionTrackingRequest nudgeTracking = new CreateActionTrackingRequest(actionNamespace, screen, action, actionDetails);
        nudgeTracking.addToQueue();
    }
}
