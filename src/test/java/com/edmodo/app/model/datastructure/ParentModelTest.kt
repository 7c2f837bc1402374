/*
 * Checks that a parent's stream sources expose a common type, id, name and avatar read from JSON.
 * A source may be a child relationship or an association with a class, school or district. A mixed
 * list of them, nulls included, is then turned into a source list. Runs under Robolectric with the
 * app's Edmodo application.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.Edmodo
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.core.type.TypeReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The streams a parent follows: children and associations with classes, schools and districts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Edmodo::class)
class ParentModelTest {

    @Test fun streamSourcesAreNamedAfterTheStudentOrTheEntity() {
        val relationship = JsonUtil.mapper.readValue("""{"id": "r1", "relation": "mother",
            "student": {"id": 30, "first_name": "Ann", "avatars": {"large": "a.png"}}}""", Relationship::class.java)
        assertEquals("relationship", relationship.streamSourceType)
        // The id is the student's 30, not the relationship's own "r1"; the name comes from
        // first_name and the avatar from avatars.large.
        assertEquals(30L, relationship.streamSourceId)
        assertEquals("Ann", relationship.streamSourceName)
        assertEquals("a.png", relationship.streamAvatarUrl)

        val associations: List<ParentAssociation> = JsonUtil.mapper.readValue("""[
            {"id": 1, "entity_type": "group", "entity_id": 40, "entity": {"title": "Algebra"}},
            {"id": 2, "entity_type": "school", "entity_id": 41, "entity": {"name": "North", "cover_image_url": "n.png"}}]""",
                object : TypeReference<List<ParentAssociation>>() {})
        // A group's name comes from its title and a school's from its name.
        assertEquals(listOf("Algebra", "North"), associations.map { it.streamSourceName })
        // The ids come from entity_id, not from the association's own id.
        assertEquals(listOf(40L, 41L), associations.map { it.streamSourceId })
        assertEquals("n.png", associations[1].streamAvatarUrl)

        val sources: List<ParentStreamSource?> = listOf(relationship, null) + associations
        // Four entries go in, one of them null, and three sources come out, so the null is
        // dropped.
        assertEquals(3, sources.toSourceList().size)
    }
}
