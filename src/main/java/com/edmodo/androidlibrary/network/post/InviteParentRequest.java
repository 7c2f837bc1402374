/*
 * Sends an invitation for a parent of a student with a POST to "parent_invitations", and parses
 * the reply into a Long with ParentInvitationParser.
 */
package com.edmodo.androidlibrary.network.post;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.ParentInvitationParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteParentRequest extends OneAPIRequest<Long> {
    private static final String API_NAME = "parent_invitations";

    public InviteParentRequest(long childId, String email, NetworkCallback<Long> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(childId, email),
                new ParentInvitationParser(), callback);
    }

    /**
     * The fields are nested under one "parent_invitation" JSON object, not sent at the top level.
     * Enroll is always true; for example, child 42 gives {"parent_invitation":
     * {"student_id":42,"enroll":true,"email":...}}.
     */
    private static Map<String, Object> constructBodyParams(long childId, String email) {

        Map<String, Object> map = new HashMap<>();
        map.put("student_id", childId);
        map.put("enroll", true);
        map.put("email", email);

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("parent_invitation", new JSONObject(map));
        return bodyMap;
    }
}
