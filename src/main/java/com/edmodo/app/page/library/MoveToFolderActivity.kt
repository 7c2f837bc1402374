package com.edmodo.app.page.library

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment

/** Activity to allow the user to select a folder to move the provided
 * [EdmodoLibraryItem].
 */
class MoveToFolderActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        // Read straight from the intent each time the fragment is built; it is null if the
        // activity was started without createIntent.
        val item = intent.getParcelableExtra<EdmodoLibraryItem>(EXTRA_LIBRARY_ITEM)
        return EdmodoLibraryFragment.newInstance(
                EdmodoLibraryFragment.Type.MOVE_TO_FOLDER,
                item
        )
    }

    companion object {

        private const val EXTRA_LIBRARY_ITEM = "library_item"

        /**
         * Create an [Intent] to open this activity.
         *
         * @param item - The [EdmodoLibraryItem] to move.
         */
        fun createIntent(item: EdmodoLibraryItem): Intent {
            return Intent(Edmodo.getInstance(), MoveToFolderActivity::class.java).apply {
                putExtra(EXTRA_LIBRARY_ITEM, item)
            }
        }
    }
}
