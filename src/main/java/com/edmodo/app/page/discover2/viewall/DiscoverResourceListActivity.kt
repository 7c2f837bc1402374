/*
 * Hosts a paged list of Discover resources on a single-fragment screen, driven by three intent
 * extras. createIntent packs a title, an optional string query map and a content type. onCreate
 * applies the title and the back button. createMainContentFragment reads the query and content
 * type back and hands them to DiscoverResourceListFragment.
 */
package com.edmodo.app.page.discover2.viewall

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class DiscoverResourceListActivity : BaseSingleFragmentActivity() {

    private var mContentType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContentType = intent.getIntExtra(INTENT_EXTRA_CONTENT_TYPE, 0)

        intent.getStringExtra(INTENT_EXTRA_TITLE)?.let { title = it }
        ActivityExtension.showBackButton(this, R.drawable.svg_ic_left_arrow_2_black)
    }

    override fun createMainContentFragment(): Fragment {
        // This reads the value straight from the intent, so it does not depend on whether onCreate
        // has assigned the field yet; a missing extra gives 0.
        mContentType = intent.getIntExtra(INTENT_EXTRA_CONTENT_TYPE, 0)

        var map: HashMap<String, String>? = null
        try {
            // A missing extra, or one that is not a HashMap, becomes null through the safe cast,
            // and the fragment then gets no query.
            map = intent.getSerializableExtra(INTENT_EXTRA_QUERY) as? HashMap<String, String>
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

        return DiscoverResourceListFragment.newInstance(map, mContentType)
    }

    companion object {
        private const val INTENT_EXTRA_QUERY = "query"
        private const val INTENT_EXTRA_TITLE = "title"
        private const val INTENT_EXTRA_CONTENT_TYPE = "content_type"

        /**
         * Both title and query may be null: a null title leaves the default screen title, and a
         * null query reaches the fragment as no query.
         */
        fun createIntent(title: String?, query: HashMap<String, String>?, contentType: Int): Intent =
            Intent(Edmodo.instance, DiscoverResourceListActivity::class.java).apply {
                putExtra(INTENT_EXTRA_TITLE, title)
                putExtra(INTENT_EXTRA_QUERY, query)
                putExtra(INTENT_EXTRA_CONTENT_TYPE, contentType)
            }
    }
}
