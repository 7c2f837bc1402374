/*
 * Works out the current user's school membership from Session and exposes it as bit flags plus
 * boolean helpers. obtainSchoolStatus ORs together the joined, pending and empty bits. Each is...
 * predicate tests one bit with hitThisStatus, either on a status passed in or on a freshly
 * computed one, so every no-argument call reads Session again. The next-action helpers compare
 * Session's action string with the SCHOOL_NEXT_ACTION constants.
 */
package com.edmodo.app.model

import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.ABTestUtils

private const val SCHOOL_INIT = 0
/**
 * Each flag owns a separate bit (1, 16, 256, 4096), so flags combine with or. obtainSchoolStatus
 * never sets SCHOOL_REJECTED.
 */
const val SCHOOL_EMPTY = 1 shl 0
const val SCHOOL_PENDING = 1 shl 4
const val SCHOOL_JOINED = 1 shl 8
const val SCHOOL_REJECTED = 1 shl 12
/**
 * Int.MIN_VALUE shares no bit with the flags above, so every hitThisStatus test on it is false.
 */
const val SCHOOL_UNKNOWN = Int.MIN_VALUE

const val JOIN_SCHOOL_FROM_HOME_CARD_PAGE = "join_school_from_home_card"
const val JOIN_SCHOOL_FROM_PROFILE_PAGE = "join_school_from_profile"
const val JOIN_SCHOOL_FROM_SETTING_PAGE = "join_school_from_setting"

const val SCHOOL_NEXT_ACTION_CANCEL_JOIN_SCHOOL_REQUEST = "cancel_join_school_request"
const val SCHOOL_NEXT_ACTION_JOIN_SCHOOL = "join_school"
const val SCHOOL_NEXT_ACTION_SWITCH_SCHOOL = "switch_school"
const val SCHOOL_NEXT_ACTION_DO_NOTHING = "can_do_nothing"


// 根据当前用户的学校信息组合状态位：joined、pending，两者都没有时为 empty
fun obtainSchoolStatus(): Int {
    // Example: a verified school 42 with no pending id gives 256. Adding a pending id gives 272.
    // No school and no pending id gives 1.
    return SCHOOL_INIT.addStatusIfHit(hasSchoolJoined(), SCHOOL_JOINED)
            .addStatusIfHit(hasSchoolPending(), SCHOOL_PENDING)
            .addStatusIfHit(!hasSchoolJoined() && !hasSchoolPending(), SCHOOL_EMPTY)
}

fun isSchoolPendingOrReject() = obtainSchoolStatus().hitThisStatus(SCHOOL_PENDING) ||
        obtainSchoolStatus().hitThisStatus(SCHOOL_REJECTED)

fun isSchoolJoinedOrPending() = obtainSchoolStatus().hitThisStatus(SCHOOL_JOINED) ||
        obtainSchoolStatus().hitThisStatus(SCHOOL_PENDING)

fun isSchoolRejectedOrEmpty() = obtainSchoolStatus().hitThisStatus(SCHOOL_REJECTED) ||
        obtainSchoolStatus().hitThisStatus(SCHOOL_EMPTY)

fun isSchoolPending(status: Int) = status.hitThisStatus(SCHOOL_PENDING)

fun isSchoolPending() = isSchoolPending(obtainSchoolStatus())

fun isSchoolReject(status: Int) = status.hitThisStatus(SCHOOL_REJECTED)

fun isSchoolReject() = obtainSchoolStatus().hitThisStatus(SCHOOL_REJECTED)

fun isSchoolJoined(status: Int) = status.hitThisStatus(SCHOOL_JOINED)

fun isSchoolJoined() = isSchoolJoined(obtainSchoolStatus())

fun isSchoolEmpty(status: Int) = status.hitThisStatus(SCHOOL_EMPTY)

fun isSchoolEmpty() = obtainSchoolStatus().hitThisStatus(SCHOOL_EMPTY)

/**
 * Negative school ids count as joined in obtainSchoolStatus, but this check always hides them.
 */
fun isSchoolDisplayEnable() = (if (ABTestUtils.isSelfJoinSchoolEnable()) isSchoolJoined() else isSchoolJoinedOrPending()) && !isSchoolHomeOrHigherEdu()

fun isSchoolCanDoNothing() = Session.getCurrentUserSchoolNextAction() == SCHOOL_NEXT_ACTION_DO_NOTHING

fun isSchoolCanDoJoin() = Session.getCurrentUserSchoolNextAction() == SCHOOL_NEXT_ACTION_JOIN_SCHOOL

fun isSchoolCanDoSwitch() = Session.getCurrentUserSchoolNextAction() == SCHOOL_NEXT_ACTION_SWITCH_SCHOOL

fun isSchoolCanDoCancelJoinRequest() = Session.getCurrentUserSchoolNextAction() == SCHOOL_NEXT_ACTION_CANCEL_JOIN_SCHOOL_REQUEST

fun hasNotJoinSchool() = Session.getCurrentUserSchoolId() == 0L

fun isSchoolHomeOrHigherEdu() = Session.getCurrentUserSchoolId() < 0

fun hasJoinedNormalSchool() = Session.getCurrentUserSchoolJoinRequestStatus() == "verified" && Session.getCurrentUserSchoolId() > 0L

private fun hasSchoolJoined() = hasJoinedNormalSchool() || isSchoolHomeOrHigherEdu()

private fun hasSchoolPending() = Session.getCurrentUserPendingSchoolId() != 0L

fun hasSchoolChange(user: User): Boolean {
    val schoolJoinRequestStatusOn = isSchoolJoined()
    val schoolJoinedOn = user.joinSchoolRequestStatus == "verified"
    // The second clause adds an id check only when both sides agree. For example, Session verified
    // at 42 and the user verified at 7 gives true.
    return schoolJoinRequestStatusOn != schoolJoinedOn
            || (schoolJoinRequestStatusOn == schoolJoinedOn && user.schoolId != Session.getCurrentUserSchoolId())
}

fun isFromHomePage(fromPage: String?) = fromPage == JOIN_SCHOOL_FROM_HOME_CARD_PAGE

/**
 * The infix and binds tighter than >, so this reads (this and testStatus) > 0.
 */
private fun Int.hitThisStatus(testStatus: Int) = this and testStatus > 0

private fun Int.addStatusIfHit(hit: Boolean, status: Int): Int = if (hit) this or status else this
