/*
 * Lets the user pick a destination folder for moving a OneDrive item by hosting a OneDrive library
 * browser. createIntent puts the item into the intent as an extra. onCreate reads it into
 * mItemToMove before calling super.onCreate, so the field is filled before the base class's setup
 * runs. createMainContentFragment then hands that item to the fragment.
 */
package com.edmodo.app.page.library

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.library.fragment.OneDriveLibraryFragment

/**
 * Activity to select a destination folder for moving a OneDrive library item.
 */
class MoveOneDriveItemActivity : BaseSingleFragmentActivity() {

    /**
     * Null until onCreate runs, and stays null if the intent carries no item extra.
     */
    private var mItemToMove: OneDriveLibraryItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        mItemToMove = intent.getParcelableExtra(EXTRA_ONE_DRIVE_LIBRARY_ITEM)
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun onResume() {
        super.onResume()
        this.setTitle(R.string.select_destination_folder)
    }

    override fun createMainContentFragment(): Fragment {
        // Passes the item to move and a null folder id, so this activity names no starting folder.
        return OneDriveLibraryFragment.newInstance(
                2,
                mItemToMove,
                null
        )
    }

    companion object {

        private const val EXTRA_ONE_DRIVE_LIBRARY_ITEM = "onedrive_library_item"

        fun createIntent(itemToMove: OneDriveLibraryItem): Intent {
            return Intent(Edmodo.getInstance(), MoveOneDriveItemActivity::class.java).apply {
                putExtra(EXTRA_ONE_DRIVE_LIBRARY_ITEM, itemToMove)
            }
        }
    }
}
