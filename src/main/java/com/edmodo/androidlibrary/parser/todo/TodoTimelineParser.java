package com.edmodo.androidlibrary.parser.todo;

import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.stream.TimelineItemParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a JSON string representing a timeline of todo assignments.
 */
public class TodoTimelineParser implements Parser<List<TimelineItem>> {
    /**
     * Each element is handed to TimelineItemParser as JSON text.
     */
    @Override
    public List<TimelineItem> parse(String data) throws JSONException {
        TimelineItemParser timelineItemParser = new TimelineItemParser();

        JSONArray jsonArray = new JSONArray(data);

        int size = jsonArray.length();
        List<TimelineItem> timelineItems = new ArrayList<TimelineItem>();
        // Output keeps the array order; any element that fails to parse throws JSONException and
        // nothing is returned. An entry of an unknown type gives a null item and is skipped.
        for (int i = 0; i < size; ++i) {
            TimelineItem timelineItem = timelineItemParser.parse(jsonArray.getString(i));
            if (timelineItem != null) {
                timelineItems.add(timelineItem);
            }
        }

        return timelineItems;
    }
}
