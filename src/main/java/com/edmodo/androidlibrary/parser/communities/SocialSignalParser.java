/*
 * Reads one social signal's id and its counts from a JSON object into a SocialSignal.
 */
package com.edmodo.androidlibrary.parser.communities;

import com.edmodo.androidlibrary.datastructure.communities.SocialSignal;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSignalParser implements Parser<SocialSignal> {

    @Override
    public SocialSignal parse(String jsonString) throws JSONException {
        JSONObject jot = new JSONObject(jsonString);

        // Every field uses an opt getter, so a missing key becomes 0 instead of throwing. For
        // example, {"total":5} gives id 0, total 5 and three counts of 0.
        long id = jot.optLong("id");
        int total = jot.optInt("total");
        int postCount = jot.optInt("posts_count");
        int replyCount = jot.optInt("replies_count");
        int likeCount = jot.optInt("likes_count");

        return new SocialSignal(id, total, postCount, replyCount, likeCount);
    }
}
