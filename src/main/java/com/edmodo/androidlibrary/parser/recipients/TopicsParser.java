/*
 * Parses a JSON array of topics by handing each element, as text, to TopicParser and collecting
 * the results in array order.
 */
package com.edmodo.androidlibrary.parser.recipients;

import com.edmodo.androidlibrary.datastructure.recipients.Topic;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.TopicParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopicsParser implements Parser<List<Topic>> {

    @Override
    public List<Topic> parse(String jsonString) throws JSONException {
        JSONArray json = new JSONArray(jsonString);
        List<Topic> topics = new ArrayList<Topic>();
        
        TopicParser topicParser = new TopicParser();
        for (int i = 0; i < json.length(); i++) {
            // Android's org.json getString coerces an object element to its JSON text, which
            // TopicParser then reads; a JSONException from any element propagates, so no partial
            // list is returned.
            Topic topic = topicParser.parse(json.getString(i));
            topics.add(topic);
        }
        
        return topics;
    }

}
