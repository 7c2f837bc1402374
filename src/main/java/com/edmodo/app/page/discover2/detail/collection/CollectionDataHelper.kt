/*
 * Filters discover home sections down to those that have a title translation key, are
 * DiscoverHomeResource instances, and hold at least one video, file, app, game, quiz or web link
 * resource, keeping the input order.
 */
package com.edmodo.app.page.discover2.detail.collection

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.model.datastructure.discover2.DiscoverHomeResource

object CollectionDataHelper {

  fun removeUnknownData(discoverHomes: List<DiscoverHome>): List<DiscoverHome> {
    val discoverHomeList = mutableListOf<DiscoverHome>()
    discoverHomes.forEach {
      if (it.titleTranslationKey != null && it is DiscoverHomeResource) {
        // Keep only sections that contain at least one supported resource type
        val resources: List<DiscoverSingleResource?>? = it.component1()
        if (resources != null) {
          for (singleResource in resources) {
            if (singleResource?.isVideo == true || singleResource?.isFile == true ||
                    singleResource?.isApp == true || singleResource?.isGame == true ||
                    singleResource?.isQuiz == true || singleResource?.isWebLink == true) {
              discoverHomeList.add(it)
              // Stop scanning after the first match, so a section with several supported resources
              // is added only once.
              break
            }
          }
        }
      }
    }
    return discoverHomeList
  }
}
