/*
 * Reads and updates user profiles. Only getUserProfile carries the After hook, which puts the
 * fetched profile into the Session when it belongs to the current user. The two PUTs default their
 * path id to the current user's id, read from the Session at each call. They return the updated
 * User without storing it here.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.network.http.After
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.BodyFieldAcceptNull
import com.edmodo.network.http.GET
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Users' profiles. The profile of the current user is kept in the Session.
 */
interface ProfilesService {

    /**
     * With [fields] (e.g. "schedule,badges", separated by commas) the profile carries those parts.
     */
    @GET(url = "/profiles/{userId}")
    @After(SaveCurrentUserProfile::class)
    fun getUserProfile(@Path userId: Long, @Query fields: String? = null): User

    /**
     * [birthday] is a date string.
     */
    @PUT(url = "/profiles/{userId}")
    fun updateProfile(
        @BodyField birthday: String?,
        @Path userId: Long = Session.getCurrentUserId()
    ): User?

    /**
     * Asks to join the school [schoolId], or with null withdraws the request.
     */
    @PUT(url = "/profiles/{userId}/school")
    @BodyFieldAcceptNull
    fun updateProfileSchool(
        @BodyField schoolId: Long?,
        @Path userId: Long = Session.getCurrentUserId()
    ): User?

    class SaveCurrentUserProfile : After.InvokeAfter<User> {
        // args holds the call's arguments in order, so index 0 is getUserProfile's userId;
        // getOrNull gives null for a null or empty array, and then nothing is saved.
        override fun invoke(args: Array<out Any?>?, result: User?) {
            // Example: getUserProfile(42) while the current user is 42 saves the result, even a
            // null one; getUserProfile(7) leaves the Session as it is.
            if (args?.getOrNull(0) == Session.getCurrentUserId()) Session.saveCurrentUserProfile(result)
        }
    }
}
