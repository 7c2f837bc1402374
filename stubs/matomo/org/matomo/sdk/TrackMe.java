/*
 * Stand-in for org.matomo.sdk.TrackMe of the Matomo analytics SDK, which no registry serves: the
 * parameters of one tracking request, by their tracking-API names.
 */
package org.matomo.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one tracking request; a copy can serve as the base of further requests.
 */
public class TrackMe {

    private final Map<String, String> mParameters = new LinkedHashMap<>();

    public TrackMe() {
    }

    /**
     * Starts from a copy of the base's parameters; later changes to either stay apart.
     */
    public TrackMe(TrackMe base) {
        mParameters.putAll(base.mParameters);
    }

    /**
     * A null value removes the parameter.
     */
    public synchronized TrackMe set(String key, String value) {
        if (value == null) {
            mParameters.remove(key);
        } else {
            mParameters.put(key, value);
        }
        return this;
    }

    public synchronized String get(String key) {
        return mParameters.get(key);
    }
}
