/*
 * Hosts PublisherDetailsFragment for a publisher named in the launching intent, either by numeric
 * id or by user name. The toolbar gets a collapsed search view whose text field does not take
 * typing; touching it opens SearchableActivity with an empty query. The extras are read before
 * super.onCreate, so both fields are already set by any call to createMainContentFragment made
 * from there.
 */
package com.edmodo.app.page.discover.publisher

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.page.search.SearchableActivity
import com.edmodo.app.util.SearchViewMenuItem

class PublisherDetailsActivity : BaseSingleFragmentActivity() {

    /**
     * Each createIntent sets only one key. Launched by name, the id stays 0L; launched by id, the
     * name stays null. The fragment receives both either way.
     */
    private var mPublisherId: Long = 0L
    private var mPublisherName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        mPublisherName = intent.getStringExtra(KEY_PUBLISHER_USERNAME)
        mPublisherId = intent.getLongExtra(KEY_PUBLISER_ID, 0L)

        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment = PublisherDetailsFragment.newInstance(mPublisherId, mPublisherName)

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // searchView comes from the base activity. When it is null, the menu is created without
        // search handling.
        val sView = searchView
        if (sView != null) {
            sView.visibility = View.VISIBLE
            SearchViewMenuItem(this, sView,
                    componentName,
                    SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED)

            val tvSearchText = findViewById<TextView>(R.id.search_src_text)
            // Not focusable, so touching the field does not start in-place editing or bring up the
            // keyboard.
            tvSearchText.isFocusable = false

            tvSearchText.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    // Reacting only to ACTION_DOWN means each touch gesture launches the search
                    // screen once, not once per move or up event.
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        val intent = SearchableActivity.createIntent("")
                        startActivity(intent)
                    }
                    // performClick keeps accessibility click handling intact. Returning false lets
                    // the view go on processing the event.
                    view.performClick()
                    return false
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        private const val KEY_PUBLISER_ID = "id"
        private const val KEY_PUBLISHER_USERNAME = "publisher_user_name"
        @JvmStatic
        fun createIntent(id: Long): Intent = Intent(Edmodo.getInstance(), PublisherDetailsActivity::class.java).apply {
            putExtra(KEY_PUBLISER_ID, id)
            // With SINGLE_TOP, launching while this activity is already on top reuses it instead
            // of stacking a copy. The intent is built from the application instance rather than an
            // activity.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        fun createIntent(publisherName: String?):Intent = Intent(Edmodo.getInstance(), PublisherDetailsActivity::class.java).apply {
            putExtra(KEY_PUBLISHER_USERNAME, publisherName)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
    }
}
