/*
 * Hosts the library list in copy mode for one item: createIntent puts the item in the intent, and
 * the single fragment reads it back when the base activity asks for its content.
 */
package com.edmodo.app.page.library

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment

/**
 * Lets the user pick the folder a copy of the given [EdmodoLibraryItem] goes to.
 */
class CopyItemActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    /**
     * The item comes only from the extra that createIntent writes, because the key is private. If
     * the activity is started without that extra, the fragment gets null.
     */
    override fun createMainContentFragment(): Fragment = EdmodoLibraryFragment.newInstance(
        EdmodoLibraryFragment.Type.COPY_ITEM,
        intent.getParcelableExtra<EdmodoLibraryItem>(EXTRA_LIBRARY_ITEM)
    )

    companion object {
        private const val EXTRA_LIBRARY_ITEM = "library_item"

        // The intent is built without the caller's context, so the caller adds any flags or task
        // handling it needs.
        fun createIntent(item: EdmodoLibraryItem): Intent =
            Intent(Edmodo.getInstance(), CopyItemActivity::class.java).apply {
                putExtra(EXTRA_LIBRARY_ITEM, item)
            }
    }
}
