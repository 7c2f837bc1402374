/*
 * Writes an unsent chat message whose attachment is a cloud library item into a Parcel, then reads
 * it back through the creator. The test checks that the attachment returns as the same type with
 * the same id.
 */
package com.edmodo.androidlibrary.datastructure.chat

import android.os.Parcel
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UnsentChatMessageTest {

    @Test fun aCloudDriveAttachmentSurvivesAParcel() {
        val item = GoogleDriveLibraryItem(GoogleDriveLibraryItem.TYPE_FILE, "f1", "notes.pdf", "application/pdf",
            null, "https://drive.example.org/f1", null, null, 10, null, null, false)
        val parcel = Parcel.obtain()
        UnsentChatMessage(1, 2, item, Date(), null).writeToParcel(parcel, 0)
        // Rewinds the parcel so the creator reads from the start of what was written.
        parcel.setDataPosition(0)
        val restored = UnsentChatMessage.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals("f1", (restored.attachment as GoogleDriveLibraryItem).id)
    }
}
