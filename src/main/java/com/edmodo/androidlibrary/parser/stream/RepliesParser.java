/*
 * Parses a JSON array of reply objects into a list of Reply, handing each element to a fresh
 * ReplyParser. ReplyParser calls back into this class for a reply's last_replies, so nested
 * replies are parsed through both classes in turn.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Reply;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RepliesParser implements Parser<List<Reply>> {

    @Override
    public List<Reply> parse(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        List<Reply> replies = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is fetched as text and then parsed again as a full reply object by
            // ReplyParser.
            Reply reply = new ReplyParser().parse(jsonArray.getString(i));
            replies.add(reply);
        }

        return replies;
    }
}
