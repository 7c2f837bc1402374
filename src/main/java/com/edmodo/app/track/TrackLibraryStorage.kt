/*
 * Two events under "library", sent without properties: the storage limit shown, and its learn-more
 * link clicked.
 */
package com.edmodo.app.track

/**
 * The library's storage limit.
 */
object TrackLibraryStorage {
    class LibraryStorageLearnMoreClick : TrackEvent("library", "storage_learn_more", "click")
    class LibraryStorageLimitDisplay : TrackEvent("library", "storage_limit", "display")
}
