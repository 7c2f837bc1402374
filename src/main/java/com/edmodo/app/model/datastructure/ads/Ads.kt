/*
 * Plain data for the server's ad setup, with regions, targeting pairs and services each keyed by
 * name. Any of the three maps may be null, so readers must check before looking up a key.
 */
package com.edmodo.app.model.datastructure.ads

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The ad setup the server sends: the ad unit of each screen region (by region name), the
 * targeting key-values and which ad services are switched on.
 */
data class Ads(
    val regions: Map<String, Region>?,
    val keyValues: Map<String, String>?,
    val adServices: Map<String, AdService>?
) {
    /** Where ads go on one screen: the ad unit [key] and, in lists, the [adPositions]. */
    data class Region(val id: Long, val provider: String?, val name: String?, val key: String?, val adPositions: AdPositions?)

    /** The first ad after [fixed] items, then one every [interval] items. */
    data class AdPositions(val fixed: Int, val interval: Int)

    /**
     * Read from "service_enabled" in the service's JSON.
     */
    data class AdService(@JsonProperty("service_enabled") val isServiceEnabled: Boolean)
}
