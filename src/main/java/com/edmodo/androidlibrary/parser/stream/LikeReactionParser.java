/*
 * Builds a Reaction from a JSON object holding an id and a nested creator, which UserParser turns
 * into the reacting User.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Reaction;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeReactionParser implements Parser<Reaction> {

    @Override
    public Reaction parse(String jsonString) throws JSONException {

        JSONObject obj = new JSONObject(jsonString);

        // The id is kept as a string, read through JsonUtil.getString rather than as a number.
        final String id = JsonUtil.getString(obj, "id");
        final User user;
        final String creatorJson = JsonUtil.getString(obj, "creator");

        user = new UserParser().parse(creatorJson);

        return new Reaction(id, user);
    }
}
