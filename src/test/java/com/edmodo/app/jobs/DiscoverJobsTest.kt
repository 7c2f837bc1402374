/*
 * Drives the app's hashtag, interest, search and Discover screens under Robolectric against a
 * local API server, then checks that server's tables for the rows each action should leave. Each
 * test signs in, starts an activity, waits until given texts appear, clicks views, menu items or
 * dialog entries, and then waits on a condition over a table or a stored user. startWithCatalogue
 * swaps in a freshly loaded server before every test, so every helper and assertion reads that
 * server. The private helpers wrap steps that recur: finding resource ids, switching search tabs,
 * opening resource pages and picking entries from the more menu's dialog.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.ApiServer
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import com.edmodo.app.page.discover.DiscoverTabActivity
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.page.discover2.detail.collection.CollectionDetailListActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.search.SearchableActivity
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.app.page.search.filter.StaticSearchFilterActivity
import com.edmodo.app.page.search.fragment.SearchResultsTabsFragment
import com.edmodo.app.page.stream.hashtag.HashtagTabActivity
import com.edmodo.app.page.stream.hashtag.SelectInterestActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.fasterxml.jackson.databind.JsonNode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Hashtags, search and Discover (jobs 116-123). Discover's catalogue (a publisher, its resources,
 * a collection, flagging reasons, interests) is this folder's discover.json, which the stand-in
 * is started with.
 */
class DiscoverJobsTest : JobTest() {

    @Before
    fun startWithCatalogue() {
        // The server the base class started is stopped before the field is reassigned, so only the
        // one loaded with the catalogue keeps running.
        server.stop()
        server = ApiServer(File("src/test/resources/com/edmodo/app/jobs/discover.json")).start()
    }

    /**
     * Matches the title exactly against each row's content.title; first throws if no row matches,
     * so a mistyped title fails here rather than at a later wait.
     */
    private fun resourceId(title: String) = table("discover_resources").first { it.path("content").path("title").asText() == title }.path("id").asLong()

    /**
     * All texts must be on screen together. The failure description is built once, before waiting,
     * so it shows the screen's texts as they were when the wait began.
     */
    private fun waitShown(activity: Activity, vararg text: String) = waitFor("${text.toList()} in ${texts(activity)}") { texts(activity).containsAll(text.toList()) }

    /** Posts [text] to a new class of [account]'s, through the server. */
    private fun post(account: Account, text: String): JsonNode = call("POST", "/messages", mapOf("message_type" to "note", "text" to text,
        "recipients" to mapOf("groups" to listOf(mapOf("id" to makeClass(account).path("id").asLong())))), account.token)

    /**
     * The hashtag list shows the tag lowercased as "#volcanoes", while the post's chip keeps the
     * casing it was typed with.
     */
    @Test
    fun job116_followHashtagAndBrowseItsStream() {
        val teacher = signIn("teacher")
        post(teacher, "Our trip to the crater #Volcanoes")
        val tabs = start(HashtagTabActivity.createIntent(HashtagTabActivity.PAGE_DISCOVER))
        waitShown(tabs, "#volcanoes")
        waitFor("the follow toggle") { shown(tabs.window.decorView, R.id.hashtagListIsFollowing) != null }
        shown(tabs.window.decorView, R.id.hashtagListIsFollowing)!!.performClick()
        // Following is checked through the server, as a topic_followers row for the teacher, not
        // through the toggle's look.
        waitFor("the topic followed") { table("topic_followers").any { it.path("user_id").asLong() == teacher.id } }
        click(tabs.window.decorView, "#volcanoes")
        val stream = nextActivity()
        // "1 follower" counts the follow made just above.
        waitShown(stream, "Our trip to the crater #Volcanoes", "1 follower")
        // The post shows its hashtag as a chip.
        waitFor("the hashtag chip") { (shown(stream.window.decorView, R.id.tvHashtags1) as? TextView)?.text?.toString() == "#Volcanoes" }
    }

    @Test
    fun job117_pickInterestsAndLocation() {
        val teacher = signIn("teacher")
        val picker = start(SelectInterestActivity.createIntent(SelectInterestActivity.PER_PAGE_HOME))
        waitShown(picker, "Science", "Math")
        click(picker.window.decorView, "Science")
        // The location line's link opens the location picker; its pick is handed back.
        val location = picker.findViewById<TextView>(R.id.tvLocation)
        // The link can only be clicked once the line's text has been set as a Spanned with its
        // spans; the last ClickableSpan is taken as the location link.
        waitFor("the location line") { location.text is Spanned }
        (location.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).last().onClick(location) }
        // The picker is never run: its start request is taken from the shadow and answered with a
        // location_name extra, which the screen saves to the user.
        val pick = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("location_name", "Austin, US"))
        waitFor("the location saved") { server.store.user(teacher.id).path("location").asText() == "Austin, US" }
        picker.findViewById<View>(R.id.btnDone).performClick()
        waitFor("the interests saved") { picker.isFinishing }
        // Interests are stored lowercased, so picking "Science" stores "science".
        assertEquals(listOf("science"), server.store.user(teacher.id).path("recommendation_interests").map { it.asText() })
        // Picking only Science leaves the teacher following both the science and stem topics.
        assertEquals(setOf("science", "stem"), table("topic_followers").map { server.store.find("topics", it.path("topic_id").asLong()).path("name").asText() }.toSet())
    }

    /** The view of the search's tab [title], after clicking it. */
    private fun tab(search: Activity, title: String): View {
        val strip = search.findViewById<TabLayout>(R.id.tabLayout)
        (0 until strip.tabCount).map { strip.getTabAt(it)!! }.single { it.text == title }.view.performClick()
        val tabs = (search as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SearchResultsTabsFragment>().single()
        // Runs the main looper's pending work so the tab switch settles before the current page is
        // read; requireView then throws if that page has no view yet.
        shadowOf(Looper.getMainLooper()).idle()
        return tabs.adapter.getItem(tabs.getCurrentPage()).requireView()
    }

    @Test
    fun job118_searchEverythingFilterAndRecentQueries() {
        // Both A/B rows must exist before the splash screen below fetches the groups.
        listOf("enable-group-search", "search-page-filters").forEach { server.store.insert("ab_tests", Json.obj("name" to it, "group" to "enabled")) }
        val teacher = makeUser("teacher")
        // The username and the class name both contain "volcano", so the query finds a user and a
        // group as well as posts.
        val fan = makeUser("student", username = "volcanofan")
        val club = makeClass(teacher, fan, name = "Volcano Club").path("id").asLong()
        listOf(teacher to "Field trip to the volcano #volcanoes", fan to "Is the volcano still active?").forEach { (author, text) ->
            call("POST", "/messages", mapOf("message_type" to "note", "text" to text, "recipients" to mapOf("groups" to listOf(mapOf("id" to club)))), author.token)
        }
        signIn(teacher)
        // The start fetches the A/B groups, which offer group search and resource filters.
        start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        // Takes the activity the splash screen starts, so later nextActivity calls see only
        // activities started after it.
        nextActivity()
        // Built through a controller so the test can later pause, stop and restart the search
        // itself.
        val screen = Robolectric.buildActivity(SearchableActivity::class.java, SearchableActivity.createIntent("volcano")).setup()
        val search = screen.get()
        // One query yields posts, a resource, a user, a group and the publisher at once.
        waitShown(search, "Field trip to the volcano #volcanoes", "Volcano Basics", "Student volcanofan", "Volcano Club", "Earth Lab")
        // The posts tab narrowed to the user's own posts.
        val posts = tab(search, search.getString(R.string.posts))
        // Before filtering, the posts tab also lists the other member's post.
        waitShown(search, "Is the volcano still active?")
        waitFor("the filter button") { shown(posts, R.id.ivFilter) != null }
        shown(posts, R.id.ivFilter)!!.performClick()
        val filter = nextActivity()
        // The filter screen covers the search, which is stopped and comes back as Android does (its
        // shared-element transition holds the search's layout until then).
        screen.pause().stop()
        waitShown(filter, search.getString(R.string.filter_type_you))
        click(filter.window.decorView, search.getString(R.string.filter_type_you))
        filter.findViewById<View>(R.id.buttonApplyFilter).performClick()
        // The filter's result reaches the search before its restart, as it would when coming back
        // to it on a device.
        returnResult(filter, search)
        screen.restart().start().resume()
        waitFor("own posts only") {
            // Both halves are needed: the own post must stay while the other member's post
            // disappears.
            texts(posts).contains("Field trip to the volcano #volcanoes") && !texts(posts).contains("Is the volcano still active?") }
        // A query submitted from the search box is offered again as a recent query.
        search.findViewById<SearchView>(R.id.svSearch).setQuery("crater", true)
        nextActivity()
        val fresh = start(SearchableActivity.createIntent(""))
        // An empty query shows recent queries, and "crater" was submitted just above.
        waitShown(fresh, "crater")
        // A query that matches nothing shows the empty state once.
        val none = start(SearchableActivity.createIntent("zzqx"))
        // The quantity and the first format argument are both 0, and the query fills the second
        // argument, giving the text for no results.
        val empty = none.resources.getQuantityString(R.plurals.search_total_count_for_query, 0, 0, "zzqx")
        waitShown(none, empty)
        // Waiting only proves the text is there; the count proves it is not shown twice.
        assertEquals(1, texts(none).count { it == empty })
    }

    @Test
    fun job118_filterRowTappedTwice() {
        signIn("teacher")
        // Both rows belong to the same "Posts by" group.
        val by = { name: String -> SearchFilter("Posts by", name, null) }
        val filter = start(StaticSearchFilterActivity.createIntent("Filter", listOf(by("Anyone"), by("You")), emptyList()))
        waitShown(filter, "You")
        // The second tap lands before the list is laid out again.
        repeat(2) { click(filter.window.decorView, "You") }
        filter.findViewById<View>(R.id.buttonApplyFilter).performClick()
        // After two taps the result holds "You" once: the second tap neither drops it nor adds it
        // again.
        assertEquals(listOf(by("You")), shadowOf(filter).resultIntent.getParcelableArrayListExtra<SearchFilter>("search_selects"))
    }

    @Test
    fun job119_browseDiscoverHomeAndSeeAll() {
        signIn("teacher")
        val home = start(Intent(RuntimeEnvironment.getApplication(), DiscoverTabActivity::class.java))
        waitShown(home, "Videos", "Volcano Basics")
        val sections = shown(home.window.decorView, R.id.recyclerView) as RecyclerView
        // Scrolling to the last section makes the list bind it, which is when "Earth Science
        // Starter" appears.
        sections.scrollToPosition(sections.adapter!!.itemCount - 1)
        waitShown(home, "Earth Science Starter")
        // Scrolling back brings the first section's view-all link into view, which the test
        // expects to be the Videos one.
        sections.scrollToPosition(0)
        waitFor("see all") { shown(home.window.decorView, R.id.tvSectionViewAll) != null }
        shown(home.window.decorView, R.id.tvSectionViewAll)!!.performClick()
        val videos = nextActivity()
        waitShown(videos, "Videos", "Volcano Basics", "Earth Clip 1")
        // The see-all page lists only videos, so the weblink resource must be absent.
        assertFalse(texts(videos).contains("Solar System Explorer"))
    }

    @Test
    fun job120_openCollectionAndMarkItUseful() {
        val teacher = signIn("teacher")
        val collectionId = table("discover_collections").first().path("id").asLong()
        val detail = start(CollectionDetailListActivity.createIntent(collectionId, 0))
        waitShown(detail, "Earth Science Starter", "Volcano Basics", "Solar System Explorer")
        val list = shown(detail.window.decorView, R.id.recyclerView) as RecyclerView
        // The useful prompt sits after the collection's items, so the list is scrolled to its end
        // before it is looked for.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor("the useful button") { shown(detail.window.decorView, R.id.btnYes) != null }
        shown(detail.window.decorView, R.id.btnYes)!!.performClick()
        // The reaction must belong to the teacher and have the type "useful".
        waitFor("the reaction") { table("resource_reactions").any { it.path("user_id").asLong() == teacher.id && it.path("reaction_type").asText() == "useful" } }
    }

    /** The detail page of the resource [title] of [kind], shown. */
    private fun detail(title: String, kind: String): Activity =
        start(ResourceDetailActivity.createIntent(resourceId(title), kind)).also { waitShown(it, title) }

    /** Picks [action] from the detail page's more menu. */
    private fun more(page: Activity, action: String) {
        // The more item only appears once the page has set up its options menu, so clicking it
        // earlier would do nothing.
        waitFor("the more menu") { shadowOf(page).optionsMenu?.findItem(R.id.actionMoreInfo) != null }
        shadowOf(page).clickMenuItem(R.id.actionMoreInfo)
        waitFor("\"$action\"") { dialog()?.let { find(it, action) } != null }
        click(dialog()!!, action)
    }

    /** The shown dialog's view. */
    private fun dialog(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    @Test
    fun job121_openResourcesAndSaveOneToLibrary() {
        val teacher = signIn("teacher")
        // Opening one resource of each kind checks that every detail page variant loads and shows
        // its title.
        detail("Volcano Basics", "video")
        detail("Rock Cycle Worksheet", "file")
        detail("Fraction Blaster", "app")
        val page = detail("Solar System Explorer", "weblink")
        more(page, page.getString(R.string.save_for_later))
        waitFor("the link saved") { table("library_items").any { it.path("owner_id").asLong() == teacher.id } }
        // single also proves that only one library item was saved.
        assertEquals("https://planets.example/tour", table("library_items").single().path("item").path("link_url").asText())
    }

    @Test
    fun job122_followPublisherAndOpenItsPage() {
        val teacher = signIn("teacher")
        val publisherId = table("publishers").first().path("id").asLong()
        val page = start(PublisherDetailsActivity.createIntent(publisherId))
        // "0 followers" fixes the starting count before the follow.
        waitShown(page, "Earth Lab", "0 followers")
        waitFor("the follow button") { shown(page.window.decorView, R.id.followPageButton) != null }
        shown(page.window.decorView, R.id.followPageButton)!!.performClick()
        waitFor("the publisher followed") { table("publisher_followers").any { it.path("user_id").asLong() == teacher.id } }
        // The one follow row must point at the publisher whose page was opened.
        assertEquals(publisherId, table("publisher_followers").single().path("publisher_id").asLong())
    }

    @Test
    fun job123_flagResourceAndShareCollection() {
        val teacher = signIn("teacher")
        val page = detail("Solar System Explorer", "weblink")
        more(page, page.getString(R.string.report_this_content))
        waitFor("the reasons") { dialog()?.let { find(it, "Broken link") } != null }
        click(dialog()!!, "Broken link")
        // Flagging takes two steps: a reason, then a details form with its own report button.
        dialog()!!.findViewById<View>(R.id.btnNext).performClick()
        waitFor("the details") { dialog()?.findViewById<View>(R.id.btnReport) != null }
        dialog()!!.findViewById<EditText>(R.id.etMoreInfo).setText("The tour page is gone")
        dialog()!!.findViewById<View>(R.id.btnReport).performClick()
        waitFor("the report") { table("flagged_resources").isNotEmpty() }
        val flag = table("flagged_resources").single()
        // source_id carries the flagged resource's id.
        assertEquals(listOf(resourceId("Solar System Explorer"), teacher.id, "The tour page is gone"),
            listOf(flag.path("source_id").asLong(), flag.path("user_id").asLong(), flag.path("additional_detail").asText()))
        // A collection is shared to a class: the composer opens with it attached, and the post shows it.
        makeClass(teacher, name = "Science")
        val collectionId = table("discover_collections").first().path("id").asLong()
        val collection = start(CollectionDetailListActivity.createIntent(collectionId, 0))
        waitShown(collection, "Volcano Basics")
        shadowOf(collection).clickMenuItem(R.id.actionMoreInfo)
        val shareTo = collection.getString(R.string.share_to)
        waitFor("the share sheet") { dialog()?.let { find(it, shareTo) } != null }
        click(dialog()!!, shareTo)
        val share = collection.getString(R.string.share_to_a_class_or_group)
        waitFor("the share options") { dialog()?.let { find(it, share) } != null }
        click(dialog()!!, share)
        // The class picker is worked inside the block, and its result goes back to the collection
        // screen.
        forResult(collection) { picker ->
            waitShown(picker, "Science")
            click(picker.window.decorView, "Science")
            shadowOf(picker).clickMenuItem(R.id.mnuDone)
        }
        // The composer opens with the collection already attached, so its title shows before any
        // text is typed.
        val composer = nextActivity()
        waitShown(composer, "Earth Science Starter")
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("For Monday")
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the post") { table("messages").isNotEmpty() }
        val shared = table("messages").single()
        // The post stores the collection as a link whose URL ends with the collection's path.
        assertTrue(shared.path("attachments").path("links")[0].path("link_url").asText().endsWith("/discover/collections/$collectionId"))
        val post = start(MessageDetailActivity.createIntent(shared.id()))
        waitShown(post, "Earth Science Starter")
        // Tapping the card opens the collection's own screen.
        click(post.window.decorView, post.getString(R.string.view_collection))
        // The cast fails unless the card opened the collection's own screen.
        waitShown(nextActivity() as CollectionDetailListActivity, "Earth Science Starter", "Volcano Basics")
    }
}
