/*
 * Builds a CommunityMembership from one JSON object. It reads the id as a string, passes the
 * nested community to CommunityParser and passes the nested user to UserParser.
 */
package com.edmodo.androidlibrary.parser.communities;

import com.edmodo.androidlibrary.datastructure.communities.CommunityMembership;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMembershipParser implements Parser<CommunityMembership> {

    @Override
    public CommunityMembership parse(String jsonString) throws JSONException {
        JSONObject jot = new JSONObject(jsonString);

        String id = jot.getString("id");
        // This CommunityParser gets no type argument, so the community's type comes from its own
        // type key, or else from the parser's unset field.
        Community community = new CommunityParser()
                .parse(jot.getString("community"));
        User user = new UserParser().parse(jot.getString("user"));

        return new CommunityMembership(id, community, user);
    }
}
