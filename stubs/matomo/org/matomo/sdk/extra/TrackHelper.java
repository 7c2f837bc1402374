/*
 * Stand-in for org.matomo.sdk.extra.TrackHelper of the Matomo analytics SDK, which no registry
 * serves: builds screen-view, site-search and event requests and hands them to a Tracker.
 */
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;

/**
 * Entry point of the request builders: TrackHelper.track().screen(path).title(title).with(tracker).
 */
public class TrackHelper {

    private final TrackMe mBase;

    private TrackHelper(TrackMe base) {
        mBase = base;
    }

    public static TrackHelper track() {
        return new TrackHelper(new TrackMe());
    }

    /**
     * Requests built from here start from a copy of the base's parameters.
     */
    public static TrackHelper track(TrackMe base) {
        return new TrackHelper(base);
    }

    public Screen screen(String path) {
        return new Screen(new TrackMe(mBase).set("url", path));
    }

    public Search search(String keyword) {
        return new Search(new TrackMe(mBase).set("search", keyword));
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(new TrackMe(mBase).set("e_c", category).set("e_a", action));
    }

    /**
     * A request being built; with() sends it.
     */
    public abstract static class BaseEvent {
        final TrackMe mTrackMe;

        BaseEvent(TrackMe trackMe) {
            mTrackMe = trackMe;
        }

        public void with(Tracker tracker) {
            tracker.track(mTrackMe);
        }
    }

    /**
     * A page view.
     */
    public static class Screen extends BaseEvent {
        Screen(TrackMe trackMe) {
            super(trackMe);
        }

        public Screen title(String title) {
            mTrackMe.set("action_name", title);
            return this;
        }
    }

    /**
     * A search made in the app, with the number of results it found.
     */
    public static class Search extends BaseEvent {
        Search(TrackMe trackMe) {
            super(trackMe);
        }

        public Search count(Integer count) {
            mTrackMe.set("search_count", count == null ? null : count.toString());
            return this;
        }
    }

    /**
     * A user action: category and action, and optionally what it acted on.
     */
    public static class EventBuilder extends BaseEvent {
        EventBuilder(TrackMe trackMe) {
            super(trackMe);
        }

        public EventBuilder name(String name) {
            mTrackMe.set("e_n", name);
            return this;
        }
    }
}
