/*
 * Hosts DynamicSearchFilterFragment, taking the page title and filter list from the intent built
 * by createIntent, and adds a single close item to the options menu. The extra keys title and
 * filters must match between createIntent and the reads in onCreate and createMainContentFragment.
 */
package com.edmodo.app.page.search.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.search.SearchFilter

/**
 * Hosts the dynamic search filter page and offers a close action.
 */
class DynamicSearchFilterActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
    }

    override fun createMainContentFragment(): Fragment? {
        // A missing extra passes null, which the fragment turns into an empty list.
        return DynamicSearchFilterFragment.newInstance(intent?.getParcelableArrayListExtra("filters"))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Item id 1 in group Menu.NONE is what onOptionsItemSelected matches to close the page.
        val item = menu.add(Menu.NONE, 1, Menu.NONE, "")
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        item.setIcon(R.drawable.selector_svg_close_black)
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.groupId == Menu.NONE && item.itemId == 1 -> {
                // Closing reports RESULT_CANCELED, so the caller receives no filters, unlike the
                // fragment's apply button.
                setResult(Activity.RESULT_CANCELED)
                supportFinishAfterTransition()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * Creates an intent for this activity with filter data
         * @param title The title of Filter Page
         * @param filters The list of filters
         */
        fun createIntent(title: String?, filters: List<SearchFilter.Filter>?): Intent {
            val intent = Intent(Edmodo.getInstance(), DynamicSearchFilterActivity::class.java)
            intent.putExtra("title", title)
            // Null entries are dropped, and a null list leaves the extra null.
            intent.putParcelableArrayListExtra("filters", filters?.filterNotNullTo(ArrayList()))
            return intent
        }
    }
}
