package com.edmodo.app.model.datastructure

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * What a web page asks the app to share through its JavaScript bridge: the page's type, title,
 * url and thumbnail, and the value that goes with the type in the shared deep link.
 */
@JsonDeserialize
data class JsShareParam(
        val type: String? = null,
        val title: String? = null,
        val url: String? = null,
        val thumbnailUrl: String? = null,
        val value: String? = null
)
