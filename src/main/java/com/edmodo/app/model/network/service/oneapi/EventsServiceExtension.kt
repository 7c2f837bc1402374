package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.network.base.PageResult

/**
 * A page of the events of [community]; no community asks for none in particular.
 */
fun EventsService.getCommunityEvents(page: Int, community: Community?): PageResult<Event>? =
    getCommunityEvents(communityId = community?.id, page = page)
