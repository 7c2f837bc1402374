/*
 * Builds an Event from a JSON object. It reads the id, description, start and end times and the
 * dismissed flag itself, and takes the rest from MessageMetaDataParser.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Event;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStreamItemParser implements Parser<Event> {

    @Override
    public Event parse(String jsonString) throws JSONException {

        JSONObject obj = new JSONObject(jsonString);

        final long id = obj.getLong("id");
        final String description = JsonUtil.getString(obj, "description");
        final Date startDate = DateUtil.getDateFromUTCString(JsonUtil.getString(obj, "starts_at"));
        final Date endDate = DateUtil.getDateFromUTCString(JsonUtil.getString(obj, "ends_at"));
        final boolean isDismissed = JsonUtil.getBoolean(obj, "dismissed");

        MessageMetaDataParser parser = new MessageMetaDataParser();
        // The metadata parser gets the whole event text, not a nested field, because it reads
        // creator, recipients, counts and similar keys at the top level. It returns null when none
        // of them is present, so the Event may get null metadata.
        final MessageMetaData metaData = parser.parse(jsonString);

        Event event = new Event(id, description, startDate, endDate, metaData, isDismissed);

        return event;
    }
}
