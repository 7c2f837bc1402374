/*
 * GIF picker events under the "giphy" product group. GiphyEvent sends the page and the product
 * feature with each event, leaving out either one when it is null.
 */
package com.edmodo.app.track

/**
 * The GIF picker: opening it and picking a category or a GIF, with the page and the feature
 * (post, comment, reply) it was opened from.
 */
object TrackGiphy {
    class GiphyCategorySelected : GiphyEvent("category", "selected")
    class GiphyGifSelected : GiphyEvent("gif", "selected")
    /**
     * Launching the picker reports the same two properties as a selection does.
     */
    class GiphyPickerLauncher : GiphyEvent("picker", "launch")

    abstract class GiphyEvent(visualElement: String, trackingAction: String) :
        TrackEvent("giphy", visualElement, trackingAction) {

        fun send(fromPage: String?, productFeature: String?) = track {
            putString("from_page", fromPage)
            putString("product_feature", productFeature)
        }
    }
}
