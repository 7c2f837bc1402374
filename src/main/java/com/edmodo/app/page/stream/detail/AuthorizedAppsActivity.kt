/*
 * Hosts AuthorizedAppsFragment as its single content fragment and serves as that fragment's click
 * listener. A tapped app triggers a one-time token fetch on the IO dispatcher. On success it opens
 * a token-authenticated web view at the app's authorize URL. The wait indicator is hidden whether
 * the request returns a token, returns null or throws.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.activity
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.AuthorizedApp
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class AuthorizedAppsActivity : BaseSingleFragmentActivity(), AuthorizedAppsFragment.AuthorizedAppsFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        return AuthorizedAppsFragment()
    }

    override fun onAuthorizedAppClick(authorizedApp: AuthorizedApp?) {
        launchUI {
            try {
                val oneTimeTokenResult = withIO { OneAPI.service.getOneTimeToken() }
                // Nothing opens when the token call returns null or the tapped row had no app
                // bound.
                if (oneTimeTokenResult != null && authorizedApp != null) {
                    ActivityUtil.startActivity(activity, OneTimeTokenWebViewActivity.createIntent(authorizedApp.authorizeUrl, authorizedApp.name, 0, null, oneTimeTokenResult.token))
                }
            } finally {
                // Placed in finally so the indicator is dismissed even when getOneTimeToken
                // throws; the exception itself is not caught here and still propagates.
                hideWaitIndicator()
            }
        }
    }

    companion object {
        fun createIntent(): Intent {
            // Built from the application instance, so callers need no Context of their own.
            return Intent(Edmodo.getInstance(), AuthorizedAppsActivity::class.java)
        }
    }
}
