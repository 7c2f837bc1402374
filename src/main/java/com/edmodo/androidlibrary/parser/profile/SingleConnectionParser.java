package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.Connection;
import com.edmodo.androidlibrary.datastructure.profile.ConnectionParser;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Returns the first connection of the array, or null when the array is empty.
 */
public class SingleConnectionParser implements Parser<Connection> {

    @Override
    public Connection parse(String response) throws JSONException {

        JSONArray array = new JSONArray(response);
        Connection connection = null;

        if (array.length() > 0) {
            ConnectionParser connectionParser = new ConnectionParser();
            connection = connectionParser.parse(array.getJSONObject(0).toString());
        }

        return connection;
    }
}
