/*
 * Picks the localized label for a share action. Video content gets the video label, a Link gets
 * the page label, and everything else gets the general "share to" label. The discover helpers
 * share one private content-type check, so they stay consistent.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard

/**
 * The label of the "share" action for a discover resource: videos are shared as videos,
 * anything else with the general "share to" label.
 */
fun getShareTitleResId(resource: DiscoverSingleResource): Int = shareTitleResIdOf(resource.contentType)

/**
 * The same choice as getShareTitleResId, returned already resolved to a string.
 */
val IDiscoverCard.shareTitle: String
    get() = Edmodo.getStringById(shareTitleResIdOf(contentType))

/**
 * The label of the "share" action for a link or collection: a web page's or a general one.
 */
fun Attachable.getShareTitle(): String = Edmodo.getStringById(if (this is Link) R.string.share_page else R.string.share_to)

/**
 * Only the exact value "video" matches; null or any other type falls back to share_to.
 */
private fun shareTitleResIdOf(contentType: String?): Int = if (contentType == "video") R.string.share_video else R.string.share_to
