/*
 * Turns a JSON array string into a list of Event objects, each element's text being parsed by
 * EventStreamItemParser. An empty array yields an empty list, and text that is not an array throws
 * JSONException.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Event;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses an array of events.
 */
public class EventsParser implements Parser<List<Event>> {

    @Override
    public List<Event> parse(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        List<Event> result = new ArrayList<>();

        EventStreamItemParser parser = new EventStreamItemParser();

        // Array order is kept; any failing element throws and aborts the whole list.
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString gives each element as text, so an object element reaches the element
            // parser as its JSON string.
            result.add(parser.parse(jsonArray.getString(i)));
        }

        return result;
    }
}
