package com.edmodo.app.page.auth.step

/**
 * Host of a sign-up or sign-in step that opens the policy pages linked from the step's text.
 */
interface GoPrivacyPolicyListener {

    /**
     * Opens a policy page in a web view; the page is one of PrivacyPolicyHelper's page indexes
     * (0 terms of service, 1 privacy policy, ...).
     */
    fun onLoadWebView(pageToLoad: Int)
}
