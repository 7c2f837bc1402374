/*
 * Reads stream posts from server JSON and checks how each kind of post is modelled. content_type
 * picks the content model, and the content's own attachments win over those sent beside it. The
 * tests also cover how attachments split into image previews, media and other items. An assignment
 * post is then followed through its timeline entry and a Parcel round trip.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcel
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Note
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.library.util.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Stream posts read from the server's JSON: the content read by the post's kind, where the
 * attachments come from, and how they are split for the gallery and the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Edmodo::class)
class StreamModelTest {

    private fun message(json: String): Message = JsonUtil.mapper.readValue(json, Message::class.java)

    @Test fun contentIsReadByThePostsKindAndAttachmentsAreSplitForTheGallery() {
        // The "unused" link sent beside the content must not show up, because the content carries
        // attachments of its own.
        val note = message("""{"id": 1, "content_type": "note", "num_replies": 2, "user_reacted": true,
            "content": {"text": "Read chapter 3", "attachments": {
                "files": [{"id": 5, "file_name": "map.PNG", "thumb_url": "t.png"}, {"id": 6, "file_name": "notes.pdf"},
                          {"id": 7, "file_name": "clip.mp4"}],
                "links": [{"title": "Quiz", "link_url": "http://a.b", "publisher_extend": {"id": 3}}]}},
            "attachments": {"links": [{"title": "unused", "link_url": "http://c.d"}]}}""")
        assertTrue(note.content is Note)
        assertEquals(ApiTypes.NOTE, note.nestedItemType)
        assertEquals("Read chapter 3", note.contentText)
        // num_replies and user_reacted are read at the post level, not from content.
        assertTrue(note.isUserReacted)
        // The content's own attachments win over the ones sent beside it.
        val attachments = note.attachments!!
        // Files come first in their order, then links.
        assertEquals(listOf("map.PNG", "notes.pdf", "clip.mp4", "Quiz"), attachments.allAttachments.map { it.title })
        // Only the image file is previewed, and its upper-case ".PNG" extension still counts.
        assertEquals(listOf("map.PNG"), note.attachmentsForImagePreviewNotNull.map { it.title })
        assertEquals(listOf("map.PNG", "clip.mp4"), attachments.mediaAttachments.map { it.title })
        // Everything that is not an image or video, links included, goes to the non-media list.
        assertEquals(listOf("notes.pdf", "Quiz"), attachments.nonMediaAttachments.map { it.title })
        // The thumbnail comes from the one file that has thumb_url.
        assertEquals("t.png", note.thumbUrl)
        // The link's publisher_extend makes this a publisher link.
        assertTrue(note.isPublisherLink)

        // A kind without a model of its own keeps its code and is read as text.
        val alert = message("""{"id": 2, "content_type": "alert", "content": {"text": "Snow day"},
            "attachments": {"files": [{"id": 8, "file_name": "plan.doc"}]}}""")
        assertEquals(ApiTypes.ALERT, alert.nestedItemType)
        // The alert's content has no attachments, so the ones beside it are used.
        assertEquals(listOf("plan.doc"), alert.attachments!!.allAttachments.map { it.title })
        // With no links at all, this is not a publisher link.
        assertFalse(alert.isPublisherLink)

        val poll = message("""{"id": 3, "content_type": "poll", "content": {"id": 9}}""")
        assertTrue(poll.content is Poll)
        // A post with neither content_type nor content has null content.
        assertNull(message("""{"id": 4}""").content)
    }

    @Test fun anAssignmentPostCarriesTheUsersSubmissionAndSurvivesAParcel() {
        // Here the content is a timeline entry wrapping the assignment in "item", with the user's
        // submission beside it.
        val post = message("""{"id": 10, "content_type": "assignment", "num_reactions": 1, "content": {
            "type": "assignment", "id": "t1", "marked_as_done": false,
            "item": {"id": 20, "title": "Essay", "description": "500 words", "due_at": "2020-01-10T00:00:00.000+0000",
                     "content": {"attachments": {"files": [{"id": 21, "file_name": "rubric.pdf"}]}}},
            "submission": {"submitted_at": "2020-01-12T00:00:00.000+0000"}}}""")
        assertTrue(post.isAssignment)
        val entry = post.content as TimelineItem
        val assignment = entry.content as Assignment
        assertEquals("Essay", assignment.title)
        assertTrue(assignment.isSubmitted)
        // Handed in after the due date: late.
        assertTrue(entry.isLate)
        assertTrue(assignment.isLate)
        // The post's attachments come from the assignment item's nested content.
        assertEquals(listOf("rubric.pdf"), post.attachments!!.allAttachments.map { it.title })

        val parcel = Parcel.obtain()
        post.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = Message.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(post, copy)
        // numReactions and the nested attachments are checked directly as well as through equals.
        assertEquals(1, copy.numReactions)
        assertEquals(listOf("rubric.pdf"), copy.attachments!!.allAttachments.map { it.title })
    }
}
