/*
 * Reads small server payloads through the shared JsonUtil mapper and checks the rules the parsed
 * models keep. These are which search facets are sent, how career goals are found, which identity
 * a recovery matched, which interests and topics are saved, and how story ids and country rows are
 * named. Each test parses with the read helper and then calls only the model's own members, so no
 * state passes between tests.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.app.model.datastructure.notifications.NotificationType
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.datastructure.profile.ProfileMetadata
import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.model.datastructure.topics.RecommendationInterests
import com.edmodo.app.model.datastructure.topics.UserInterest
import com.edmodo.library.util.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Server JSON read through the app's mapper (snake_case names), and the rules on what it holds. */
class ModelJsonParsingTest {

    /**
     * The reified type lets a test name the model in angle brackets; only its class object reaches
     * the mapper.
     */
    private inline fun <reified T> read(json: String): T = JsonUtil.mapper.readValue(json, T::class.java)

    @Test fun searchFilterTreeSendsOnlyCheckedLeaves() {
        // A facet without "available" reads as available, and one with false does not, as the next
        // two checks show.
        val filter = read<SearchFilter.Filter>("""{"title":"Grades","type":"nested","facets":[
            {"id":"primary","name":"Primary","facets":[{"id":"1","name":"1st"},{"id":"2","name":"2nd"}]},
            {"id":"k","name":"Kindergarten","available":false}]}""")
        val primary = filter.facets[0]
        assertTrue(filter.facets[0].available)
        assertFalse(filter.facets[1].available)
        // With nothing active, json is null rather than an empty array.
        assertNull(filter.json)

        primary.active = true
        // Activating the parent and then its children selects the whole subtree, yet json lists
        // only the leaf ids 1 and 2.
        primary.setChildrenActive(true)
        // The parent is not a leaf, so only its children are sent.
        assertFalse(primary.valid())
        assertEquals("[\"1\",\"2\"]", filter.json.toString())

        // Unchecking one leaf removes just its id, so json reflects the current active flags each
        // time it is read.
        primary.facets[1].active = false
        assertEquals("[\"1\"]", filter.json.toString())
    }

    @Test fun careerGoalsAreFoundByTheirCategoryId() {
        val metadata = read<ProfileMetadata>("""{"learning_styles":[{"learning_style_id":3,"type":"visual"}],
            "career_categories":[{"id":7,"title":"Health","avatars":{"large_avatar_url":"h.png"}}],
            "careers":{"7":[{"id":70,"category_id":7,"title":"Nurse"}]}}""")
        // The nested avatars.large_avatar_url is exposed directly on the category.
        val health = metadata.careerCategories!![0]
        assertEquals("h.png", health.largeAvatarUrl)
        assertEquals(listOf("Nurse"), metadata.getCareerGoals(health)?.map { it.title })
        // Careers are keyed by the category id as text ("7"), so a copy with id 8 finds no entry
        // and gives null, not an empty list.
        assertNull(metadata.getCareerGoals(health.copy(id = 8)))
        assertEquals(3L, metadata.learningStyles!![0].learningStyleId)
    }

    @Test fun accountRecoveryTellsWhoseAccountMatched() {
        val recovery = read<AccountRecovery>("""{"id":"r1","status":"identified","matched_identity":"student",
            "steps":["email_me_instructions"],"teachers":[{"id":5,"name":"Ms. Lee"}]}""")
        // Only the predicate matching "student" is true; the other two stay false.
        assertTrue(recovery.isMatchedStudentIdentity())
        assertFalse(recovery.isMatchedTeacherIdentity())
        assertFalse(recovery.isMatchedParentIdentity())
        assertEquals(listOf("email_me_instructions"), recovery.steps)
        assertEquals("Ms. Lee", recovery.teachers!![0]!!.name)
        // A payload without steps still gives an empty list rather than null.
        assertTrue(read<AccountRecovery>("""{"id":"r2","status":"identification_invalidated"}""").steps.isEmpty())
    }

    @Test fun interestsKeepEarlierChoicesAndSaveOnlyTheChosenOnes() {
        // The null entry in the array is dropped, so two interests come back, with "selected"
        // carried over to isSelectedOnPage.
        val interests = UserInterest.fromRecommendationInterests(read<RecommendationInterests>(
            """{"recommendation_interests":[
            {"category_name":"Math","add_code":"m","topics":["algebra","geometry"],"selected":true},
            {"category_name":"Science","add_code":"s","topics":["physics","algebra"]},null]}"""))
        assertEquals(listOf(true, false), interests.map { it.isSelectedOnPage })
        interests[1].isSelectedOnPage = true
        assertEquals(listOf("m", "s"), UserInterest.getAddCodes(interests))
        // "algebra" appears in both categories but is listed once, in first-seen order.
        assertEquals(listOf("algebra", "geometry", "physics"), UserInterest.getTopics(interests))
        interests[0].isSelectedOnPage = false
        // Once Math is deselected, only Science's topics remain, in that category's own order.
        assertEquals(listOf("physics", "algebra"), UserInterest.getTopics(interests))
    }

    @Test fun notificationStoriesAndCountryRowsAreNamedAsTheServerAndPickerExpect() {
        assertEquals(NotificationType.GROUP_JOIN_REQUEST, NotificationType.fromStoryId("group_join_request"))
        // An unknown story id gives null rather than a default type.
        assertNull(NotificationType.fromStoryId("something_new"))

        val uk = read<Country>("""{"name":"united Kingdom","abbreviation":"GB","dial_code":"44"}""")
        // The stored dial code "44" gains a leading plus.
        assertEquals("+44", uk.dialCodeWithPlus)
        // The first letter of "united Kingdom" is upper-cased to "U".
        assertEquals("U", uk.getFirstLetter())
        assertEquals(Country.TYPE_COUNTRY, uk.type)
        // The single-argument constructor builds a letter header row rather than a country row.
        assertEquals(Country.TYPE_FIRST_LETTER, Country("U").type)
    }
}
