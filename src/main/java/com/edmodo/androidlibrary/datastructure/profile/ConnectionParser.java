/*
 * Turns one connection JSON object into a Connection: it reads the id, maps the status text onto a
 * Connection status constant, and parses the "user1" and "user2" objects with UserParser as
 * connector and connectee.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionParser implements Parser<Connection> {
    private static final String PENDING = "pending";
    private static final String ACTIVE = "active";
    private static final String BLOCKED = "blocked";

    private static final String STATUS = "status";

    @Override
    public Connection parse(String data) throws JSONException {
        JSONObject connection = new JSONObject(data);

        String id = connection.getString("id");
        int status;
        String statusString = JsonUtil.getString(connection, STATUS);
        // Matching ignores case, so "Active" or "ACTIVE" both give STATUS_CONNECTED; any other
        // text throws IllegalStateException rather than JSONException, so callers catching only
        // JSONException will not catch it.
        if(statusString.equalsIgnoreCase(ACTIVE)) {
            status = Connection.STATUS_CONNECTED;
        } else if(statusString.equalsIgnoreCase(PENDING)) {
            status = Connection.STATUS_PENDING;
        } else if(statusString.equalsIgnoreCase(BLOCKED)) {
            status = Connection.STATUS_BLOCKED;
        } else {
            throw new IllegalStateException("Invalid status.");
        }

        UserParser userParser = new UserParser();
        // UserParser takes a String, so each nested object is turned back into JSON text before
        // parsing.
        User connectorUser = userParser.parse(connection.getJSONObject("user1").toString());
        User connecteeUser = userParser.parse(connection.getJSONObject("user2").toString());

        return new Connection(id, status, connectorUser, connecteeUser);
    }
}
