/*
 * Turns one stream message object into a Message. The content_type string is mapped to an ApiTypes
 * code, metadata is taken from the whole object by MessageMetaDataParser, and the content field is
 * sent to a parser chosen by that code. The same code picks the content parser and is stored on
 * the Message.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.datastructure.stream.MessageContent;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser implements Parser<Message> {

    /**
     * Application id that sends app messages to SnapshotContentParser instead of
     * AppMessageContentParser.
     */
    public static final int SNAPSHOT_APPLICATION_ID = 1118;

    @Override
    public Message parse(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        final long id = json.getLong("id");
        final String url = JsonUtil.getString(json, "url");
        // content_type is required; getString throws JSONException when it is missing.
        final String contentTypeString = json.getString("content_type");
        final int contentType = ApiTypes.fromString(contentTypeString);
        final MessageMetaData metaData;
        final MessageContent contentObj;
        final String content;

        MessageMetaDataParser metaParser = new MessageMetaDataParser();
        metaData = metaParser.parse(jsonString);

        content = JsonUtil.getString(json, "content");

        switch (contentType) {
            case ApiTypes.ASSIGNMENT:
            case ApiTypes.EVENT:
            case ApiTypes.QUIZ:
            case ApiTypes.TIMELINE_ITEM:
                contentObj = new TimelineItemParser().parse(content);
                break;
            case ApiTypes.ALERT:
            case ApiTypes.NOTE:
                contentObj = new NoteContentParser().parse(content);
                break;
            case ApiTypes.POLL:
                PollContentParser parser = new PollContentParser();
                contentObj = parser.parse(content);
                break;
            case ApiTypes.APP_MESSAGE:
                // A missing application object gives -1, which never matches the snapshot id, so
                // such messages fall back to AppMessageContentParser; an application object
                // without an id throws.
                final JSONObject applicationJson = json.optJSONObject("application");
                final int applicationId = (applicationJson == null)
                        ? -1 : applicationJson.getInt("id");

                if (applicationId == SNAPSHOT_APPLICATION_ID) {
                    contentObj = new SnapshotContentParser().parse(content);
                } else {
                    contentObj = new AppMessageContentParser().parse(content);
                }

                break;
            default:
                // Types without a case end the parse with IllegalArgumentException, which callers
                // catching only JSONException will not catch.
                throw new IllegalArgumentException("Unknown message content : " + contentTypeString);
        }

        return new Message(id, contentType, contentObj, metaData, url);
    }
}
