package com.edmodo.app.util

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.isSchoolJoined

/**
 * Provides helper functions regarding Enterprise
 */

private fun User?.isEnterpriseAccountValid(): Boolean {
    // A null user or an account id of zero or below both count as no enterprise account.
    return this != null && this.enterpriseAccountId > 0
}

const val PUBLIC_TYPE = "public_type"
const val DISTRICT_TYPE = "district_type"
const val ENTERPRISE_TYPE = "enterprise_type"
const val SCHOOL_TYPE = "school_type"
const val PRIVATE_TYPE = "private_type"

const val INSTITUTION_TYPE_PUBLIC = "public"
const val INSTITUTION_TYPE_DISTRICT = "district"
const val INSTITUTION_TYPE_ORG = "enterprise"
const val INSTITUTION_TYPE_SCHOOL= "school"
const val INSTITUTION_TYPE_PRIVATE = "private"

/**
 * Converts an EdModo group type to an institution type.
 */
fun toInstitutionType(type: String?): String {
    // Any unknown or null group type, PRIVATE_TYPE included, maps to the private institution type.
    return when (type) {
        PUBLIC_TYPE -> INSTITUTION_TYPE_PUBLIC
        DISTRICT_TYPE -> INSTITUTION_TYPE_DISTRICT
        ENTERPRISE_TYPE -> INSTITUTION_TYPE_ORG
        SCHOOL_TYPE -> INSTITUTION_TYPE_SCHOOL
        PRIVATE_TYPE -> INSTITUTION_TYPE_PRIVATE
        else -> INSTITUTION_TYPE_PRIVATE
    }
}

/**
 * Helpers that check if an group is enterprise level or not
 *
 * @param type group type
 * @return true if it is an enterprise level group, otherwise false
 */
fun isEnterpriseLevelGroup(type: String?): Boolean {
    // Private groups and unknown or null types are not enterprise level.
    return when(type){
        ENTERPRISE_TYPE,
        DISTRICT_TYPE,
        SCHOOL_TYPE,
        PUBLIC_TYPE -> true
        else -> false
    }
}

/**
 * Check if the current session has a valid enterprise account
 */
fun isEnterpriseAccountValid(): Boolean {
    // Unlike the private User extension, this reads the session id, so a value of zero or below
    // means no enterprise account.
    return Session.getEnterpriseAccountId() > 0
}

/**
 * Check if the current logged in user is Enterprise User or not
 */
fun isEnterpriseUser(): Boolean {
    return isEnterpriseAccountValid() && isSchoolJoined()
}

/**
 * Check if the current logged in user is Enterprise Admin or not
 */
fun isEnterpriseAdmin(): Boolean {
    // An admin needs a set institution ref id (not -1) and a non-empty institution type on top of
    // being an enterprise user.
    return isEnterpriseUser() && Session.getCurrentUserInstitutionRefId() != -1L
           && !Session.getCurrentUserInstitutionType().isNullOrEmpty()
}

fun isOrgAdmin(): Boolean {
    // These three checks compare the type alone and do not require isEnterpriseUser; the
    // isEnterprise*Admin variants below add that check.
    return INSTITUTION_TYPE_ORG.equals(Session.getCurrentUserInstitutionType())
}

fun isDistrictAdmin(): Boolean {
    return INSTITUTION_TYPE_DISTRICT.equals(Session.getCurrentUserInstitutionType())
}

fun isSchoolAdmin(): Boolean {
    return INSTITUTION_TYPE_SCHOOL.equals(Session.getCurrentUserInstitutionType())
}

fun isEnterpriseOrgAdmin(): Boolean {
    return isEnterpriseUser() && INSTITUTION_TYPE_ORG.equals(Session.getCurrentUserInstitutionType())
}

fun isEnterpriseDistrictAdmin(): Boolean {
    return isEnterpriseUser() && INSTITUTION_TYPE_DISTRICT.equals(Session.getCurrentUserInstitutionType())
}

fun isEnterpriseSchoolAdmin(): Boolean {
    return isEnterpriseUser() && INSTITUTION_TYPE_SCHOOL.equals(Session.getCurrentUserInstitutionType())
}
