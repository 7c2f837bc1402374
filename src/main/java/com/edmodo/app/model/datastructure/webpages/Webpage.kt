package com.edmodo.app.model.datastructure.webpages

/**
 * A web page the server fetches to preview a link: its title, summary and image, which arrive
 * some time after the page is created.
 */
data class Webpage(
    val id: Long,
    val uri: String?,
    val title: String?,
    val summary: String?,
    val image: String?
)
