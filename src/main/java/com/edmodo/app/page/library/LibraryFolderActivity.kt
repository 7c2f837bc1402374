package com.edmodo.app.page.library

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.page.library.fragment.GoogleDriveLibraryFragment
import com.edmodo.app.page.library.fragment.OneDriveLibraryFragment

/**
 * Activity to show contents of a folder in a library.
 */
class LibraryFolderActivity : BaseSingleFragmentActivity() {
    
    /**
     * Read once from the launching intent; a missing extra falls back to the Edmodo library, so an
     * intent built without a type still shows Edmodo content.
     */
    private val libraryType: Int by lazy { 
        intent.getIntExtra(EXTRA_LIBRARY_TYPE, EXTRA_LIBRARY_TYPE_EDMODO)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        // The title follows the library type; any value other than OneDrive or Google gets the
        // Edmodo title.
        this.setTitle(getString(when(libraryType) {
            EXTRA_LIBRARY_TYPE_ONE_DRIVE -> R.string.library_microsoft
            EXTRA_LIBRARY_TYPE_GOOGLE -> R.string.library_google
            else -> R.string.edmodo
        }))
    }

    override fun createMainContentFragment(): Fragment? {

        // A missing mode reads as 0, the same as passing 0 to the factory methods.
        val mode = intent.getIntExtra(EXTRA_LIBRARY_MODE, 0)
        
        return when (libraryType) {
            EXTRA_LIBRARY_TYPE_ONE_DRIVE -> OneDriveLibraryFragment.newInstance(
                    mode,
                    null,
                    intent.getStringExtra(EXTRA_ONE_DRIVE_ITEM_FOLDER_ID)
            )
            // Mode 1 switches the Edmodo view to attaching an item and turns selection off; every
            // other mode shows the plain library with selection on.
            EXTRA_LIBRARY_TYPE_EDMODO-> {
                var edmodoLibraryFragmentType: EdmodoLibraryFragment.Type =
                    EdmodoLibraryFragment.Type.LIBRARY
                var isSelectionEnabled = true
                if (mode == 1) {
                    edmodoLibraryFragmentType = EdmodoLibraryFragment.Type.ATTACH_LIBRARY_ITEM
                    isSelectionEnabled = false
                }
                // A missing folder ID reads as 0L.
                return EdmodoLibraryFragment.newInstance(
                        edmodoLibraryFragmentType,
                        null,
                        isSelectionEnabled,
                        intent.getLongExtra(EXTRA_EDMODO_FOLDER_ID, 0L)
                )
            }
            // The folder ID may be null here, since createGoogleIntent accepts a nullable ID.
            EXTRA_LIBRARY_TYPE_GOOGLE -> GoogleDriveLibraryFragment.newInstance(
                    mode,
                    intent.getStringExtra(EXTRA_GOOGLE_FOLDER_ID)
                )
            else -> null
        }
    }

    /**
     * The same path is reported for every library type.
     */
    override fun getPath() = "library"

    companion object {

        private const val EXTRA_LIBRARY_TYPE = "library_type"
        /**
         * The type values are only compared with each other, so each must stay distinct: Edmodo 0,
         * OneDrive 1, Google 2.
         */
        private const val EXTRA_LIBRARY_TYPE_EDMODO = 0
        private const val EXTRA_LIBRARY_TYPE_GOOGLE = 2
        private const val EXTRA_LIBRARY_TYPE_ONE_DRIVE = 1
        
        private const val EXTRA_LIBRARY_MODE = "library_mode"
        /**
         * All three folder-ID keys share the string "folder_id", so they stay interchangeable only
         * because the library type extra tells the reader which value type (Long or String) to
         * fetch.
         */
        private const val EXTRA_EDMODO_FOLDER_ID = "folder_id"
        private const val EXTRA_ONE_DRIVE_ITEM_FOLDER_ID = "folder_id"
        private const val EXTRA_GOOGLE_FOLDER_ID = "folder_id"

        /**
         * Creates an [Intent] to open an activity to show contents of an Edmodo
         * folder.
         *
         * @param mode - Library mode.
         * @param folderId - ID of the folder to show contents.
         */
        fun createEdmodoIntent(mode: Int, folderId: Long) = Intent(Edmodo.getInstance(), LibraryFolderActivity::class.java).apply {
            putExtra(EXTRA_LIBRARY_TYPE, EXTRA_LIBRARY_TYPE_EDMODO)
            putExtra(EXTRA_LIBRARY_MODE, mode)
            putExtra(EXTRA_EDMODO_FOLDER_ID, folderId)
        }

        /**
         * Creates an [Intent] to open an activity to show contents of a
         * OneDrive folder.
         *
         * @param mode - Library mode.
         * @param folderId - ID of the folder to show contents.
         */
        fun createOneDriveIntent(mode: Int, folderId: String) = Intent(Edmodo.getInstance(), LibraryFolderActivity::class.java).apply {
            putExtra(EXTRA_LIBRARY_TYPE, EXTRA_LIBRARY_TYPE_ONE_DRIVE)
            putExtra(EXTRA_LIBRARY_MODE, mode)
            putExtra(EXTRA_ONE_DRIVE_ITEM_FOLDER_ID, folderId)
        }

        /**
         * Creates an [Intent] to open an activity to show contents of a
         * Google Drive folder.
         *
         * @param mode - Library mode.
         * @param folderId - ID of the folder to show contents.
         */
        fun createGoogleIntent(mode: Int, folderId: String?) = Intent(Edmodo.getInstance(), LibraryFolderActivity::class.java).apply {
            putExtra(EXTRA_LIBRARY_TYPE, EXTRA_LIBRARY_TYPE_GOOGLE)
            putExtra(EXTRA_LIBRARY_MODE, mode)
            putExtra(EXTRA_GOOGLE_FOLDER_ID, folderId)
        }
    }
}
