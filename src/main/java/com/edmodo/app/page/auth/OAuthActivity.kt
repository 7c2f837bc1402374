/*
 * Hosts the OAuth sign-in screen. createIntent packs provider, user type, title and flow into
 * extras. onCreate reads them back into fields and sets the title, and createMainContentFragment
 * hands those fields to OAuthFragment.newInstance. The fragment returns an OAuthResult under the
 * same "oauth_result" key that getSignInResultFromIntent reads, so the caller gets both auth codes
 * from the result intent.
 */
package com.edmodo.app.page.auth

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.network.http.Guest

@Guest
class OAuthActivity : BaseSingleFragmentActivity() {

    private var provider = PROVIDER_OFFICE365
    private var userType = 0
    private var flow = FLOW_SIGN_UP

    override fun onCreate(savedInstanceState: Bundle?) {

        // These fields are filled before super.onCreate so that createMainContentFragment already
        // sees the intent values if it is called during super.onCreate. A missing user type extra
        // falls back to 1, not the field's initial 0.
        provider = intent.getIntExtra(KEY_PROVIDER, PROVIDER_OFFICE365)
        userType = intent.getIntExtra(KEY_USER_TYPE, 1)
        flow = intent.getStringExtra(KEY_FLOW) ?: FLOW_SIGN_UP

        super.onCreate(savedInstanceState)

        showBackButton()

        val title = intent.getStringExtra(KEY_TITLE)

        // An explicit title wins. Otherwise PROVIDER_GOOGLE gets the Google string, and every
        // other provider value, not just PROVIDER_OFFICE365, gets the Microsoft one.
        setTitle(title ?: if (provider == PROVIDER_GOOGLE) {
            getString(R.string.signin_with_google)
        } else {
            getString(R.string.signin_with_microsoft)
        })

    }

    override fun createMainContentFragment(): Fragment = OAuthFragment.newInstance(provider, userType, flow)

    companion object {

        private const val KEY_PROVIDER = "provider"
        private const val KEY_USER_TYPE = "user_type"
        private const val KEY_FLOW = "flow"
        private const val KEY_TITLE = "title"
        // Must equal RESULT_KEY in OAuthFragment, which writes the result under this name.
        private const val KEY_RESULT = "oauth_result"

        const val PROVIDER_OFFICE365 = 0
        const val PROVIDER_GOOGLE = 1

        const val FLOW_SIGN_UP = "flow_sign_up"
        const val FLOW_LOGIN = "flow_login"
        const val FLOW_SSO = "flow_sso"
        const val FLOW_SSO_CALLBACK_CODE = "flow_sso_callback"

        /**
         * Create an intent to open the OAuth screen
         * @param provider The provider that the OAuth should use -- PROVIDER_GOOGLE or PROVIDER OFFICE365
         * @param userType The user type when signing up
         */
        fun createIntent(provider: Int, userType: Int, title: String?, flow: String): Intent {

            val intent = Intent(Edmodo.getInstance(), OAuthActivity::class.java)
            intent.putExtra(KEY_PROVIDER, provider)
                    .putExtra(KEY_USER_TYPE, userType)
                    .putExtra(KEY_TITLE, title)
                    .putExtra(KEY_FLOW, flow)

            return intent

        }

        fun getSignInResultFromIntent(intent: Intent?): OAuthResult? =
                intent?.getParcelableExtra(KEY_RESULT)

    }

    data class OAuthResult(val callbackAuthCode: String? = null, val edmodoAuthCode: String? = null) : Parcelable {
        /**
         * Writes the two codes in a fixed order, and createFromParcel reads them back in that same
         * order, so the two must change together. Either code may be null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(callbackAuthCode)
                writeString(edmodoAuthCode)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<OAuthResult> {
            override fun createFromParcel(source: Parcel) =
                    OAuthResult(
                            source.readString(),
                            source.readString()
                    )

            override fun newArray(size: Int): Array<out OAuthResult?> = arrayOfNulls(size)
        }
    }
}
