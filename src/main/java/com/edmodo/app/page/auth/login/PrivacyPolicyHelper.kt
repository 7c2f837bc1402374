/*
 * Maps a page constant to the web address and string-resource title of a legal or help page. The
 * two help articles are built from the current help center base path on each call, and the other
 * pages use fixed addresses. getUrl and getTitle take the same constants, and any unknown value
 * falls back to the student sign-up article.
 */
package com.edmodo.app.page.auth.login

import android.content.Context
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings

object PrivacyPolicyHelper {
    const val PAGE_TERMS_OF_SERVICE = 0

    const val PAGE_PRIVACY_POLICY = 1

    const val PAGE_STUDENT_SIGN_UP_CENTER = 2

    const val PAGE_PARENT_CODE_CENTER = 3

    const val PAGE_EDMODO_ORG = 4

    @JvmStatic
    fun getUrl(pageToLoad: Int): String {
        return when (pageToLoad) {
            PAGE_TERMS_OF_SERVICE -> {
                "https://go.classhub.example/terms-of-service/"
            }
            PAGE_PRIVACY_POLICY -> {
                "https://go.classhub.example/privacy-policy/"
            }
            PAGE_PARENT_CODE_CENTER -> {
                val helperUrl = AppSettings.current.helpCenterPath
                helperUrl + "/en-us/articles/205005364-Find-a-Student-s-Parent-Code"
            }
            PAGE_EDMODO_ORG -> {
                "https://www.classhub-org.example"
            }
            PAGE_STUDENT_SIGN_UP_CENTER -> {
                val helperUrl = AppSettings.current.helpCenterPath
                helperUrl + "/en-us/articles/205009754-Student-Sign-Up"
            }
            else -> {
                val helperUrl = AppSettings.current.helpCenterPath
                helperUrl + "/en-us/articles/205009754-Student-Sign-Up"
            }


        }
    }

    /**
     * PAGE_PARENT_CODE_CENTER and PAGE_STUDENT_SIGN_UP_CENTER have no branch of their own, so both
     * fall to else and share the help center title.
     */
    @JvmStatic
    fun getTitle(context: Context, pageToLoad: Int): String = context.getString(
        when (pageToLoad) {
            PAGE_TERMS_OF_SERVICE -> R.string.terms_of_service
            PAGE_PRIVACY_POLICY -> R.string.privacy_policy
            PAGE_EDMODO_ORG -> R.string.edmodo
            else -> R.string.edmodo_helper_center
        }
    )
}
