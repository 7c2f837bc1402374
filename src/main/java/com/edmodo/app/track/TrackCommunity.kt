/*
 * Events under the "community" product group, one for each stream screen or post composer that is
 * shown or submitted. None adds properties, so each is sent through TrackEvent's inherited send().
 * The district and school classes differ only in the prefix of the visual element.
 */
package com.edmodo.app.track

/**
 * The school and district streams and posting to them.
 */
object TrackCommunity {
    class TrackDistrictStreamDisplay : TrackEvent("community", "district_stream", "display")
    class TrackDistrictStreamPostComposerDisplay : TrackEvent("community", "district_stream_post_composer", "display")
    class TrackDistrictStreamPostComposerSubmit : TrackEvent("community", "district_stream_post_composer", "submit")
    class TrackSchoolStreamDisplay : TrackEvent("community", "school_stream", "display")
    class TrackSchoolStreamPostComposerDisplay : TrackEvent("community", "school_stream_post_composer", "display")
    class TrackSchoolStreamPostComposterSubmit : TrackEvent("community", "school_stream_post_composer", "submit")
}
