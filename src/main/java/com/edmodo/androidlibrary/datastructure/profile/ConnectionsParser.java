/*
 * Parses a JSON array of connection objects into a list in array order, passing each element's
 * text to one shared ConnectionParser; an empty array gives an empty list, and one bad element
 * aborts the whole parse with its exception.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConnectionsParser implements Parser<List<Connection>> {
    @Override
    public List<Connection> parse(String data) throws JSONException {
        JSONArray connections = new JSONArray(data);

        List<Connection> parsed = new ArrayList<>();
        ConnectionParser parser = new ConnectionParser();

        for(int i = 0; i < connections.length(); i++) {
            parsed.add(parser.parse(connections.getJSONObject(i).toString()));
        }

        return parsed;
    }
}
