/*
 * Hosts one CreateLinkFragment. createIntent stores the link URL under the "link_url" extra, and
 * createMainContentFragment reads that same key back to build the fragment, so the two keys must
 * stay identical.
 */
package com.edmodo.app.page.stream.composer

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton

class CreateLinkActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Call Activity method
        super.onCreate(savedInstanceState)

        // Display the Back button on the ActionBar
        showBackButton()
    }

    override fun createMainContentFragment(): Fragment? {
        // Get url from intent
        val url = intent.getStringExtra("link_url")

        // Create Fragment with url
        return CreateLinkFragment.newInstance(url)
    }

    companion object {
        /**
         * Lets Java callers invoke createIntent on the class.
         */
        @JvmStatic
        fun createIntent(linkUrl: String?): Intent {
            val intent = Intent(Edmodo.getInstance(), CreateLinkActivity::class.java)
            intent.putExtra("link_url", linkUrl)
            return intent
        }
    }
}
