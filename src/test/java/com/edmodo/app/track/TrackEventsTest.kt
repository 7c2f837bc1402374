/*
 * Checks that tracking events land in the Matomo tracker's recorded list with the expected
 * category, action, name and custom properties. Each check goes through sent(), which compares
 * tracker.tracked before and after a send so exactly one new TrackMe appears, then inspects that
 * last entry's parameters. User properties saved by saveUserProperties ride on later events until
 * setAnonymousPropertiesIfNeeded replaces them. Page views come from an activity that registers
 * itself with MatomoLifecycleTracker.
 */
package com.edmodo.app.track

import androidx.fragment.app.FragmentActivity
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.matomo.sdk.TrackMe
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Events reach the tracker under their names, with the properties their senders put in.
 */
@RunWith(RobolectricTestRunner::class)
class TrackEventsTest {

    /**
     * Read from the shared tracker on every access, so counts taken before and after a send see
     * the current list.
     */
    private val tracked: List<TrackMe>
        get() = MatomoTracker.tracker.tracked

    /**
     * Fails when a send records nothing or more than one entry, before any property is checked.
     * Returns the newest entry for inspection with run.
     */
    private fun sent(send: () -> Unit): TrackMe {
        val before = tracked.size
        send()
        assertEquals("one event sent", before + 1, tracked.size)
        return tracked.last()
    }

    /**
     * Maps the three name parts onto Matomo's event parameters: e_c holds the product group, e_a
     * the tracking action and e_n the visual element. Every event also carries the context
     * android.
     */
    private fun TrackMe.assertName(productGroup: String, visualElement: String, trackingAction: String) {
        assertEquals(productGroup, get("e_c"))
        assertEquals(trackingAction, get("e_a"))
        assertEquals(visualElement, get("e_n"))
        assertEquals("android", get("context"))
    }

    @Test
    fun eventsCarryTheUserPropertiesUntilTheUserIsGone() {
        // User 7 as a teacher: the id arrives as the string 7 and the type as teacher.
        saveUserProperties(7L, User.TYPE_TEACHER)
        sent { TrackMixPanel.NuxWorkflowDisplay().send() }.run {
            assertName("nux", "workflow", "display")
            assertEquals("7", get("user_id"))
            assertEquals("teacher", get("user_type"))
        }

        // Once anonymous properties are set, the user id reads 0 and the user type is absent
        // rather than carried over.
        setAnonymousPropertiesIfNeeded()
        sent { TrackMixPanel.HomeNavbarSearchClick().send() }.run {
            assertEquals("0", get("user_id"))
            assertNull(get("user_type"))
        }
    }

    @Test
    fun onlyPostedSketchesAreTracked() {
        // An embed titled photo.png is not taken as a sketch, so the tracker's size must not
        // change.
        val before = tracked.size
        TrackSketch.SketchOnItemPosted().send("comment", 5L, Embed(title = "photo.png"))
        assertEquals(before, tracked.size)

        // User properties are saved first because the positional p1 property below carries the
        // user type.
        saveUserProperties(7L, User.TYPE_TEACHER)
        sent { TrackSketch.SketchOnItemPosted().send("comment", 5L, Embed(title = "Sketchpad20240101.png")) }.run {
            assertName(VALUE.PRODUCT_GROUP, "sketch", VALUE.TRACKING_EVENT_POSTED)
            assertEquals("comment", get("post_type"))
            assertEquals("5", get("post_id"))
            // Besides the named properties, the event repeats group, user type, event and post
            // type as positional p0 to p3.
            assertEquals(VALUE.PRODUCT_GROUP, get("p0"))
            assertEquals("teacher", get("p1"))
            assertEquals(VALUE.TRACKING_EVENT_POSTED, get("p2"))
            assertEquals("comment", get("p3"))
        }
    }

    @Test
    fun eventsCarryTheArgumentsTheirCallersPass() {
        // Senders take their values positionally and store them under fixed keys, result_type and
        // result_user_type here.
        sent { TrackMixPanel.SearchResultClicked().send("user", "student") }.run {
            assertName("search", "result", "clicked")
            assertEquals("user", get("result_type"))
            assertEquals("student", get("result_user_type"))
        }
        // A false outcome is reported as VALUE.FAIL under result.
        sent { TrackONB.SubmitCreateClass().send(false) }.run {
            assertName(VALUE.ONBOARDING, "create_class", "submit")
            assertEquals(VALUE.FAIL, get("result"))
        }
        // No school code given: the property stays out.
        sent { TrackNewRegistration.TeacherSignUp().send(null) }.run {
            assertName("registration", "teacher", "sign_up")
            assertNull(get("school_code_valid"))
        }
        // The Long id 9L arrives as the string 9, as all numbers do in these parameters.
        sent { TrackDiscoverCollectionDetailsPage.DiscoverCollectionDetailsShareClick().send(type = "COLLECTION", id = 9L) }.run {
            assertName(VALUE.DISCOVER_COLLECTION_DETAILS_PAGE, "share", "click")
            assertEquals("COLLECTION", get("resource_type"))
            assertEquals("9", get("resource_id"))
        }
        // Null arguments are left out rather than sent, so is_private_discover reads null while
        // the fourth argument still lands under card_type.
        sent { TrackDiscoverShareModal.DiscoverCollectionShareModalXBtnClick().send(4L, null, null, "COLLECTION") }.run {
            assertName("discover", "collection_share_modal", "x_btn_click")
            assertEquals("4", get("collection_id"))
            assertNull(get("is_private_discover"))
            assertEquals("COLLECTION", get("card_type"))
        }
    }

    @Test
    fun payloadsPutTheValueUnderTheResourcesKeyWithTheLocalHour() {
        // The sent value goes under a key built from the resource name, hnp_event here and
        // quiz_game_event below, alongside the hour from DateUtil.getCurrentHour.
        sent { DiscoverHnpEventSender("page_event").send("meditation_started") }.run {
            assertName("discover", "hnp", "page_event")
            assertEquals("meditation_started", get("hnp_event"))
            assertEquals(DateUtil.getCurrentHour().toString(), get("local_hour"))
        }
        // The second constructor argument becomes the action, and the first serves as both the
        // event name and the key prefix.
        sent { DiscoverResourceContentEventSender("quiz_game", "landing_page").send("app://discover/7") }.run {
            assertName("discover", "quiz_game", "landing_page")
            assertEquals("app://discover/7", get("quiz_game_event"))
        }
    }

    @Test
    fun pagesWithAPathAreTrackedAsTheyComeToTheFront() {
        // setup() drives the activity through creation to resumed. The one page view recorded
        // joins the configured base URL, trailing slash trimmed, to the page path, and uses the
        // path as action_name.
        sent { Robolectric.buildActivity(LibraryPage::class.java).setup() }.run {
            assertEquals(AppSettings.current.matomoPageBaseUrl.trimEnd('/') + "/library", get("url"))
            assertEquals("library", get("action_name"))
        }
    }

    /**
     * A minimal page that registers with MatomoLifecycleTracker in onCreate and supplies library
     * as its path through MatomoParametersGetter.
     */
    class LibraryPage : FragmentActivity(), MatomoParametersGetter {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            MatomoLifecycleTracker.track(this)
        }

        override fun getPath() = "library"
    }
}
