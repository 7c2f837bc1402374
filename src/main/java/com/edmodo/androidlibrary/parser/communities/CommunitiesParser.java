/*
 * Turns a JSON array of community objects into a list in array order. Each object's text goes to
 * one CommunityParser made with the no-argument constructor, so its default type field stays 0.
 */
package com.edmodo.androidlibrary.parser.communities;

import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class for parsing communities from an json array
 *
 */
public class CommunitiesParser implements Parser<List<Community>> {

    @Override
    public List<Community> parse (String jsonString) throws JSONException {

        JSONArray communitiesJSONArray = new JSONArray(jsonString);

        List<Community> communities = new ArrayList<Community>();

        int length = communitiesJSONArray.length();

        // Instantiate CommunityParser outside the loop
        CommunityParser parser = new CommunityParser();

        for (int i = 0; i < length; i ++) {
            // getJSONObject requires every element to be an object. The object is turned back into
            // text because CommunityParser.parse reads a string, and a community with no type key
            // takes the parser's default type.
            String communityJsonString = communitiesJSONArray.getJSONObject(i).toString();
            communities.add(parser.parse(communityJsonString));
        }

        return communities;
    }
}
