/*
 * Reads a topic follow record into TopicFollower; id, user_id, topic_id and is_following are all
 * required.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.topics.TopicFollower;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for TopicFollower
 */
public class TopicFollowerParser implements Parser<TopicFollower> {

    @Override
    public TopicFollower parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);

        long id = jsonObject.getLong("id");
        long userId = jsonObject.getLong("user_id");
        long topicId = jsonObject.getLong("topic_id");
        // Each get call throws JSONException on a missing or mistyped key, so one bad field fails
        // the whole record.
        boolean isFollowing = jsonObject.getBoolean("is_following");

        return new TopicFollower(id, userId, topicId, isFollowing);
    }
}
