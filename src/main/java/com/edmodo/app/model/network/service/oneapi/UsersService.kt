/*
 * Declares the user endpoints. getMe, updateUserInfo and getUserSchoolInfo each run an After hook
 * on their result, and the hook copies that result into the Session. SaveCurrentUser stores any
 * non-null user. SaveUserSchoolState stores the state only when the requested id is the current
 * user's, so looking up another user leaves the Session untouched.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.recipients.UserSchoolState
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.After
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Users. What the server says of the current user is kept in the Session, except where a method
 * says otherwise.
 */
interface UsersService {

    /**
     * The call the Session's user is refreshed from. The same endpoint without the hook is
     * getMeWithoutSetSession.
     */
    @GET(url = "/users/me")
    @Cache(groupName = "users", forceRequest = true)
    @After(SaveCurrentUser::class)
    fun getMe(): User?

    /**
     * The current user, without touching the Session (used while signing in).
     */
    @GET(url = "/users/me")
    fun getMeWithoutSetSession(): User?

    @GET(url = "/users/{id}")
    fun getUserById(@Path id: Long): User?

    /**
     * The school the user belongs to and the one they asked to join.
     */
    @GET(url = "/users/{id}/school_state")
    @After(SaveUserSchoolState::class)
    fun getUserSchoolInfo(@Path id: Long = Session.getCurrentUserId()): UserSchoolState?

    /**
     * The students in the same classes as the student [id].
     */
    @GET(url = "/users/{id}/classmates")
    fun getClassMates(
        @Query page: Int,
        @Path id: Long,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<User>

    /**
     * Changes the given details of the current user; the others stay as they are.
     */
    @PUT(url = "/users/{id}")
    @After(SaveCurrentUser::class)
    fun updateUserInfo(
        @BodyField email: String? = null,
        @BodyField parentEmail: String? = null,
        @BodyField secondaryEmail: String? = null,
        @BodyField title: String? = null,
        @BodyField firstName: String? = null,
        @BodyField lastName: String? = null,
        @BodyField timeZone: String? = null,
        @BodyField largeAvatarUrl: String? = null,
        @BodyField learningStyle: Long? = null,
        @BodyField careerGoalId: Long? = null,
        @BodyField vanity: String? = null,
        @Path id: Long = Session.getCurrentUserId()
    ): User?

    class SaveCurrentUser : After.InvokeAfter<User> {
        override fun invoke(args: Array<out Any?>?, result: User?) {
            // A null result leaves the saved user as it was.
            if (result != null) Session.saveCurrentUser(result)
        }
    }

    class SaveUserSchoolState : After.InvokeAfter<UserSchoolState> {
        override fun invoke(args: Array<out Any?>?, result: UserSchoolState?) {
            // args holds the call's arguments, so index 0 is getUserSchoolInfo's id. With a
            // current user of 15, a call for 15 passes the result to the Session, null included,
            // and a call for 20 only returns it.
            if (args?.getOrNull(0) == Session.getCurrentUserId()) Session.updateUserSchoolState(result)
        }
    }
}
