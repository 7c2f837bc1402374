package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.stream.Event;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.stream.EventsParser;
import com.edmodo.app.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * GetEventsRequest is used for getting list of Events
 *
 */
public class GetEventsRequest extends OneAPIRequest<List<Event>> {

    public static final String API_NAME = "events"; //$NON-NLS-1$

    /**
     * Get list of events with given direction of start date
     *
     * @param sortDirection
     * @param networkCallback
     */
    public GetEventsRequest(String sortDirection, NetworkCallbackWithHeaders<List<Event>> networkCallback) {
        super(Method.GET, API_NAME, new EventsParser(), networkCallback);
        addUrlParam("type", "received");
        addUrlParam("sort", "start_date");
        addUrlParam("sort_direction", sortDirection);
        // Ten per page by default; setPerPage adds the same key again.
        addUrlParam("per_page", 10);
    }

    /**
     * Set page number
     * @param page
     * @return
     */
    public GetEventsRequest setPage(int page) {
        addUrlParam("page", page);
        return this;
    }

    /**
     * Set number of items in page
     *
     * @param perPage
     * @return
     */
    public GetEventsRequest setPerPage(int perPage) {
        addUrlParam("per_page", perPage);
        return this;
    }

    /**
     * Set max time to get the events
     * @param maxTime
     * @return
     */
    public GetEventsRequest setMaxTime(Date maxTime) {
        // The date is sent as a UTC formatted string.
        addUrlParam("max_time", DateUtil.getUTCFormattedString(maxTime));
        return this;
    }

    /**
     * Set min time to get the events
     *
     * @param minTime
     * @return
     */
    public GetEventsRequest setMinTime(Date minTime) {
        addUrlParam("min_time", DateUtil.getUTCFormattedString(minTime));
        return this;
    }

    /**
     * Set the school we are getting events for
     *
     * @param schoolId
     * @return
     */
    public GetEventsRequest setSchoolId(long schoolId) {
        addUrlParam("schools", schoolId);
        return this;
    }

    /**
     * Set public school we are getting events for
     *
     * @param schoolId
     * @return
     */
    public GetEventsRequest setPublicSchoolId(long schoolId) {
        addUrlParam("public_schools", schoolId);
        return this;
    }

    /**
     * Set parent school we are getting events for
     *
     * @param schoolId
     * @return
     */
    public GetEventsRequest setParentSchoolId(long schoolId) {
        addUrlParam("parent_schools", schoolId);
        return this;
    }

    /**
     * Set district we are getting events from
     *
     * @param districtId
     * @return
     */
    public GetEventsRequest setDistrictId(long districtId) {
        addUrlParam("districts", districtId);
        return this;
    }

    /**
     * Set public districts we are getting events from
     *
     * @param districtId
     * @return
     */
    public GetEventsRequest setPublicDistrictId(long districtId) {
        addUrlParam("public_districts", districtId);
        return this;
    }

    /**
     * Set parent district we are getting events from
     *
     * @param districtId
     * @return
     */
    public GetEventsRequest setParentDistrictId(long districtId) {
        addUrlParam("parent_districts", districtId);
        return this;
    }

    /**
     * Set institution info since we get more events in certain cases like gettings public events
     *
     * @param community
     * @param isParent
     * @return
     */
    public GetEventsRequest setInstitutionalEntity(Community community, boolean isParent, int entity) {
        long entityId = community.getEntityId();
        // Only entity value 2 turns off atomic scope; every other value keeps it on.
        boolean atomicScope = (entity == 2) ? false : true;
        // Only district and school communities are handled; any other type throws.
        // Public ids are always set, and parents also get the plain and parent ids.
        switch (community.getType()) {
            // District
            case Community.TYPE_DISTRICT:
                if (isParent) {
                    setDistrictId(entityId);
                    setParentDistrictId(entityId);
                } else if (atomicScope) {
                    setDistrictId(entityId);
                }
                setPublicDistrictId(entityId);
                break;

            // School
            case Community.TYPE_SCHOOL:
                if (isParent) {
                    setSchoolId(entityId);
                    setParentSchoolId(entityId);
                } else if (atomicScope) {
                    setSchoolId(entityId);
                }
                setPublicSchoolId(entityId);
                break;

            default:
                throw new IllegalArgumentException("Unsupported community type: " + community.getType());
        }

        return this;
    }

}
