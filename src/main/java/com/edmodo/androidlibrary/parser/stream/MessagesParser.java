/*
 * Parses a JSON array of stream messages but returns only those whose content_type is the string
 * note. Each is parsed by one reused MessageParser, in array order.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesParser implements Parser<List<Message>> {

    @Override
    public List<Message> parse(String jsonString) throws JSONException {

        JSONArray json = new JSONArray(jsonString);
        List<Message> messages = new ArrayList<Message>();
        MessageParser parser = new MessageParser();

        for (int i = 0, len = json.length(); i < len; i++) {
            JSONObject obj = json.getJSONObject(i);
            String contentType = JsonUtil.getString(obj, "content_type");
            // Only note messages are kept
            if ("note".equals(contentType)) {
                // Filtering before parsing means other types never reach MessageParser, so types
                // it would reject with IllegalArgumentException are dropped instead. An element
                // that is not an object still throws from getJSONObject.
                messages.add(parser.parse(obj.toString()));
            }
        }

        return messages;
    }
}
