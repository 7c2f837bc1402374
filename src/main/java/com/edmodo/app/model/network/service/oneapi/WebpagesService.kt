/*
 * createWebpage returns the record with its id. getWebpageById reads it again by that id, which is
 * how a caller picks up fields that arrive later.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.webpages.Webpage
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path

/**
 * Previews (title, image) of linked web pages; the server fills them in after a while.
 */
interface WebpagesService {

    @POST(url = "/webpages")
    fun createWebpage(@BodyField url: String?): Webpage?

    @GET(url = "/webpages/{id}")
    fun getWebpageById(@Path id: Long): Webpage?
}
