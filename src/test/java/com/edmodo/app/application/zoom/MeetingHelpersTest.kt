/*
 * Drives ApiUserStartMeetingHelper and InitAuthSDKHelper against the ZoomSDK singleton. A status
 * check before initialisation is refused. The check inside the init success callback passes and
 * starts a meeting as the API user, and a check after that is refused again. The SDK's meeting
 * service records the last start and join parameters, which the test compares with the ones it
 * passed.
 */
package com.edmodo.app.application.zoom

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import us.zoom.sdk.MeetingService
import us.zoom.sdk.ZoomSDK

@RunWith(RobolectricTestRunner::class)
class MeetingHelpersTest {

    /**
     * A getter, so every use reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** The SDK's stand-in is one instance in the process: what an earlier test initialised and started is forgotten. */
    @Before fun forgetEarlierMeetings() {
        // Setting the private service field to null on the singleton drops any meeting service an
        // earlier test created.
        ZoomSDK::class.java.getDeclaredField("mMeetingService").apply { isAccessible = true }.set(ZoomSDK.getInstance(), null)
    }

    @Test fun aMeetingGoesAheadOnlyOnceTheSdkIsReadyAndIdleAndStartsAsTheApiUser() {
        val helper = ApiUserStartMeetingHelper.getInstance()
        val outcomes = mutableListOf<String>()
        val check = object : ApiUserStartMeetingHelper.CheckMeetingStatusCallback {
            override fun onSuccess() { outcomes += "go" }
            override fun onFailure() { outcomes += "refused" }
        }
        // Called before initSDK, so this check is expected to report refused.
        helper.checkMeetingStatus(check)

        // The screen's flow: initialise, check the status, then start.
        InitAuthSDKHelper.initSDK(context, object : InitAuthSDKCallback {
            override fun onSuccess() {
                helper.checkMeetingStatus(object : ApiUserStartMeetingHelper.CheckMeetingStatusCallback {
                    override fun onSuccess() {
                        outcomes += "started"
                        helper.startMeetingWithNumber(context, "8123", "42", "zak-token")
                    }
                    override fun onFailure() { outcomes += "refused" }
                })
            }
            override fun onFailure() { outcomes += "init failed" }
        })
        // A meeting has been started by now, so the SDK is no longer idle and this check is
        // refused as well.
        helper.checkMeetingStatus(check)
        InitAuthSDKHelper.reset()

        // The order assumes initSDK calls its success callback before it returns, since "started"
        // has to come before the check that follows initSDK.
        assertEquals(listOf("refused", "started", "refused"), outcomes)
        val asked = ZoomSDK.getInstance().meetingService.lastStartParams
        assertEquals("8123", asked.meetingNo)
        assertEquals("42", asked.userId)
        assertEquals(MeetingService.USER_TYPE_API_USER, asked.userType)
        assertEquals("zak-token", asked.zoomAccessToken)

        helper.joinMeetingWithNumber(context, "8124", "secret")
        val joined = ZoomSDK.getInstance().meetingService.lastJoinParams
        assertEquals("8124" to "secret", joined.meetingNo to joined.password)
    }
}
