/*
 * Hosts a single StaticSearchFilterFragment for picking search filters and returns the picks to
 * the caller as an activity result. createIntent packs a title and two SearchFilter lists into
 * extras, and createMainContentFragment reads them back under the same keys and hands them to the
 * fragment. The fragment sets RESULT_OK when the user applies the selection, while the close menu
 * item here sets RESULT_CANCELED.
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
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.library.core.kotlin.toArrayList

class StaticSearchFilterActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title extra is optional; when it is absent the activity keeps its default title.
        intent.getStringExtra("title")?.apply { title = this }
    }

    override fun createMainContentFragment(): Fragment {
        // Either list is null when createIntent was given null, and it is passed to the fragment
        // as is.
        val filters = intent.getParcelableArrayListExtra<SearchFilter>("search_filters")
        val selects = intent.getParcelableArrayListExtra<SearchFilter>("search_selects")
        return StaticSearchFilterFragment.newInstance(filters, selects)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Adds one icon-only close action whose id is the one matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 0x01, Menu.NONE, "").apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            setIcon(R.drawable.selector_svg_close_black)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Closing discards the selection: the caller gets RESULT_CANCELED with no data, and any
        // other item falls through to the base class.
        if (item.groupId == Menu.NONE && item.itemId == 0x01) {
            setResult(Activity.RESULT_CANCELED)
            supportFinishAfterTransition()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * The keys here must match those read in createMainContentFragment, and the lists are
         * turned into ArrayList because putParcelableArrayListExtra takes that type.
         */
        fun createIntent(title: String?, filters: List<SearchFilter>?, selects: List<SearchFilter>?): Intent {
            return Intent(Edmodo.instance, StaticSearchFilterActivity::class.java).apply {
                putExtra("title", title)
                putParcelableArrayListExtra("search_filters", filters?.toArrayList())
                putParcelableArrayListExtra("search_selects", selects?.toArrayList())
            }
        }
    }
}
