/*
 * Fetches the feed card straight from the shared service without further handling.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.network.OneAPI

suspend fun feedCardDef() = OneAPI.service.getFeedCard()
