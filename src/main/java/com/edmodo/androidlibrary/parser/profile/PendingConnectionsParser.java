/*
 * Parses a JSON array of connections and keeps only those whose connector user differs from the id
 * given at construction, so the result excludes requests the user started; kept entries stay in
 * array order.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.Connection;
import com.edmodo.androidlibrary.datastructure.profile.ConnectionParser;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PendingConnectionsParser implements Parser<List<Connection>> {

    /**
     * Id compared against each connection's connector user; fixed for the parser's lifetime.
     */
    private final long mUserId;

    public PendingConnectionsParser(long userId) {
        mUserId = userId;
    }

    @Override
    public List<Connection> parse(String response) throws JSONException {

        // The response must be array text; an empty array yields an empty list.
        JSONArray array = new JSONArray(response);
        List<Connection> pendingConnections = new ArrayList<>();
        ConnectionParser connectionParser = new ConnectionParser();

        for (int i = 0; i < array.length(); i++) {
            Connection connection = connectionParser.parse(array.getJSONObject(i).toString());
            // remove the connections that are originated from the user
            if (connection.getConnectorUser().getId() != mUserId) {
                pendingConnections.add(connection);
            }
        }
        return pendingConnections;
    }
}
