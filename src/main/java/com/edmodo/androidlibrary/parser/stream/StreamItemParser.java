/*
 * Chooses a parser for one stream entry by its type string. TEMPLATE_MESSAGE entries go to
 * TemplateMessageParser, and every other type, including unrecognised ones, goes to MessageParser.
 * Both the type and item keys must be present, or JSONException is thrown.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.stream.StreamItem;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamItemParser implements Parser<StreamItem> {

    public StreamItem parse(String data) throws JSONException {
        JSONObject json = new JSONObject(data);

        int itemType = ApiTypes.fromString(json.getString("type"));
        // The nested item is taken as text so the chosen parser can build its own JSONObject from
        // it.
        String jsonItem = json.getString("item");

        StreamItem item;
        if (itemType == ApiTypes.TEMPLATE_MESSAGE) {
            item = new TemplateMessageParser().parse(jsonItem);
        } else {
            item = new MessageParser().parse(jsonItem);
        }

        return item;
    }
}
