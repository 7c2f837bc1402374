/*
 * Parses a JSON array of timeline entries through one shared TimelineItemParser and drops null
 * results. Each event is expanded into one copy per calendar day from its start to its end. The
 * whole list is then returned sorted by TimelineItem's natural ordering.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.stream.Event;
import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TimelineParser implements Parser<List<TimelineItem>> {

    @Override
    public List<TimelineItem> parse(String json) throws JSONException {
        // One parser instance is reused for every element, since TimelineItemParser keeps no
        // fields between calls.
        TimelineItemParser parser = new TimelineItemParser();

        JSONArray timeLineArray = new JSONArray(json);
        int timeLineSize = timeLineArray.length();
        List<TimelineItem> timelineItems = new ArrayList<>();
        for (int i = 0; i < timeLineSize; i++) {
            // An empty entry or one of an unknown type gives a null item, which is skipped.
            TimelineItem timelineItem = parser.parse(timeLineArray.getString(i));
            if (timelineItem == null) {
                continue;
            }
            // Events are expanded into one item per day they span
            if (timelineItem.getNestedItemType() == ApiTypes.EVENT) {
                List<TimelineItem> nestedTimelineItems = new ArrayList<>();
                Event event = (Event) timelineItem.getContent();

                // The calendar uses a US locale and the default time zone, so day steps follow
                // local calendar days.
                Calendar startsAtCalendar = Calendar.getInstance(Locale.US);
                startsAtCalendar.setTime(event.getStartsAt());

                // The end is inclusive and each step keeps the start's time of day. For example,
                // an event starting Mon 10:00 and ending Wed 09:00 yields Mon and Tue, then stops
                // because Wed 10:00 is after the end. An end before the start yields no items, so
                // that event is dropped.
                while (!startsAtCalendar.getTime().after(event.getEndsAt())) {
                    // Each day gets its own Event copy so that setting its present-at date does
                    // not change the other days' items.
                    Event nestedEvent = new Event(event);
                    nestedEvent.setPresentAt(startsAtCalendar.getTime());
                    nestedTimelineItems.add(new TimelineItem(timelineItem, nestedEvent));
                    startsAtCalendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                timelineItems.addAll(nestedTimelineItems);
            } else {
                timelineItems.add(timelineItem);
            }
        }

        // Sorting after expansion lets the per-day event copies interleave with the other items in
        // the list.
        Collections.sort(timelineItems);
        return timelineItems;
    }
}
