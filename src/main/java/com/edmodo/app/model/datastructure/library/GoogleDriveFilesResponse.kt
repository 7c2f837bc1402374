package com.edmodo.app.model.datastructure.library

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One page of a Google Drive folder listing; [nextPageToken] asks for the next page.
 */
data class GoogleDriveFilesResponse(
    val items: List<GoogleDriveLibraryItem?>?,
    @JsonProperty("nextPageToken")
    val nextPageToken: String?
)
