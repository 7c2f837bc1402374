package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path

/**
 * Recordings of online meetings, kept in the library. Recipients are the object
 * RecipientParams.create makes.
 */
interface ZoomRecordingsService {

    /**
     * Posts the recording [id] (library item [libraryItemId]) with [text] to [recipients].
     */
    @POST(url = "/zoom_recordings/{id}/shares")
    fun shareZoomRecordingFile(
        @Path id: Long,
        @BodyField libraryItemId: Long,
        @BodyField recipients: Map<String, Any?>?,
        @BodyField text: String?
    ): Message
}
