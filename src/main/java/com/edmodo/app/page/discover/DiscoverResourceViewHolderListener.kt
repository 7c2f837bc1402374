/*
 * Declares the callbacks a discover list uses to report taps on resources, publishers, category
 * headers, collections, quizzes and share or save actions. Implementers must supply onItemClick,
 * onMoreClick and onBrandClick; every other callback has an empty default body, so events an
 * implementer does not override are silently ignored.
 */
package com.edmodo.app.page.discover

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverCategoryTitle
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverResource
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.stream.Message

/**
 * A listener that provide callbacks for element inside discover list
 */
@Deprecated("If Discover v2 is available, this can be deleted")
interface DiscoverResourceViewHolderListener {
    fun onItemClick(itemSingleResource: DiscoverSingleResource?)
    fun onMoreClick(itemSingleResource: DiscoverSingleResource?)
    fun onAppAndGameNameClick(itemSingleResource: DiscoverSingleResource?) {}
    /**
     * Receives only the publisher's user id, not the resource it came from.
     */
    fun onBrandClick(publisherUserId: Long)
    fun onCategoryTitleClick(header: DiscoverCategoryTitle?) {}
    fun onViewAllClick(header: DiscoverCategoryTitle?) {}
    fun onViewCollectionClick(collection: DiscoverCollection?) {}
    fun onShareClick(attachable: Attachable?) {}
    fun onSaveClick(attachable: Attachable?) {}
    /**
     * The publisher and the video message arrive separately, and either may be null.
     */
    fun onNexxGenNewsVideoItemClick(publisher: DiscoverResource.Publisher?, videoMessage: Message?) {}
    fun onShareToClassAndGroup(itemSingleResource: DiscoverSingleResource?) {}
    fun onShareToExternal(itemSingleResource: DiscoverSingleResource?) {}
    /**
     * Unlike the other callbacks, the quiz content here is non-null.
     */
    fun onPreviewQuizClick(quizContent: QuizContent) {}
}
