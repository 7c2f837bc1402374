/*
 * Reads a topic into Topic, requiring id and name, while follower_count and is_following are
 * optional.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.recipients.Topic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for Topic
 */
public class TopicParser implements Parser<Topic> {

    @Override
    public Topic parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);

        long id = jsonObject.getLong("id");
        String name = jsonObject.getString("name");
        // An absent follower_count reads as 0 and an absent is_following as false, so an object
        // with only id and name still parses.
        long followerCount = jsonObject.optLong("follower_count", 0);
        boolean isFollowing = jsonObject.optBoolean("is_following", false);

        return new Topic(id, name, followerCount, isFollowing);
    }
}
