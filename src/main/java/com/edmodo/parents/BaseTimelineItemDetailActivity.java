/*
 * Shows one timeline item, such as an assignment, quiz or event, in a detail screen. onCreate
 * reads the id placed by createIntent, downloads the item, and on success hands it to the
 * subclass's initDetailView. That method builds views with the protected helpers and attaches them
 * through addDetailView or addBottomView. initHeaderView must run before the update*StatusTextView
 * methods, because it binds the status views they change. The static fetchAndDisplayTimelineItem
 * is a separate entry for links: it fetches the item first, then opens the detail screen that
 * matches the id's prefix.
 */
package com.edmodo.parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.AttachmentsLinearLayout;
import com.edmodo.androidlibrary.BaseActivity;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.parents.library.ToastManager;
import com.edmodo.parents.network.TimelineItemRequest;
import com.edmodo.parents.profile.ProfileActivity;

public abstract class BaseTimelineItemDetailActivity extends BaseParentsActivity {
    /**
     * Intent extra holding the timeline id; fetchAndDisplayTimelineItem splits this id on ':' and
     * uses the first part to choose the screen.
     */
    protected static final String EXTRA_TIMELINE_ID = "timelineId";

    /**
     * mRootView receives views from addBottomView, and mDetailLinearLayout receives views from
     * addDetailView.
     */
    private LinearLayout    mRootView;
    private LinearLayout    mDetailLinearLayout;
    /**
     * These three status views stay null until initHeaderView binds them from the inflated header.
     */
    private TextView        mItemGradeStatusTextView;
    private TextView        mItemExtraStatusTextView;
    private TextView        mItemSubmittedStatusTextView;

    protected String        mTimelineId;

    /**
     * activityClass should be a subclass of this activity, so that its onCreate reads the extra
     * and downloads the item.
     */
    public static Intent createIntent(Context context, Class activityClass, String timelineId) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(BaseTimelineItemDetailActivity.EXTRA_TIMELINE_ID, timelineId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);

        mRootView = (LinearLayout) findViewById(R.id.root_view);
        mDetailLinearLayout = (LinearLayout) findViewById(R.id.activity_detail_linear_layout);

        mTimelineId = getIntent().getStringExtra(EXTRA_TIMELINE_ID);
        // The download runs asynchronously, so views appear only once the callback calls
        // initDetailView; on error only a toast shows and the detail area stays empty.
        downloadTimelineItem(mTimelineId);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_detail_layout;
    }

    /**
     * The target screen opens only if the item loads. The loaded item is not passed on: the detail
     * activity downloads it again by id. The loading toast shows before the request is queued.
     */
    public static void fetchAndDisplayTimelineItem(String timelineId,
            final BaseActivity currentActivity) {
        ToastManager.showLoadingToast(currentActivity);

        TimelineItemRequest timelineItemRequest = new TimelineItemRequest(timelineId, new NetworkCallback<TimelineItem>() {

            @Override
            public void onSuccess(TimelineItem timelineItem) {

                Intent intent = null;
                // Example: "quiz:123" gives "quiz" and opens QuizDetailActivity. An id without a
                // colon yields the whole id as the type, which falls to the default branch.
                String[] ids = timelineId.split(":");
                String eType = ids[0];

                switch (eType) {
                    case "assignment":
                        intent = createIntent(currentActivity, AssignmentDetailActivity.class, timelineId);
                        break;
                    case "quiz":
                        intent = createIntent(currentActivity, QuizDetailActivity.class, timelineId);
                        break;
                    case "event":
                        intent = createIntent(currentActivity, EventDetailActivity.class, timelineId);
                        break;
                    // Unknown types go to MainActivity unless the caller already is MainActivity.
                    // In that case intent stays null, nothing starts and the caller is not
                    // finished.
                    default:
                        // Preventing infinite startActivity loop. And Forcing it to move from deepLink.
                        if (!(currentActivity instanceof MainActivity)) {
                            intent = new Intent(currentActivity, MainActivity.class);
                        }
                        break;
                }

                if (intent != null) {
                    currentActivity.startActivity(intent);
                    // Finishing the caller takes it, for example the link-routing activity, off
                    // the back stack behind the new screen.
                    currentActivity.finish();
                }
            }

            @Override
            public void onError(NetworkError error) {
                // On error MainActivity is started and the caller finished, whichever activity the
                // caller is.
                ToastManager.showTextToast(currentActivity, R.string.network_error);
                currentActivity.startActivity(new Intent(currentActivity, MainActivity.class));
                currentActivity.finish();
            }

        });
        timelineItemRequest.addToQueue();
    }

    private void downloadTimelineItem(String timelineId) {
        NetworkCallback<TimelineItem> callback = new NetworkCallback<TimelineItem>() {

            @Override
            public void onSuccess(TimelineItem timelineItem) {
                initDetailView(timelineItem);
            }

            @Override
            public void onError(NetworkError error) {
                ToastManager.showTextToast(BaseTimelineItemDetailActivity.this, R.string.network_error);
            }

        };
        TimelineItemRequest request = new TimelineItemRequest(timelineId, callback);
        request.addToQueue();
    }

    /**
     * Called from the download's success callback with the fetched item; implementations cast its
     * content to their own type.
     */
    protected abstract void initDetailView(TimelineItem timelineItem);

    /**
     * Views are appended in call order, so the order of addDetailView calls sets their
     * top-to-bottom order.
     */
    protected void addDetailView(View detailViewLayoutFile) {
        mDetailLinearLayout.addView(detailViewLayoutFile);
    }

    protected void addBottomView(View view) {
        // A null view is ignored, so subclasses can pass an optional view directly.
        if (view != null) {
            mRootView.addView(view);
        }
    }

    protected View initHeaderView(String title) {
        View headerView = getLayoutInflater().inflate(R.layout.item_header_layout, null);
        TextView textView = (TextView) headerView.findViewById(R.id.item_title);
        textView.setText(title);

        // Keeps the header's status views in fields for the update methods. Calling any of those
        // before this method dereferences a null field.
        mItemGradeStatusTextView = (TextView) headerView.findViewById(R.id.item_grade_status);
        mItemExtraStatusTextView = (TextView) headerView.findViewById(R.id.item_extra_status);
        mItemSubmittedStatusTextView = (TextView) headerView.findViewById(R.id.submitted_status);
        return headerView;
    }

    protected void updateItemGradeStatusTextView(String gradeStatus) {
        // Null or empty text hides the view with GONE, so it takes no space in the header.
        if (!TextUtils.isEmpty(gradeStatus)) {
            mItemGradeStatusTextView.setVisibility(View.VISIBLE);
            mItemGradeStatusTextView.setText(gradeStatus);
        } else {
            mItemGradeStatusTextView.setVisibility(View.GONE);
        }
    }

    protected void updateItemExtraStatusTextView(String extraStatus) {
        if (!TextUtils.isEmpty(extraStatus)) {
            mItemExtraStatusTextView.setVisibility(View.VISIBLE);
            mItemExtraStatusTextView.setText(extraStatus);
        } else {
            mItemExtraStatusTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The view is shown in both cases: true shows the on-time text in green, false shows the late
     * text in red.
     */
    protected void updateItemSubmittedStatusTextView(boolean isOnTime) {
        if (isOnTime) {
            mItemSubmittedStatusTextView.setVisibility(View.VISIBLE);
            mItemSubmittedStatusTextView.setText(R.string.on_time);
            mItemSubmittedStatusTextView.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        } else {
            mItemSubmittedStatusTextView.setVisibility(View.VISIBLE);
            mItemSubmittedStatusTextView.setText(R.string.late);
            mItemSubmittedStatusTextView.setTextColor(getResources().getColor(android.R.color
                    .holo_red_light));
        }
    }

    /**
     * Starts from the creator and description view of initExtraView, then fills the create date,
     * the attachments and, when hasDueDate is true, the recipient and due-date line. The layout
     * must contain create_date and attachments views, while extra_info is optional.
     */
    protected View initItemOrSubmissionViews(int layoutFile, User creator, String createDate, String description, AttachmentsSet attachmentsSet, boolean hasDueDate, String to, String dueDate) {
        View itemView = initExtraView(layoutFile, creator, description);

        TextView createDateTextView = (TextView) itemView.findViewById(R.id.create_date);
        if (!TextUtils.isEmpty(createDate)) {
            createDateTextView.setVisibility(View.VISIBLE);
            createDateTextView.setText(createDate);
        } else {
            createDateTextView.setVisibility(View.GONE);
        }

        AttachmentsLinearLayout attachmentLinearLayout = (AttachmentsLinearLayout) itemView.findViewById(R.id.attachments);
        // Passed to AttachmentsLinearLayout.init as true for every item built here.
        boolean showAllUrls = true;
        attachmentLinearLayout.init(attachmentsSet, showAllUrls);

        View extraInfo = itemView.findViewById(R.id.extra_info);
        // Layouts without an extra_info view skip this block entirely.
        if (extraInfo != null) {
            if (hasDueDate) {
                extraInfo.setVisibility(View.VISIBLE);
                // Each label string is joined to its value without any separator, and the two
                // results fill the placeholders of assignment_extra_info.
                String toStr = getResources().getString(R.string.group) + to;
                String dueDateStr = getResources().getString(R.string.due) + dueDate;
                String extraInfoText = String.format(getString(R.string.assignment_extra_info), toStr, dueDateStr);
                ((TextView)extraInfo).setText(extraInfoText);
            } else {
                extraInfo.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    /**
     * creator must be non-null. A null description hides the text view, but an empty one leaves it
     * visible and blank, unlike the create-date check above.
     */
    protected View initExtraView(int layoutfile, User creator, String description) {
        View view = getLayoutInflater().inflate(layoutfile, null);

        // Creator Image
        ImageView creatorImageView = (ImageView)view.findViewById(R.id.creator_image);
        ImageUtil.loadImage(this, creator.getSmallAvatar(), R.drawable.default_profile_pic, ImageView.ScaleType.FIT_CENTER, creatorImageView);
        // The image and the name get listeners built by the same rule, so for non-teachers both
        // have their click handlers cleared.
        creatorImageView.setOnClickListener(getProfileClickListener(creator));

        // Creator Name
        TextView creatorNameView = (TextView)view.findViewById(R.id.creator_name);
        creatorNameView.setText(creator.getFormalName());
        creatorNameView.setOnClickListener(getProfileClickListener(creator));

        // Description
        TextView descriptionTextView = (TextView)view.findViewById(R.id.description);
        if (description != null) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Only teachers get a profile link; for anyone else the listener is null and the
     * click handler is cleared.
     */
    private View.OnClickListener getProfileClickListener(final User creator) {
        View.OnClickListener listener = null;
        int userType = creator.getUserType();
        if (userType == User.TYPE_TEACHER) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // The profile opens from the clicked view's own context, using the creator's
                    // id.
                    ActivityUtil.startActivity(context, ProfileActivity.createIntent(context, creator.getId()));
                }
            };
        }
        return listener;
    }
}
