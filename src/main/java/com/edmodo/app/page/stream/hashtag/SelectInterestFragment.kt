/*
 * Shows one page of recommended interests from the API, plus the user's profile location drawn as
 * text with a clickable link that opens a manual location picker. The interest load and the
 * profile load run separately, and each ends by calling sendDisplayTrack, which sends the display
 * event only when both locationLoaded and userInterestsLoaded are set. A picked location comes
 * back through onActivityResult with request code 1, redraws the text and, for comma-separated
 * names, updates the server. Done saves interests and topic follows, posts change events and
 * finishes with the selected codes as the result.
 */
package com.edmodo.app.page.stream.hashtag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.topics.UserInterest
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.profile.settings.ManualLocationActivity
import com.edmodo.app.track.TrackInterestModal
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO

import java.util.regex.Pattern

class SelectInterestFragment : BasePagedFragment<Parcelable, UserInterest, SelectInterestAdapter>() {

    /**
     * Kept only when the "per_page" argument is absent or null; newInstance writes that same key.
     */
    private var prePage = "home_page"
    /**
     * Stays null until setLocationText first runs. After that it holds the literal "Unknown" or
     * the location name, and it gates sendDisplayTrack.
     */
    private var locationLoaded: String? = null
    private var userInterestsLoaded: List<UserInterest>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prePage = arguments?.getString("per_page") ?: prePage
    }

    override fun getTitle(): String = getString(R.string.edmodo)

    override fun getLayoutId(): Int = R.layout.select_interest_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnDone)?.setSuspendOnClickListener { onDoneClick() }

        requestLocation()
    }

    /**
     * The interest update and every topic-follow update are started with asyncIO before any await,
     * so they run at the same time. USER_INTERESTS_SET is stored once the interest call completes,
     * even if topic follows are still pending.
     */
    private suspend fun onDoneClick() {
        val list = adapter.list

        val addCodes = UserInterest.getAddCodes(list)
        val topics = UserInterest.getTopics(list)

        val setInterestsResult = asyncIO {
            OneAPI.getService().updateRecommendationInterests(addCodes.joinToString(","))
        }
        val setTopicFollowerResults = topics.map { asyncIO { OneAPI.getService().updateTopicFollower(it, true) } }

        setInterestsResult.await()
        SharedPref.set(SharedPrefKey.USER_INTERESTS_SET, true)
        setTopicFollowerResults.forEach { it.await() }

        TrackInterestModal.Save().send(locationLoaded, addCodes)
        EventBusUtil.post(SubscribeEvent.TopicFollowerChanged())
        EventBusUtil.post(SubscribeEvent.UserInterestsChanged())

        val intent = Intent().apply {
            // Copied into an ArrayList so the extra is stored as a serializable list.
            putExtra("selected_interests", ArrayList(addCodes))
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun createAdapter(): SelectInterestAdapter = SelectInterestAdapter()

    override suspend fun getPageResult(page: Int): PageResult<UserInterest>? {
        // Only page 1 loads data. Returning null for any later page stops further paging.
        if (page > 1) return null

        val data = asyncIO { OneAPI.getService().getRecommendationInterests() }

        val interests = UserInterest.fromRecommendationInterests(data.await())
        userInterestsLoaded = interests
        // If the profile request has already finished, this call sends the display event.
        // Otherwise requestLocation's finally block sends it later.
        sendDisplayTrack()
        return PageResult(interests, 0, 0)
    }

    override fun getNoDataString(): String = getString(R.string.error_general)

    fun onBackPressed() {
        TrackInterestModal.Dismiss().send(locationLoaded)
    }

    private fun requestLocation() {
        launchUI {
            // The finally block attempts display tracking both on success and after a
            // NetworkError, which leaves locationLoaded as "Unknown".
            try {
                val userProfile = withIO {
                    OneAPI.getService()
                            .getUserProfile(Session.getCurrentUserId())
                }
                setLocationText(userProfile?.location)
            } catch (e: NetworkError) {
                setLocationText(null)
                NetworkErrorHandler.showToast(e)
            } finally {
                sendDisplayTrack()
            }
        }
    }

    private fun setLocationText(location: String?) {
        // The tracked value uses this fixed English word, while the visible text uses the
        // localized unknown-location string.
        var locString = "Unknown"
        val builder = SpannableStringBuilder()
        if (!location.isNullOrEmpty()) {
            builder.append(location)
            locString = location
        } else {
            builder.append(context?.getText(R.string.select_interests_location_unknown))
        }

        locationLoaded = locString

        builder.append(" \u00b7 ")
        // The pattern ".*" matches the whole link string, so the entire update text is clickable.
        // A click starts ManualLocationActivity with request code 1.
        val linkText = LinkUtil.linkifyString(context?.getString(R.string.select_interests_update_location),
                LinkifiedRule(Pattern.compile(".*"), LinkUtil.COLOR_LINK, false, object : LinkifiedRule.OnTextClickClickListener {
                    override fun onTextClick(v: View?, text: String?) {
                        activity?.startActivityForResult(ManualLocationActivity.createIntent(), 1)
                    }
                }))
        builder.append(linkText)
        requireView().findViewById<TextView>(R.id.tvLocation)?.text = builder
        // Without LinkMovementMethod, the clickable span would not receive taps.
        requireView().findViewById<TextView>(R.id.tvLocation)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The value 1 matches the request code used by the location link in setLocationText.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val locationName = data.getStringExtra("location_name")
                val locationSearch = data.getStringExtra("location_search")

                TrackInterestModal.UpdateLocation().send(locationName, locationSearch)

                setLocationText(locationName)
                // The text is updated for any returned name, but the server update happens only
                // when the name contains a comma.
                sendUpdateRequest(locationName)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun sendUpdateRequest(locationName: String?) {
        locationName
                ?.takeIf { it.contains(",") }
                ?.let {
                    // Example: "Paris, France" gives cityName "Paris". The part after the comma
                    // trims to "France", so countryCode becomes "Fr". The name "Austin, US" gives
                    // "Austin" and "US".
                    val commaIndex = it.indexOf(',')
                    val cityName = it.substring(0, commaIndex)
                    // Country code is at most the first two characters after the comma
                    val countryCode = it.substring(commaIndex + 1).trim().let {
                        it.substring(0, Math.min(it.length, 2))
                    }

                    launchUI {
                        withIO {
                            OneAPI.getService().updateUserLocation(region = cityName, countryId = countryCode)
                        }
                        Session.setCurrentUserLocation(locationName)
                        // Sets RESULT_OK with no data, which marks a location change for the
                        // hosting screen.
                        setResult(Activity.RESULT_OK)
                        EventBusUtil.post(SubscribeEvent.LocationChange(locationName))
                    }
                }
    }

    private fun sendDisplayTrack() {
        // Whichever loader finishes second triggers the event. Because of this check, the !! below
        // only runs when the list is set.
        if (locationLoaded != null && userInterestsLoaded != null) {
            TrackInterestModal.Display().send(locationLoaded, UserInterest.getAddCodes(userInterestsLoaded!!))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(prePage: String?): SelectInterestFragment = SelectInterestFragment().applyArguments {
            putString("per_page", prePage)
        }
    }
}
