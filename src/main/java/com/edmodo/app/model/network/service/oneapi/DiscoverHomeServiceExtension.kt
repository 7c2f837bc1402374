package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.model.network.base.PageResult

/**
 * [contentType] is the feed screen's kind: 1 for the private feed, 0 for the public one.
 */
fun DiscoverHomeService.getDiscoverHomeData(
    contentType: Int,
    subjectIds: String?,
    gradeIds: String?
): PageResult<DiscoverHome>? =
    getDiscoverHome(if (contentType == 1) "private" else "public", subjectIds, gradeIds)
