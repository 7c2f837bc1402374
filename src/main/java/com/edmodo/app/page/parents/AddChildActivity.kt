/*
 * Hosts AddChildFragment so a parent can connect a child or a class, and reacts to the fragment's
 * callbacks. The fromMain flag comes from the launch intent or restored state and is handed to the
 * fragment. After a success, that flag decides what happens next: either open the navigation tabs,
 * or post a ChildRelationshipChanged event on the event bus. In both cases the activity then
 * finishes. The other callbacks go back to the auth screen or open a policy page in a web view.
 */
package com.edmodo.app.page.parents

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityAddChildBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent

class AddChildActivity : BaseActivity<ActivityAddChildBinding>(), AddChildFragment.AddChildListener {

    companion object {

        /**
         * One key serves both the launch extra and saved instance state, so a single lookup in
         * onCreate covers both sources.
         */
        const val KEY_FROM_MAIN: String = "key_from_main"

        @JvmStatic
        fun createIntent(fromMain: Boolean): Intent {
            return Intent(Edmodo.getInstance(), AddChildActivity::class.java).apply {
                putExtra(KEY_FROM_MAIN, fromMain)
            }
        }
    }

    /**
     * Stays false when neither bundle carries the key.
     */
    private var fromMain = false

    override fun createBinding(): ActivityAddChildBinding {
        return ActivityAddChildBinding.inflate(
            getLayoutInflater()
        )
    }

    override fun createMainContentFragment(): Fragment? {
        return AddChildFragment.newInstance(fromMain)
    }

    override fun onAddChildSuccess(firstName: String?) {
        // The toast is skipped for a null or empty name, but navigation and finish still happen.
        if (!firstName.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.connected_to_somebody, firstName))
        }

        // When not launched from main, no new screen is opened; the change is only announced on
        // the event bus before finishing.
        if (fromMain) {
            startActivity(NavigationTabActivity.createIntent())
        } else {
            EventBusUtil.post(SubscribeEvent.ChildRelationshipChanged())
        }
        finish()
    }

    /**
     * Same flow as onAddChildSuccess, except the toast shows the class name.
     */
    override fun onAddClassSuccess(clazzName: String?) {
        if (!clazzName.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.connected_to_somebody, clazzName))
        }

        if (fromMain) {
            startActivity(NavigationTabActivity.createIntent())
        } else {
            EventBusUtil.post(SubscribeEvent.ChildRelationshipChanged())
        }

        finish()
    }

    override fun onBackToLoginPage() {
        // Finishing after the start keeps this screen from staying on the back stack behind the
        // auth screen.
        ActivityUtil.startActivity(this, AuthActivity.createIntent(0))
        finish()
    }

    override fun onLoadWebView(pageToLoad: Int) {
        // The same pageToLoad picks both the URL and the title; this activity stays open beneath
        // the web view.
        val url = PrivacyPolicyHelper.getUrl(pageToLoad)
        val title = PrivacyPolicyHelper.getTitle(this, pageToLoad)
        ActivityUtil.startActivity(this, EdmodoWebViewActivity.createIntent(title, url, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read the flag before super.onCreate so the content fragment is created with it.
        val bundle = savedInstanceState ?: intent?.extras
        bundle?.let {
            fromMain = it.getBoolean(KEY_FROM_MAIN, false)
        }

        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps fromMain across recreation; onCreate reads it back before the fragment is built.
        outState.putBoolean(KEY_FROM_MAIN, fromMain)
        super.onSaveInstanceState(outState)
    }
}
