/*
 * Collects a message's shared metadata from the top level of a message or event object: creator,
 * recipients, attachments, replies, counts, reaction and moderation flags, and creation time.
 * Nested values are read as text and handed to MessageRecipientsParser, AttachmentsSetParser,
 * UserParser and RepliesParser. The result is null when the object carries none of the fields that
 * mark metadata.
 */
package com.edmodo.androidlibrary.parser.stream;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.recipients.RecipientList;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.parser.AttachmentsSetParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMetaDataParser implements Parser<MessageMetaData> {

    @Override
    public MessageMetaData parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        final String creatorString = JsonUtil.getString(json, "creator");
        final String recipientsField = JsonUtil.getString(json, "recipients");
        final String reactionId = JsonUtil.getString(json, "reaction_id");
        final boolean userLiked = json.optBoolean("user_reacted", false);
        final String lastReplies = JsonUtil.getString(json, "last_replies");
        // -1 marks an absent count and feeds the all-absent test below; a count of 0 still counts
        // as present.
        final int numReactions = json.optInt("num_reactions", -1);
        final int numReplies = json.optInt("num_replies", -1);
        final JSONObject content = json.optJSONObject("content");
        final boolean moderated = json.optBoolean("moderated");
        final boolean isPublic = json.optBoolean("public", false);

        final String attachmentsField;

        // Attachments are looked for inside a content object when one exists, otherwise at the top
        // level. An object that has content but keeps its attachments only at the top level
        // therefore yields no attachments.
        if (content != null) {
            attachmentsField = JsonUtil.getString(content, "attachments");
        } else {
            attachmentsField = JsonUtil.getString(json, "attachments");
        }

        // Only these seven fields decide; user_reacted, moderated, public and created_at are
        // ignored here. For example, {"moderated":true,"num_replies":0} returns metadata because
        // num_replies is 0, not -1, while {"moderated":true} returns null.
        if (creatorString == null
                && recipientsField == null
                && attachmentsField == null
                && reactionId == null
                && lastReplies == null
                && numReactions == -1
                && numReplies == -1) {
            return null;
        }

        final RecipientList recipientList;
        final AttachmentsSet attachmentsSet;
        final User creator;
        final List replies;
        final Date createdAt;

        // Recipients and attachments are skipped when null or empty, whereas creator and replies
        // below are skipped only when null.
        if (TextUtils.isEmpty(recipientsField)) {
            recipientList = null;
        } else {
            recipientList = new MessageRecipientsParser().parse(recipientsField);
        }

        if (TextUtils.isEmpty(attachmentsField)) {
            attachmentsSet = null;
        } else {
            attachmentsSet = new AttachmentsSetParser().parse(attachmentsField);
        }

        if (creatorString == null) {
            creator = null;
        } else {
            creator = new UserParser().parse(creatorString);
        }

        if (lastReplies == null) {
            replies = null;
        } else {
            replies = new RepliesParser().parse(lastReplies);
        }

        createdAt = DateUtil.getDateFromUTCString(JsonUtil.getString(json, "created_at"));

        return new MessageMetaData(creator, attachmentsSet, recipientList, replies, numReplies,
                numReactions, reactionId, userLiked, createdAt, moderated, isPublic);
    }
}
