/*
 * Chooses the search fragment for one library source from two int extras. createIntent writes the
 * library type, the mode and optional specific types, and createMainContentFragment reads them
 * back when the base activity builds its single fragment.
 */
package com.edmodo.app.page.library

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.page.library.fragment.EdmodoSearchFragment
import com.edmodo.app.page.library.fragment.GoogleDriveSearchFragment
import com.edmodo.app.page.library.fragment.OneDriveSearchFragment

/**
 * Search in one library source: 0 the own library, 1 OneDrive, 2 Google Drive. The mode (0 view,
 * 1 attach) goes to the search fragment, which hands a picked item back as this activity's result.
 */
class LibrarySearchActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment? {
        // A missing mode extra reads as 0, which is view mode.
        val mode = intent.getIntExtra(EXTRA_LIBRARY_MODE, 0)
        // A missing type reads as 0, the own library. A type outside 0..2 gives no fragment at
        // all.
        return when (intent.getIntExtra(EXTRA_LIBRARY_TYPE, 0)) {
            // Only the own-library search takes the specific types; the two drive searches ignore
            // them.
            0 -> EdmodoSearchFragment.newInstance(mode, intent.getStringExtra(EXTRA_SPECIFIC_TYPES))
            1 -> OneDriveSearchFragment.newInstance(mode)
            2 -> GoogleDriveSearchFragment.newInstance(mode)
            else -> null
        }
    }

    companion object {
        private const val EXTRA_LIBRARY_TYPE = "library_type"
        private const val EXTRA_LIBRARY_MODE = "library_mode"
        private const val EXTRA_SPECIFIC_TYPES = "specific_types"

        @JvmStatic
        @JvmOverloads
        fun createIntent(libraryType: Int, mode: Int, specificTypes: String? = null): Intent =
            Intent(Edmodo.getInstance(), LibrarySearchActivity::class.java).apply {
                putExtra(EXTRA_LIBRARY_TYPE, libraryType)
                putExtra(EXTRA_LIBRARY_MODE, mode)
                // A null specificTypes is still stored under the key, so getStringExtra later
                // returns null.
                putExtra(EXTRA_SPECIFIC_TYPES, specificTypes)
            }
    }
}
