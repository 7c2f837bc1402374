/*
 * GETs one timeline item with its id added as a segment; TimelineItemParser turns the response
 * into the TimelineItem handed to the callback.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.stream.TimelineItemParser;

/**
 * Gets one timeline item (assignment, quiz or event of a child) by its id, such as
 * "assignment:42:42".
 */
public class TimelineItemRequest extends OneAPIRequest<TimelineItem> {

    private static final String API_NAME = "timeline_items";

    /**
     * The id is taken as text, so composite ids like the one above are passed on unchanged by this
     * class.
     */
    public TimelineItemRequest(String timelineItemId, NetworkCallback<TimelineItem> callback) {
        super(Method.GET, API_NAME, new TimelineItemParser(), callback);
        addSegment(timelineItemId);
    }
}
