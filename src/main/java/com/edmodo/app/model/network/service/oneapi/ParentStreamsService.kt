/*
 * One GET for the stream sources a parent can follow, tagged for the "parent_streams" cache group
 * with forceRequest set.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET

/**
 * What a parent can follow: their children and their children's classes.
 */
interface ParentStreamsService {

    @GET(url = "/parent_streams/containers")
    @Cache(groupName = "parent_streams", forceRequest = true)
    fun getParentStreamsContainers(): List<ParentStreamSource>
}
