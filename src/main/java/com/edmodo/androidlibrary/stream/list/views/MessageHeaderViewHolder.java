/*
 * Fills the header row of a stream message: the sender avatar, a sender or sender-and-recipient
 * line with tappable names, a subtitle, a relative date with an optional place icon, and an
 * overflow menu. setMessage is the single entry point and calls four setters that each write their
 * own views from the message. Every tap is forwarded to the MessageCallback given at construction.
 * The photo-detail flag is fixed at construction; it makes the root background transparent and the
 * link color white. The sender line takes one of three layouts, chosen from the sender's type, the
 * public flag and the first recipient's type, and its links are built as LinkifiedText rules
 * passed to LinkUtil.linkifyString.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.LinkifiedRule;
import com.edmodo.androidlibrary.datastructure.LinkifiedText;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.RecipientList;
import com.edmodo.androidlibrary.datastructure.recipients.Topic;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.stream.detail.MessageCallback;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.util.LinkUtil;
import com.edmodo.androidlibrary.util.StringUtil;
import com.edmodo.androidlibrary.widget.TintableImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageHeaderViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.lib_message_header;

    private final View mRootView;

    private final ImageView mAvatarImageView;
    private final TextView mSenderTextView;
    private final TextView mSenderTitleTextView;
    private final TextView mDateTextView;
    private final TintableImageView mMenuImageView;

    /**
     * Fixed at construction; read by the constructor for the background and by getSenderTextColor
     * for every linked name.
     */
    private final boolean mIsPhotoDetailView;

    /**
     * Protected so subclasses can reach the callback; every listener here reads it at click time,
     * not when the listener is built.
     */
    protected MessageCallback mCallback;

    public MessageHeaderViewHolder(View rootView, boolean isPhotoDetailView, MessageCallback callback) {
        super(rootView);

        mRootView = rootView.findViewById(R.id.header_root_view);

        mAvatarImageView = (ImageView) rootView.findViewById(R.id.image_view_avatar);
        mSenderTextView = (TextView) rootView.findViewById(R.id.textview_sender_recipient);
        mSenderTitleTextView = (TextView) rootView.findViewById(R.id.text_view_sender_title);
        mDateTextView = (TextView) rootView.findViewById(R.id.textview_date);
        mMenuImageView = (TintableImageView) rootView.findViewById(R.id.image_view_menu);

        mIsPhotoDetailView = isPhotoDetailView;

        mCallback = callback;

        // Only the photo-detail header overrides the background; other headers keep whatever the
        // layout gives the root view.
        if (mIsPhotoDetailView) {
            mRootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Each call rewrites the avatar, sender, subtitle, date and menu views for the new message, so
     * a recycled holder shows no text left from an earlier message; showMenu is decided per call.
     */
    public void setMessage(Message message, boolean showMenu) {
        setAvatar(message.getCreator());
        setSenderAndRecipientText(message);
        setDateText(message);
        setMenu(message, showMenu);
    }

    /**
     * The avatar listener is replaced on each bind and captures this user, so taps report the
     * creator of the message bound last.
     */
    private void setAvatar(final User user) {
        ImageUtil.loadUserAvatarImage(
                mAvatarImageView.getContext(),
                user.getLargeAvatar(),
                mAvatarImageView,
                false);

        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onAvatarClick(user);
            }
        });
    }

    private void setSenderAndRecipientText(Message message) {
        final User sender = message.getCreator();
        // Only the first recipient's type is used, so the message must have at least one
        // recipient; get(0) throws on an empty list.
        final int messageType = message.getRecipients().getAllRecipients().get(0).getRecipientType();

        // An administrator posts to a community.
        if (sender.getUserType() == User.TYPE_ADMINISTRATOR) {
            // Recipient is just the community, no need to say "posted to".
            setCommunityPostSenderInfo(message);
        } else if (message.getMetaData().isPublic()) {
            // Public posts show only the sender.
            setOnlyPostSenderInfo(message);
        } else {
            // Reached only for non-administrator senders on non-public posts, so a public post to
            // connections has already taken the sender-only branch above.
            if (messageType == BaseRecipient.ALL_CONNECTIONS) {
                // Posts to connections show only the sender.
                setOnlyPostSenderInfo(message);
            } else {
                // Shows "x posted to y".
                setStandardPostSenderAndRecipientInfo(message);
            }
        }
    }

    /**
     * Builds the date line: the time since creation, then, only when the viewer is a teacher and a
     * place applies, a bullet, an icon and the place name. For a teacher viewing a public post
     * whose time text is "2h", the result is "2h • ", a space the globe icon covers, then "
     * Teachers".
     */
    private void setDateText(Message message) {
        Context context = mRootView.getContext();

        int messageType = message.getRecipients().getAllRecipients().get(0).getRecipientType();

        boolean plainDate = false;
        String dateText = DateUtil.getTimeSinceString(message.getCreatedAt(), true);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(dateText);

        // -1 marks no icon; together with plainDate it decides below whether anything is appended
        // after the date.
        int res = -1;
        String place = "";

        // Only a teacher gets an icon and place after the date.
        if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
            if (message.getMetaData().isPublic()) {
                res = R.drawable.ic_globe_tiny_gray30;
                place = context.getString(R.string.teachers);
            } else if (messageType == BaseRecipient.ALL_CONNECTIONS) {
                res = R.drawable.ic_network_tiny_gray30;
                place = context.getString(R.string.connections);
            } else {
                // Only a community recipient can get a school or district place; every other type
                // falls back to the plain date.
                switch (messageType) {
                    case BaseRecipient.COMMUNITY:
                        RecipientList recipients = message.getRecipients();
                        List<Community> schoolsAndDistricts = recipients.getSchoolsAndDistricts();

                        // A community recipient with no schools or districts shows just the date
                        // instead of failing on get(0).
                        if (schoolsAndDistricts == null || schoolsAndDistricts.size() <= 0) {
                            plainDate = true;
                            break;
                        }

                        // Only the first school or district decides the icon and place name.
                        Community community = schoolsAndDistricts.get(0);
                        // Community types other than school and district leave res at -1, so the
                        // check below still falls back to the plain date.
                        switch (community.getType()) {
                            case Community.TYPE_SCHOOL:
                                res = R.drawable.ic_school_tiny_gray30;
                                place = context.getString(R.string.school);
                                break;
                            case Community.TYPE_DISTRICT:
                                res = R.drawable.ic_district_tiny_gray30;
                                place = context.getString(R.string.district);
                                break;
                        }
                        break;

                    default:
                        plainDate = true;
                        break;
                }
            }
        }

        // Either flag means nothing follows the date, so the builder is rebuilt from the bare time
        // text.
        if (plainDate || res == -1) {
            spannableStringBuilder = new SpannableStringBuilder(dateText);
        } else {
            ImageSpan icon = new ImageSpan(context, res, DynamicDrawableSpan.ALIGN_BASELINE);

            // The bullet and a trailing space are appended, and the span covers that last space so
            // the icon is drawn in its place; ALIGN_BASELINE puts the icon's bottom on the text
            // baseline.
            spannableStringBuilder.append(" \u2022 ").append(" ");
            int end = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(icon, end-1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(" ").append(place);
        }

        mDateTextView.setText(spannableStringBuilder);
    }

    /**
     * The listener is set only when the menu shows; a hidden menu keeps any old listener, but a
     * GONE view receives no taps.
     */
    private void setMenu(final Message message, boolean showMenu) {
        if (showMenu) {
            mMenuImageView.setVisibility(View.VISIBLE);
            mMenuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onMenuClick(message);
                }
            });
        } else {
            mMenuImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a color resource id, not a color value; white is used for the photo-detail header,
     * whose background is transparent.
     */
    private int getSenderTextColor() {
        return mIsPhotoDetailView ? R.color.white : R.color.black;
    }

    private void setCommunityPostSenderInfo(final Message message) {
        // The community comes from the schools-and-districts list, not from the first general
        // recipient, so this layout needs that list to have at least one entry.
        final Community community = message.getRecipients().getSchoolsAndDistricts().get(0);

        // School and district types get a clickable name and their location; anything else shows
        // as unknown.
        if(community != null) {
            // These types match the ones getClickableCommunityName maps to an icon: the school and
            // district types.
            switch (community.getType()) {
                case Community.TYPE_DISTRICT:
                case Community.TYPE_PUBLIC_DISTRICT:
                case Community.TYPE_PARENT_DISTRICT:
                case Community.TYPE_SCHOOL:
                case Community.TYPE_PUBLIC_SCHOOL:
                case Community.TYPE_PARENT_SCHOOL:

                    // LinkMovementMethod makes the TextView pass taps to the clickable spans in
                    // its text, which is how the community name reaches onCommunityClick.
                    mSenderTextView.setText(getClickableCommunityName(community));
                    mSenderTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    String location = community.getCityStateString();
                    // An empty or null location hides the subtitle instead of leaving a blank
                    // line.
                    if (!TextUtils.isEmpty(location)) {
                        mSenderTitleTextView.setText(location);
                        mSenderTitleTextView.setVisibility(View.VISIBLE);
                    } else {
                        mSenderTitleTextView.setVisibility(View.GONE);
                    }

                    return;
            }
        }

        // Reached when the community is null or of another type; both lines read unknown, and the
        // subtitle is made visible again in case an earlier bind hid it.
        mSenderTextView.setText(R.string.unknown);
        mSenderTitleTextView.setText(R.string.unknown);
        mSenderTitleTextView.setVisibility(View.VISIBLE);
    }
    /**
     * Sender-only layout: the whole sender line is the formal name, linked to onAvatarClick, and
     * the subtitle shows the sender's type and school.
     */
    private void setOnlyPostSenderInfo(Message message) {
        final Context context = mRootView.getContext();
        final User sender = message.getCreator();

        // Build the text representing the sender section.
        String senderText = sender.getFormalName();
        LinkifiedText senderLinkText = new LinkifiedText(
                senderText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.onAvatarClick(sender);
                    }
                });

        // The string passed is the name itself, the same text the rule links, colored by
        // getSenderTextColor.
        Spannable sentFromSpannable = LinkUtil.linkifyString(
                senderText,
                getSenderTextColor(),
                senderLinkText);

        mSenderTextView.setText(sentFromSpannable);
        mSenderTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mSenderTitleTextView.setText(StringUtil.getTypeAndSchoolSpan(context, sender));
        mSenderTitleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the "x posted to y" line. The sender is always a link; the recipient is a second link
     * only when getRecipientText returns LinkifiedText, as it does for group, community and topic
     * recipients.
     */
    private void setStandardPostSenderAndRecipientInfo(Message message) {
        final Context context = mRootView.getContext();
        final User sender = message.getCreator();

        // Build the text representing the sender section.
        String senderText = sender.getFormalName();
        LinkifiedText senderLinkText = new LinkifiedText(
                senderText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.onAvatarClick(sender);
                    }
                });

        // Build the text representing the recipient section.
        RecipientList recipients = message.getRecipients();
        CharSequence recipientText = getRecipientText(recipients);

        CharSequence recipientString;
        // Capacity two: the sender rule, plus the recipient rule when there is one.
        List<LinkifiedRule> linkRules = new ArrayList<>(2);
        linkRules.add(senderLinkText);

        // Determine what text we need to linkify (or not). CharSequence can be a SpannableString or
        // LinkifiedText so check if we're dealing with LinkifiedText or just plain text.
        if (recipientText instanceof LinkifiedText) {
            // The formatted string gets the recipient's plain name from getTextToLink, and the
            // recipient's own LinkifiedText joins the rules so that name is linked as well.
            recipientString = ((LinkifiedText) recipientText).getTextToLink();
            linkRules.add((LinkifiedText) recipientText);
        } else {
            // Plain recipients, such as the connections label or an unlinked name, go into the
            // string with no rule.
            recipientString = recipientText.toString();
        }

        String sentFromString = mRootView.getContext().getString(R.string.x_posted_to_y, senderText, recipientString);
        Spannable sentFromSpannable = LinkUtil.linkifyString(
                sentFromString,
                getSenderTextColor(),
                linkRules.toArray(new LinkifiedText[linkRules.size()]));

        mSenderTextView.setText(sentFromSpannable);
        mSenderTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mSenderTitleTextView.setText(StringUtil.getTypeAndSchoolSpan(context, sender));
        mSenderTitleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the community name as a link to onCommunityClick, preceded by a school or district
     * icon for those types. For a school named Lincoln the text becomes ". Lincoln", with the
     * period drawn as the school icon and the name linked.
     */
    private CharSequence getClickableCommunityName(@NonNull final Community community) {
        final Context context = mRootView.getContext();
        final String name = community.getName();

        LinkifiedText clickableText = new LinkifiedText(name, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onCommunityClick(community);
            }
        });
        SpannableStringBuilder withPeriodAtFront = new SpannableStringBuilder(clickableText);

        // Set the image span.
        int imgRes = -1;
        switch (community.getType()) {
            case Community.TYPE_SCHOOL:
            case Community.TYPE_PUBLIC_SCHOOL:
            case Community.TYPE_PARENT_SCHOOL:
                imgRes = R.drawable.ic_school;
                break;
            case Community.TYPE_DISTRICT:
            case Community.TYPE_PUBLIC_DISTRICT:
            case Community.TYPE_PARENT_DISTRICT:
                imgRes = R.drawable.ic_district;
                break;
        }

        if (imgRes != -1) {
            ImageSpan spanImage = new ImageSpan(context, imgRes);
            // The period is inserted only to carry the image span over index 0 to 1; the space
            // keeps the icon apart from the name.
            withPeriodAtFront.insert(0, ". ");
            withPeriodAtFront.setSpan(spanImage, 0, 1, 0);
        }

        // The rule carries only the name text, while the string passed also holds the leading
        // icon.
        Spannable clickableCommunityName = LinkUtil.linkifyString(
                withPeriodAtFront,
                getSenderTextColor(),
                clickableText);
        return clickableCommunityName;
    }


    /**
     * Returns either LinkifiedText or a plain String; setStandardPostSenderAndRecipientInfo tells
     * them apart with instanceof.
     */
    private CharSequence getRecipientText(RecipientList recipients) {
        // Only the first recipient is shown.
        BaseRecipient recipient = recipients.getAllRecipients().get(0);

        int recipientType = recipient.getRecipientType();
        final Context context = mRootView.getContext();
        String name = recipient.getName();
        View.OnClickListener listener;

        // Group, community and topic recipients return clickable LinkifiedText that casts the
        // recipient to Group, Community or Topic. Connections return a fixed label, and other types
        // return the plain name.
        switch (recipientType) {
            // Each cast below relies on the type code matching the recipient's class, such as
            // COMMUNITY meaning a Community; the cast runs only when the link is tapped.
            case BaseRecipient.COMMUNITY:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onCommunityClick((Community) recipient);
                    }
                };
                break;
            // Connections return the fixed my_connections label, not the recipient's name, and get
            // no link.
            case BaseRecipient.ALL_CONNECTIONS:
                return context.getString(R.string.my_connections);
            case BaseRecipient.GROUP:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onGroupClick((Group) recipient);
                    }
                };
                break;
            case BaseRecipient.TOPIC:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onTopicClick((Topic) recipient);
                    }
                };
                break;
            // Other types return the bare name, which the caller places in the line unlinked.
            default:
                return name;
        }

        // Reached only from the community, group and topic cases, each of which assigned listener
        // first.
        LinkifiedText mLinkifiedText = new LinkifiedText(name, listener);
        return mLinkifiedText;
    }

}
