/*
 * Clones an attachable into the library. A null input makes no request and gives null; any other
 * input goes to createLibraryItemClone.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem

/**
 * Saves a copy of [attachable] (a post's attachment, a quiz, ...) at the top of the user's
 * library; nothing for null.
 */
fun LibraryItemsService.cloneLibraryItem(attachable: Attachable?): EdmodoLibraryItem? =
    attachable?.let { createLibraryItemClone(it) }

/**
 * Gives Java callers a plain function that takes the service as an argument, under a JVM name of
 * its own.
 */
@JvmName("cloneLibraryItemOf")
fun cloneLibraryItem(service: LibraryItemsService, attachable: Attachable?): EdmodoLibraryItem? =
    service.cloneLibraryItem(attachable)
