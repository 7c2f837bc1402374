/*
 * Interest-selection events under the "interests" product group. The modal's display and save
 * share SelectionEvent, while dismissal and location updates send properties of their own.
 */
package com.edmodo.app.track

/**
 * Choosing interests and location: the nag bar on the stream and the interest modal.
 */
object TrackInterestModal {
    private const val INTERESTS = "interests"

    class NagBarDisplay : TrackEvent(INTERESTS, "nag_bar", "display")
    class Display : SelectionEvent("display")
    class Save : SelectionEvent("save")

    class Dismiss : TrackEvent(INTERESTS, "interest_modal", "dismiss") {
        fun send(location: String?) = track { putString("location", location) }
    }

    class UpdateLocation : TrackEvent(INTERESTS, "location", "update") {
        fun send(locationName: String?, locationSearch: String?) = track {
            putString("location_name", locationName)
            putString("location_search", locationSearch)
        }
    }

    /**
     * The modal with the location and the interest codes it shows or saves.
     */
    abstract class SelectionEvent(trackingAction: String) : TrackEvent(INTERESTS, "interest_modal", trackingAction) {
        fun send(location: String?, interestCodes: List<String>) = track {
            putString("location", location)
            // Codes are joined with commas and no spaces, so ["math", "art"] becomes "math,art".
            // An empty list gives an empty string, which is not null and so is stored.
            putString("interest_codes", interestCodes.joinToString(","))
        }
    }
}
