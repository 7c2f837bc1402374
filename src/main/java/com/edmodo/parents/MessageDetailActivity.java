/*
 * Two factory methods put either the whole Parcelable message or only its id into the launch
 * Intent, and onCreate uses whichever is present. A message is rendered at once; otherwise a
 * SingleMessageRequest is queued, and its callback renders the downloaded message or toasts a
 * network error. Rendering inflates one detail item and appends it to the activity's linear
 * layout, so each showMessage call adds another item.
 */
package com.edmodo.parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.AttachmentsLinearLayout;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.parents.library.DateUtil;
import com.edmodo.parents.library.ToastManager;
import com.edmodo.parents.network.SingleMessageRequest;

/**
 * Shows one stream message: its sender, date, recipients, text and attachments. It is opened with
 * the message, or with its id, in which case the message is downloaded first.
 */
public class MessageDetailActivity extends BaseParentsActivity {

    /**
     * Keys shared by createIntent and onCreate; they must match for the extras to be found.
     */
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_MESSAGE_ID = "message_id";

    public static Intent createIntent(Context context, Message message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    public static Intent createIntent(Context context, long messageId) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_detail_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);

        // The message extra takes priority; the id is read only when the message is absent.
        Message message = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        if (message != null) {
            showMessage(message);
        } else {
            // With neither extra, the request goes out with id -1, the default for a missing long.
            new SingleMessageRequest(getIntent().getLongExtra(EXTRA_MESSAGE_ID, -1),
                    new NetworkCallback<Message>() {
                        @Override
                        public void onSuccess(Message downloadedMessage) {
                            // Rendered the same way as a message passed in the Intent.
                            showMessage(downloadedMessage);
                        }

                        @Override
                        public void onError(NetworkError error) {
                            // On failure only a toast is shown; the layout stays empty and nothing
                            // retries.
                            ToastManager.showTextToast(MessageDetailActivity.this,
                                    R.string.network_error);
                        }
                    }).addToQueue();
        }
    }

    private void showMessage(Message message) {
        // Inflated with a null parent, so the root's XML layout attributes are ignored and addView
        // gives it the LinearLayout's default layout params.
        View itemView = getLayoutInflater().inflate(R.layout.detail_item_layout, null);

        User creator = message.getCreator();
        // Without a creator, the avatar and name views keep their layout defaults, while date,
        // recipients, text and attachments are still filled.
        if (creator != null) {
            ImageUtil.loadImage(this, creator.getSmallAvatar(), R.drawable.default_profile_pic,
                    ImageView.ScaleType.FIT_CENTER,
                    (ImageView) itemView.findViewById(R.id.creator_image));
            ((TextView) itemView.findViewById(R.id.creator_name)).setText(creator.getFormalName());
        }
        ((TextView) itemView.findViewById(R.id.create_date))
                .setText(DateUtil.getDateString(message.getCreatedAt()));
        ((TextView) itemView.findViewById(R.id.extra_info)).setText(message.getRecipientsString());
        ((TextView) itemView.findViewById(R.id.description)).setText(message.getContentText());
        ((AttachmentsLinearLayout) itemView.findViewById(R.id.attachments))
                .init(message.getAttachmentsSet(), true);

        ((LinearLayout) findViewById(R.id.activity_detail_linear_layout)).addView(itemView);
    }
}
