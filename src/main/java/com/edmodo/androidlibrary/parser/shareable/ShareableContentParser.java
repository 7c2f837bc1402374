/*
 * Turns one JSON object into a ShareableContent, and builds a small JSON object for the reverse
 * direction. parse reads the id, the timestamps and the server's type name, then converts that
 * name to an int code with ShareableContent.getType. It uses the code in getParser to pick the
 * parser for the nested content field, so the type must be mapped before the content can be read.
 * encode writes only content_type and content_id and leaves out the timestamps and the content.
 */
package com.edmodo.androidlibrary.parser.shareable;

import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.shareable.ShareableContent;
import com.edmodo.androidlibrary.parser.EmbedParser;
import com.edmodo.androidlibrary.parser.FileParser;
import com.edmodo.androidlibrary.parser.LinkParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.assignments.AssignmentParser;
import com.edmodo.androidlibrary.parser.quiz.QuizContentParser;
import com.edmodo.app.util.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareableContentParser implements Parser<ShareableContent> {

    @Override
    public ShareableContent parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // content_id, content_type, created_at, updated_at and content are all read with getters
        // that throw JSONException when the key is missing.
        long contentId = json.getLong("content_id");
        // Map content type from server to Java type
        int contentType = ShareableContent.getType(json.getString("content_type"));
        Date createdAt = DateUtil.getDateFromUTCString(json.getString("created_at"));
        final Date updatedAt = DateUtil.getDateFromUTCString(json.getString("updated_at"));
        // A type code with no case in getParser ends the parse with IllegalArgumentException
        // rather than JSONException.
        Parser<? extends Parcelable> parser = getParser(contentType);
        Parcelable content = parser.parse(json.getString("content"));

        return new ShareableContent(contentId, contentType, createdAt, updatedAt, content);
    }

    public static JSONObject encode(ShareableContent shareableContent) throws JSONException {
        JSONObject json = new JSONObject();

        // Map content type from Java type to server type
        String contentType = ShareableContent.getType(shareableContent.getType());

        json.put("content_type", contentType);
        json.put("content_id", shareableContent.getContentId());

        return json;
    }

    /**
     * Builds a new parser on each call. The video, photo and file codes share FileParser, so the
     * class of the returned Parcelable depends on the group a code falls in, not on the exact
     * code.
     */
    private Parser<? extends Parcelable> getParser(int contentType) {
        Parser<? extends Parcelable> parser;

        switch (contentType) {
            case ShareableContent.TYPE_LINK:
                parser = new LinkParser();
                break;
            case ShareableContent.TYPE_EMBED:
                parser = new EmbedParser();
                break;
            // File-backed content types
            case ShareableContent.TYPE_VIDEO:
            case ShareableContent.TYPE_PHOTO:
            case ShareableContent.TYPE_FILE:
                parser = new FileParser();
                break;
            case ShareableContent.TYPE_QUIZ_CONTENT:
                parser = new QuizContentParser();
                break;
            case ShareableContent.TYPE_ASSIGNMENT_CONTENT:
                parser = new AssignmentParser(null);
                break;
            default:
                throw new IllegalArgumentException("Unrecognized type: " + contentType);
        }

        return parser;
    }
}
