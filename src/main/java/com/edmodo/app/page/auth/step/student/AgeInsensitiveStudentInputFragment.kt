/*
 * Gives a second entry point to StudentInputFragment, with one argument fixed instead of passed by
 * the caller.
 */
package com.edmodo.app.page.auth.step.student

import com.edmodo.app.model.datastructure.profile.Country

/**
 * Sign-up form of a student in a country that sets no minimum age: the student form without the
 * parent's consent part, as for a student old enough to sign up alone.
 */
object AgeInsensitiveStudentInputFragment {

    /** The host of the form, the same as the student form's. */
    interface Callback : StudentInputFragment.Callback

    /**
     * Returns a plain StudentInputFragment; the fixed true in fourth place is all that sets it
     * apart from calling StudentInputFragment.newInstance directly.
     */
    @JvmStatic
    fun newInstance(isSSOEnabled: Boolean, classCode: String?, schoolCode: String?, country: Country?): StudentInputFragment =
        StudentInputFragment.newInstance(isSSOEnabled, classCode, schoolCode, true, country)
}
