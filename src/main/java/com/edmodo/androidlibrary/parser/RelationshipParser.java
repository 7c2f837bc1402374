/*
 * Builds a Relationship from a JSON object whose student and family_member entries are read as
 * text, each parsed into a User by one shared UserParser.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Relationship;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the parser for the Relationship object
 */
public class RelationshipParser implements Parser<Relationship> {
    @Override
    public Relationship parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);
        String id = JsonUtil.getString(jsonObject, "id");
        String relation = JsonUtil.getString(jsonObject, "relation");
        String studentString = JsonUtil.getString(jsonObject, "student");

        UserParser userParser = new UserParser();
        // The same UserParser instance serves both users; a failure on either one throws, and no
        // Relationship is built.
        User student = userParser.parse(studentString);

        String familyMemberString = JsonUtil.getString(jsonObject, "family_member");
        // The family member becomes the fourth constructor argument, named parent here.
        User parent = userParser.parse(familyMemberString);

        return new Relationship(id, relation, student, parent);
    }
}
