/*
 * Subclasses pass their three names to the constructor and expose send methods that hand track a
 * block of put calls. track runs that block first, then builds and sends the Matomo event.
 */
package com.edmodo.app.track

import org.matomo.sdk.TrackMe
import org.matomo.sdk.extra.TrackHelper

/**
 * One analytics event: the product group it belongs to, the visual element acted on and the
 * tracking action, plus the properties its payload puts in. It goes to the tracker as an event
 * (category: product group, action: tracking action, name: visual element) whose request also
 * carries the user properties, the "android" context and the event's own properties.
 */
abstract class TrackEvent(
    private val productGroup: String,
    private val visualElement: String,
    private val trackingAction: String
) {
    /**
     * The map keeps insertion order and lasts as long as the object, so a second send on the same
     * instance still carries any key that the new payload does not set again.
     */
    private val properties = LinkedHashMap<String, String?>()

    /**
     * A null value leaves the property out.
     */
    fun putString(key: String, value: String?) {
        properties[key] = value
    }

    /**
     * Numbers and booleans are stored as their text; for example, true becomes "true".
     */
    fun putInt(key: String, value: Int?) = putString(key, value?.toString())

    fun putLong(key: String, value: Long?) = putString(key, value?.toString())

    fun putBoolean(key: String, value: Boolean?) = putString(key, value?.toString())

    /**
     * Sends the event without properties of its own.
     */
    open fun send() = track {}

    /**
     * Fills in the properties through [payload], then tracks the event. A failure on the way is
     * logged and the event dropped, so tracking never breaks the screen that sends it.
     */
    protected fun track(payload: () -> Unit) = CatchExceptionRunnable {
        payload()
        val trackMe = TrackMe(MatomoTracker.userProperties).set("context", VALUE.ANDROID)
        // Event properties are set after the user properties and the context, so a property with
        // the same key replaces them.
        properties.forEach { (key, value) -> trackMe.set(key, value) }
        TrackHelper.track(trackMe)
            .event(productGroup, trackingAction)
            .name(visualElement)
            .with(MatomoTracker.tracker)
    }.run()
}
