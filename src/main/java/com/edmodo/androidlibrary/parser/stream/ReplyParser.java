/*
 * Decodes a reply JSON object into a Reply and encodes a Reply back into JSON. parse reads scalar
 * fields directly and passes nested parts as strings to UserParser, RepliesParser (for
 * last_replies, which recurses back here), AttachmentsSetParser and TimelineItemParser. encode
 * writes only the message id, parent reply id and text.
 */
package com.edmodo.androidlibrary.parser.stream;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Reply;
import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.androidlibrary.parser.AttachmentsSetParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyParser implements Parser<Reply> {

    public Reply parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        long id = jsonObject.getLong("id");
        String text = JsonUtil.getString(jsonObject, "text");
        String jsonCreator = JsonUtil.getString(jsonObject, "creator");
        User creator = new UserParser().parse(jsonCreator);
        String creationDateJsonString = JsonUtil.getString(jsonObject, "creation_date");
        Date creationDate = DateUtil.getDateFromUTCString(creationDateJsonString);
        // Missing message or parent reply ids become -1, and optInt and optBoolean give 0 and
        // false for missing counts and flags.
        long messageId = jsonObject.optLong("message_id", -1);
        long parentReplyId = jsonObject.optLong("parent_reply_id", -1);
        int numReplies = jsonObject.optInt("num_replies");
        List<Reply> lastReplies;
        // When JsonUtil.getString gives null, an empty list is used instead, so lastReplies is
        // never null in the built Reply.
        String jsonString = JsonUtil.getString(jsonObject, "last_replies");
        if (jsonString != null) {
            lastReplies = new RepliesParser().parse(jsonString);
        } else {
            lastReplies = new ArrayList<Reply>();
        }

        int numReactions = jsonObject.optInt("num_reactions");
        boolean userReacted = jsonObject.optBoolean("user_reacted");
        String reactionId = JsonUtil.getString(jsonObject, "reaction_id");
        boolean moderated = jsonObject.optBoolean("moderated", false);
        AttachmentsSet attachments = null;
        String attachmentJson = JsonUtil.getString(jsonObject, "attachments");
        // Attachments stay null when the field text is null or empty, so callers must handle a
        // reply without an AttachmentsSet.
        if (!TextUtils.isEmpty(attachmentJson)) {
            attachments = new AttachmentsSetParser().parse(attachmentJson);
        }
        TimelineItem timelineItem = null;
        // The has check stops getString from throwing when there is no timeline key.
        // TimelineItemParser can still return null for an empty string or an unsupported type.
        if (jsonObject.has("timeline")) {
            timelineItem = new TimelineItemParser().parse(jsonObject.getString("timeline"));
        }

        return new Reply(id, text, creator, creationDate, messageId,
                         parentReplyId, numReplies, lastReplies, numReactions,
                         userReacted, reactionId, moderated, attachments, timelineItem);

    }

    /**
     * Builds the request body for a reply: message_id, parent_reply_id and text. The put calls run
     * in that order.
     */
    public JSONObject encode(Reply reply) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message_id", reply.getMessageId());
            jsonObject.put("parent_reply_id", reply.getParentReplyId());
            jsonObject.put("text", reply.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
