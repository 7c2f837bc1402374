/*
 * Binds one chat message into a RecyclerView row and turns taps on it into listener calls.
 * setChatMessage stores the message and its selected flag, then runs configureChatMessageView to
 * set up the layout every message kind shares: vertical margins, bubble background, avatar,
 * send-state indicators, selection highlight, sender name, date divider and timestamp. It then
 * calls the subclass's setMessageContent to fill the bubble. Subclasses may override the bubble
 * background and scrim drawable choices that this setup uses. onClick and onLongClick read the
 * message and selection flag saved by the last setChatMessage, so a holder must be bound before it
 * can handle taps.
 */
package com.edmodo.androidlibrary.chat.viewholders;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.chat.UnsentChatMessage;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.util.StringUtil;
import com.edmodo.library.ui.util.UiUtil;

import java.util.Date;

public abstract class ChatMessageBaseViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Bubble position codes. setRootViewVerticalMargins gives TOP a tiny bottom margin, BOTTOM a
     * tiny top margin, SANDWICHED both and SOLO neither, and each switch on this value throws
     * IllegalArgumentException for any other number.
     */
    public static final int BUBBLE_TYPE_SOLO = 101;
    public static final int BUBBLE_TYPE_TOP = 102;
    public static final int BUBBLE_TYPE_BOTTOM = 103;
    public static final int BUBBLE_TYPE_SANDWICHED = 104;

    /**
     * Creator codes. ME hides the avatar and sender name, and ME is the only creator for which
     * applyMessageState shows send-state indicators.
     */
    public static final int CREATOR_TYPE_ME = 201;
    public static final int CREATOR_TYPE_THEM = 202;
    public static final int CREATOR_TYPE_OBSERVEE = 203;

    /**
     * Send states. applyMessageState throws IllegalStateException for any other value, but only
     * when the creator is ME.
     */
    public static final int STATE_SENT = 300;
    public static final int STATE_PENDING = 301;
    public static final int STATE_FAILED = 302;

    /**
     * These colours are resolved once, when the class loads, through BaseEdmodoContext; subclasses
     * in this package choose between them by creator.
     */
    static final int TEXT_COLOR_DARK = BaseEdmodoContext.getColorById(R.color.text_default);
    static final int TEXT_COLOR_LIGHT = BaseEdmodoContext.getColorById(R.color.white);

    private final ChatMessageBaseViewHolderListener mListener;
    private final RelativeLayout mRootView;
    private final View mHighlightSection;
    /**
     * Package-visible so subclasses can cast it to their own bubble view type and fill it; it gets
     * both a click and a long-click listener.
     */
    final View mChatBubbleView;

    private final TextView mSenderNameTextView;

    private final ImageView mAvatarImageView;
    private final ProgressBar mProgressBar;
    private final View mScrim;
    private final TextView mFailedIndicatorTextView;
    private final ImageView mRetryButton;
    private final TextView mTimeStampTextView;
    private final TextView mDateDividerTextView;

    // State
    private ChatMessage mChatMessage;
    /**
     * Set on each bind. While it is true, every click deselects instead of acting, and long clicks
     * are not consumed.
     */
    private boolean mIsSelected;

    /**
     * Finds the row's child views by id. mRetryButton may be absent from a layout, so only its
     * listener is guarded; the other views are expected in every layout that uses this class.
     */
    ChatMessageBaseViewHolder(View view, ChatMessageBaseViewHolderListener listener) {
        super(view);

        mListener = listener;

        mRootView = (RelativeLayout) view.findViewById(R.id.chatMessageRoot);
        mHighlightSection = view.findViewById(R.id.highlightSection);
        mChatBubbleView = view.findViewById(R.id.chatBubble);

        mSenderNameTextView = (TextView) view.findViewById(R.id.textviewName);

        mAvatarImageView = (ImageView) view.findViewById(R.id.imageviewAvatar);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mScrim = view.findViewById(R.id.scrim);
        mFailedIndicatorTextView = (TextView) view.findViewById(R.id.textviewMessageFailed);
        mRetryButton = (ImageView) view.findViewById(R.id.imageviewRetry);
        mTimeStampTextView = (TextView) view.findViewById(R.id.textviewTimestamp);

        mDateDividerTextView = (TextView) view.findViewById(R.id.textviewDateDivider);

        // Root and bubble both report clicks to onClick, which tells them apart by view id; only
        // the bubble handles long clicks.
        mRootView.setOnClickListener(this);
        mChatBubbleView.setOnClickListener(this);
        if (mRetryButton != null) {
            mRetryButton.setOnClickListener(this);
        }
        mChatBubbleView.setOnLongClickListener(this);
    }

    // Click

    private static final int VIEW_ID_CHAT_BUBBLE = R.id.chatBubble;
    private static final int VIEW_ID_RETRY_SENDING = R.id.imageviewRetry;

    @Override
    public void onClick(View view) {
        // In a selected row, any tap (on the root, the bubble or the retry button) only deselects
        // this message.
        if (mIsSelected) {
            mListener.onDeselectMessage(mChatMessage);
            return;
        }

        int id = view.getId();
        // While any message is selected, a tap adds this message to the selection instead of
        // opening or retrying it. Otherwise a bubble tap opens the message, a retry tap resends
        // it, and a tap on the root does nothing.
        if (mListener.isAnyMessageSelected()) {
            mListener.onSelectMessage(mChatMessage);
        } else if (id == VIEW_ID_CHAT_BUBBLE) {
            mListener.onMessageClicked(mChatMessage);
        } else if (id == VIEW_ID_RETRY_SENDING) {
            // The cast assumes the bound message is an UnsentChatMessage whenever the retry button
            // can be tapped; applyMessageState shows that button only in STATE_FAILED.
            mListener.onRetrySendClicked((UnsentChatMessage) mChatMessage);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves a long click on an already selected message unconsumed, so no
        // second select call is made.
        if (mIsSelected) {
            return false;
        } else {
            mListener.onSelectMessage(mChatMessage);
            return true;
        }
    }

    // Configuration

    public final void setChatMessage(
            ChatMessage message,
            int bubbleType,
            int creatorType,
            int messageState,
            boolean isSelected,
            boolean displayDateDivider) {
        // These are stored before configuring because configureSenderNameTextView, the highlight
        // and the timestamp read the fields rather than parameters, and onClick reads them later.
        mChatMessage = message;
        mIsSelected = isSelected;

        configureChatMessageView(
                bubbleType, creatorType, messageState, message, displayDateDivider);
        // Content is filled after the shared layout, using the same creatorType; for example,
        // ChatMessageTextViewHolder picks its text colour from it.
        setMessageContent(message, creatorType);
    }

    /**
     * Picks one of twelve drawables from the bubbleType and creatorType pair; for example,
     * BUBBLE_TYPE_TOP with CREATOR_TYPE_THEM gives chat_bubble_them_top. An unknown value of
     * either throws before any background is set. The file holder extends this, and the image
     * holder replaces it.
     */
    protected void setChatBubbleBackground(int bubbleType, int creatorType) {
        int resourceId;
        switch (bubbleType) {
            case BUBBLE_TYPE_SOLO:
                switch (creatorType) {
                    case CREATOR_TYPE_ME:
                        resourceId = R.drawable.chat_bubble_me_solo;
                        break;
                    case CREATOR_TYPE_THEM:
                        resourceId = R.drawable.chat_bubble_them_solo;
                        break;
                    case CREATOR_TYPE_OBSERVEE:
                        resourceId = R.drawable.chat_bubble_observee_solo;
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Unexpected creatorType: " + creatorType);
                }
                break;
            case BUBBLE_TYPE_TOP:
                switch (creatorType) {
                    case CREATOR_TYPE_ME:
                        resourceId = R.drawable.chat_bubble_me_top;
                        break;
                    case CREATOR_TYPE_THEM:
                        resourceId = R.drawable.chat_bubble_them_top;
                        break;
                    case CREATOR_TYPE_OBSERVEE:
                        resourceId = R.drawable.chat_bubble_observee_top;
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Unexpected creatorType: " + creatorType);
                }
                break;
            case BUBBLE_TYPE_BOTTOM:
                switch (creatorType) {
                    case CREATOR_TYPE_ME:
                        resourceId = R.drawable.chat_bubble_me_bottom;
                        break;
                    case CREATOR_TYPE_THEM:
                        resourceId = R.drawable.chat_bubble_them_bottom;
                        break;
                    case CREATOR_TYPE_OBSERVEE:
                        resourceId = R.drawable.chat_bubble_observee_bottom;
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Unexpected creatorType: " + creatorType);
                }
                break;
            case BUBBLE_TYPE_SANDWICHED:
                switch (creatorType) {
                    case CREATOR_TYPE_ME:
                        resourceId = R.drawable.chat_bubble_me_sandwiched;
                        break;
                    case CREATOR_TYPE_THEM:
                        resourceId = R.drawable.chat_bubble_them_sandwiched;
                        break;
                    case CREATOR_TYPE_OBSERVEE:
                        resourceId = R.drawable.chat_bubble_observee_sandwiched;
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Unexpected creatorType: " + creatorType);
                }
                break;
            default:
                throw new IllegalArgumentException("Unexpected bubbleType: " + bubbleType);
        }
        mChatBubbleView.setBackgroundResource(resourceId);
    }

    /**
     * Only the bubble shape chooses the scrim, so a pending or failed bubble from any creator gets
     * a scrim that matches its outline.
     */
    protected int getScrimDrawableForBubbleType(int bubbleType) {
        switch (bubbleType) {
            case BUBBLE_TYPE_SOLO:
                return R.drawable.chat_bubble_scrim_solo;
            case BUBBLE_TYPE_TOP:
                return R.drawable.chat_bubble_scrim_top;
            case BUBBLE_TYPE_BOTTOM:
                return R.drawable.chat_bubble_scrim_bottom;
            case BUBBLE_TYPE_SANDWICHED:
                return R.drawable.chat_bubble_scrim_sandwiched;
            default:
                throw new IllegalArgumentException("Unexpected bubble type: " + bubbleType);
        }
    }

    /**
     * Fills the bubble with the message's own content; setChatMessage calls it last.
     */
    protected abstract void setMessageContent(ChatMessage message, int creatorType);

    private void configureChatMessageView(
            int bubbleType,
            int creatorType,
            int messageState,
            ChatMessage message,
            boolean displayDateDivider) {
        // Views are set again on every bind because RecyclerView reuses holders for other
        // messages. For example, the highlight, sender name and date divider are each set to
        // either shown or GONE.
        setRootViewVerticalMargins(bubbleType, messageState);
        setChatBubbleBackground(bubbleType, creatorType);
        loadAvatar(bubbleType, creatorType, message.getCreatorAvatarUrl());
        applyMessageState(messageState, bubbleType, creatorType);

        mHighlightSection.setVisibility(mIsSelected ? View.VISIBLE : View.GONE);

        configureSenderNameTextView(bubbleType, creatorType);

        configureDateStampView(displayDateDivider, message.getCreatedAt());
        // The time text is set for every creator, but only applyMessageState changes its
        // visibility: it shows the time for a sent ME message on a SOLO or BOTTOM bubble.
        mTimeStampTextView.setText(DateUtil.getSimpleTimeStamp(mChatMessage.getCreatedAt()));
    }

    /**
     * Rewrites the root's top and bottom margins from the bubble position and keeps its left and
     * right margins. The cast assumes the root is the RecyclerView item itself.
     */
    private void setRootViewVerticalMargins(int bubbleType, int messageState) {
        Context context = mRootView.getContext();
        ViewGroup.LayoutParams rawLayoutParams = mRootView.getLayoutParams();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rawLayoutParams;

        int defaultMargin = UiUtil.INSTANCE.getDimenInPixels(context, R.dimen.guide_spacing_8);
        int tinyMargin = UiUtil.INSTANCE.getDimenInPixels(
                context, R.dimen.recycler_view_item_decoration_spacing);

        int topMargin, bottomMargin;
        // Example: both margins start at guide_spacing_8. A SANDWICHED bubble in STATE_SENT gets
        // the tiny spacing above and below, while in STATE_FAILED its bottom margin stays at the
        // default.
        topMargin = bottomMargin = defaultMargin;

        switch (bubbleType) {
            case BUBBLE_TYPE_SOLO:
                break;
            case BUBBLE_TYPE_TOP:
                bottomMargin = (messageState == STATE_FAILED) ? defaultMargin : tinyMargin;
                break;
            case BUBBLE_TYPE_BOTTOM:
                topMargin = tinyMargin;
                break;
            case BUBBLE_TYPE_SANDWICHED:
                topMargin = tinyMargin;
                bottomMargin = (messageState == STATE_FAILED) ? defaultMargin : tinyMargin;
                break;
            default:
                throw new IllegalArgumentException("Unexpected bubbleType: " + bubbleType);
        }

        // Passing the params back through setLayoutParams makes the view lay out again with the
        // new margins.
        layoutParams.setMargins(
                layoutParams.leftMargin, topMargin, layoutParams.rightMargin, bottomMargin);
        mRootView.setLayoutParams(layoutParams);
    }

    // If this chat bubble is the user's bubble, there is no avatar.
    // Otherwise the avatar is shown only on solo and bottom bubbles.
    private void loadAvatar(int bubbleType, int creatorType, String avatarPath) {
        // Own messages hide the avatar with GONE and zero the bubble's right margin. Other
        // creators' TOP and SANDWICHED bubbles use INVISIBLE, which keeps the avatar's space so
        // the bubble keeps the same offset as one that shows an avatar.
        if (creatorType == CREATOR_TYPE_ME) {
            mAvatarImageView.setVisibility(View.GONE);
            setAvatarLessChatBubbleMargins();
        } else if (bubbleType == BUBBLE_TYPE_SOLO || bubbleType == BUBBLE_TYPE_BOTTOM) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            ImageUtil.loadUserAvatarImage(
                    mAvatarImageView.getContext(), avatarPath, mAvatarImageView, true);
        } else {
            mAvatarImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void applyMessageState(int messageState, int bubbleType, int creatorType) {
        // For other creators this returns before touching the scrim, retry, progress or timestamp
        // visibility.
        if (creatorType != CREATOR_TYPE_ME) {
            return;
        }

        // All indicators start hidden, and each state then shows only its own: FAILED shows the
        // scrim, retry button and failure text; PENDING shows the scrim and progress bar; SENT may
        // show the timestamp.
        hideUnsentStateIndicators();

        int shouldDisplayTimeStamp;
        switch (messageState) {
            case STATE_FAILED:
                mScrim.setBackgroundResource(getScrimDrawableForBubbleType(bubbleType));
                mScrim.setVisibility(View.VISIBLE);
                mRetryButton.setVisibility(View.VISIBLE);
                mFailedIndicatorTextView.setVisibility(View.VISIBLE);
                setFailedChatBubbleAlignmentParams();
                break;
            case STATE_PENDING:
                mScrim.setBackgroundResource(getScrimDrawableForBubbleType(bubbleType));
                mScrim.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                setStandardChatBubbleAlignmentParams();
                break;
            case STATE_SENT:
                setStandardChatBubbleAlignmentParams();

                // A TOP or SANDWICHED bubble hides the time, while a SOLO or BOTTOM one shows it.
                shouldDisplayTimeStamp = (bubbleType == BUBBLE_TYPE_BOTTOM
                        || bubbleType == BUBBLE_TYPE_SOLO) ? View.VISIBLE : View.GONE;
                mTimeStampTextView.setVisibility(shouldDisplayTimeStamp);
                break;
            default:
                throw new IllegalStateException("Unexpected State: " + messageState);
        }
    }

    private void hideUnsentStateIndicators() {
        mScrim.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mFailedIndicatorTextView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        mTimeStampTextView.setVisibility(View.GONE);
    }

    /**
     * Pins the bubble to the parent's right edge; used for pending and sent own messages.
     */
    private void setStandardChatBubbleAlignmentParams() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mChatBubbleView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mChatBubbleView.setLayoutParams(layoutParams);
    }

    /**
     * Removes ALIGN_PARENT_RIGHT (a rule value of 0 clears it) and places the bubble to the left
     * of the retry button, which STATE_FAILED makes visible.
     */
    private void setFailedChatBubbleAlignmentParams() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mChatBubbleView.getLayoutParams();

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.imageviewRetry);
        mChatBubbleView.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the left, top and bottom margins and sets the right margin to 0; it is called only for
     * own messages, whose avatar is GONE.
     */
    private void setAvatarLessChatBubbleMargins() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mChatBubbleView.getLayoutParams();
        layoutParams.setMargins(
                layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
        mChatBubbleView.setLayoutParams(layoutParams);
    }

    private void configureSenderNameTextView(int bubbleType, int creatorType) {
        // The name shows only on SOLO or TOP bubbles from other creators. It is built from the
        // creator's formal name and localized user type through the x_parenthesis_y string.
        boolean showName = (bubbleType == BUBBLE_TYPE_SOLO || bubbleType == BUBBLE_TYPE_TOP)
                && creatorType != CREATOR_TYPE_ME;
        if (showName) {
            User creator = mChatMessage.getCreator();
            String name = BaseEdmodoContext.getStringById(
                    R.string.x_parenthesis_y,
                    creator.getFormalName(),
                    StringUtil.getUserTypeLocalizedString(creator.getUserType()));
            mSenderNameTextView.setText(name);
            mSenderNameTextView.setVisibility(View.VISIBLE);
        } else {
            mSenderNameTextView.setVisibility(View.GONE);
        }
    }

    /**
     * When shown, the divider holds the message date formatted by DateUtil.getFullUsDateString;
     * when hidden it is GONE, so it takes no space.
     */
    private void configureDateStampView(boolean shouldDisplay, Date date) {
        if (shouldDisplay) {
            mDateDividerTextView.setText(DateUtil.getFullUsDateString(date));
            mDateDividerTextView.setVisibility(View.VISIBLE);
        } else {
            mDateDividerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the list's owner. isAnyMessageSelected is checked on each click that is not
     * on a selected row, to choose between selecting and the normal action.
     */
    public interface ChatMessageBaseViewHolderListener {
        boolean isAnyMessageSelected();

        void onSelectMessage(ChatMessage chatMessage);

        void onDeselectMessage(ChatMessage chatMessage);

        void onMessageClicked(ChatMessage chatMessage);

        void onRetrySendClicked(UnsentChatMessage chatMessage);
    }
}
