/*
 * Lets the user pick one item from the Edmodo library, OneDrive or Google Drive, and returns it to
 * the caller as an activity result. Two launch options arrive as intent extras from createIntent
 * and are read again from saved state on recreation: whether only the Edmodo library is offered,
 * and a type filter string. A top sheet lists the library types. Picking one collapses the sheet,
 * updates the title and swaps the main fragment. Each source's listener callback stores the chosen
 * item under its own extra key, sets RESULT_OK and finishes.
 */
package com.edmodo.app.page.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.databinding.LibraryActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.library.data.LibraryType
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.page.library.fragment.GoogleDriveLibraryFragment
import com.edmodo.app.page.library.fragment.LibraryTopSheetFragment
import com.edmodo.app.page.library.fragment.OneDriveLibraryFragment
import com.edmodo.app.page.library.view.LibraryTypeViewHolder
import com.edmodo.app.widget.topsheet.TopSheetBehavior
import kotlin.math.abs

class AttachFromLibraryActivity : BaseActivity<LibraryActivityBinding>(),
    OneDriveLibraryFragment.OneDriveLibraryFragmentListener,
    GoogleDriveLibraryFragment.GoogleDriveLibraryFragmentListener,
    LibraryTypeViewHolder.LibraryTypeListener,
    EdmodoLibraryFragment.EdmodoLibraryItemClickListener {

    /**
     * Passed to LibraryType.buildLibraryType to decide which sources the top sheet lists; kept
     * across recreation under "only_edmodo_library".
     */
    private var onlyEdmodoLibrary = false

    /**
     * Filter handed unchanged to EdmodoLibraryFragment; null is allowed and is stored and restored
     * as null.
     */
    private var specificTypes: String? = null

    private var mCurrentPage = 0

    /**
     * Assigned in initTopSheetFragment; it is null before that, so every use goes through a safe
     * call.
     */
    private var topBehavior: TopSheetBehavior<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Saved state takes precedence over the launch intent, so values written in
        // onSaveInstanceState are the ones used after recreation.
        if (null != savedInstanceState) {
            mCurrentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE)
            onlyEdmodoLibrary = savedInstanceState.getBoolean(
                "only_edmodo_library",
                false
            )
            specificTypes = savedInstanceState.getString("specific_types")
        } else {
            val intent = intent
            onlyEdmodoLibrary = intent.getBooleanExtra(
                "only_edmodo_library",
                false
            )
            specificTypes = intent.getStringExtra("specific_types")
        }

        // The fields are set before super.onCreate, so they are already in place if the base class
        // builds the main content fragment during creation.
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        title = ""
        initTopSheetFragment()

    }

    override fun createBinding(): LibraryActivityBinding {
        return LibraryActivityBinding.inflate(layoutInflater)
    }


    override fun onSaveInstanceState(outState: Bundle) {

        // Null when there is no support action bar; the page key is then not written, and a later
        // getInt falls back to 0.
        val currentPage = supportActionBar?.selectedNavigationIndex
        if (null != currentPage) {
            outState.putInt(KEY_CURRENT_PAGE, currentPage)
        }

        outState.putBoolean("only_edmodo_library", onlyEdmodoLibrary)
        outState.putString("specific_types", specificTypes)

        super.onSaveInstanceState(outState)
    }

    override fun createMainContentFragment(): Fragment {
        return getEdmodoLibraryFragment()
    }

    private fun getEdmodoLibraryFragment(): Fragment {
        return EdmodoLibraryFragment.newInstance(
                EdmodoLibraryFragment.Type.ATTACH_LIBRARY_ITEM,
                specificTypes, false)
    }

    /**
     * The caller reads the chosen Edmodo item from "library_item"; the OneDrive and Google Drive
     * callbacks use their own keys.
     */
    override fun onEdmodoLibraryItemClicked(item: EdmodoLibraryItem) {
        val intent = Intent()
        intent.putExtra("library_item", item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onAccessTokenSet() {
    }

    override fun onAttachOneDriveItem(
        item: OneDriveLibraryItem
    ) {
        val intent = Intent()
        intent.putExtra("onedrive_library_item", item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onAttachGoogleDriveItem(item: GoogleDriveLibraryItem) {
        val intent = Intent()
        intent.putExtra("google_drive_library_item", item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Choosing the type already on screen keeps the current fragment and its state. A type value
     * outside 0 to 2 only updates the title and collapses the sheet.
     */
    override fun onLibraryTypeClick(libraryType: LibraryType) {
        binding.tvTitle.text = libraryType.shortName
        topBehavior?.state = TopSheetBehavior.STATE_COLLAPSED
        val fragment = mainContentFragment
        // 0: Edmodo library, 1: OneDrive, 2: Google Drive
        when (libraryType.type) {
            0 -> if (fragment !is EdmodoLibraryFragment) {
                replaceMainContentFragment(getEdmodoLibraryFragment())
            }
            1 -> if (fragment !is OneDriveLibraryFragment) {
                replaceMainContentFragment(OneDriveLibraryFragment.newInstance(1))
            }
            2 -> if (fragment !is GoogleDriveLibraryFragment) {
                replaceMainContentFragment(GoogleDriveLibraryFragment.newInstance(1))
            }
        }
    }

    private fun initTopSheetFragment() {

        // The sheet fragment is committed asynchronously, while the behavior and listeners are
        // attached to the container view at once.
        val fragmentContainerId = binding.flTopSheet.id
        val libraryTypes = LibraryType.buildLibraryType(onlyEdmodoLibrary)
        val libraryTopSheetFragment = LibraryTopSheetFragment.newInstance(libraryTypes)
        supportFragmentManager.beginTransaction()
                .replace(fragmentContainerId, libraryTopSheetFragment)
                .commit()
        topBehavior = TopSheetBehavior.from(binding.flTopSheet)
        binding.vTopSheetShade.setOnClickListener {
            topBehavior?.state = TopSheetBehavior.STATE_COLLAPSED
        }

        topBehavior?.addTopSheetCallback(object : TopSheetBehavior.SheetCallback() {
            override fun onStateChanged(topSheet: View, newState: Int) {
            }

            override fun onSlide(topSheet: View, slideOffset: Float) {
                // The shade fades with the slide. For example, an offset of 0.4 gives alpha 0.4
                // and makes the shade visible, while an offset of 0 or below hides it.
                binding.vTopSheetShade.alpha = abs(slideOffset)
                binding.vTopSheetShade.visibility =
                    if (slideOffset > 0) View.VISIBLE else View.GONE
            }

        })

        // The title starts as the first type's short name, or is null when the list is empty.
        binding.tvTitle.text = libraryTypes.firstOrNull()?.shortName
        binding.tvTitle.setOnClickListener {
            // Taps toggle only between the two settled states, so a tap while the sheet is
            // dragging or settling does nothing.
            if (topBehavior?.state == TopSheetBehavior.STATE_EXPANDED) {
                topBehavior?.state = TopSheetBehavior.STATE_COLLAPSED
            } else if (topBehavior?.state == TopSheetBehavior.STATE_COLLAPSED) {
                topBehavior?.state = TopSheetBehavior.STATE_EXPANDED
            }

        }
    }

    companion object {
        private const val KEY_CURRENT_PAGE = "current_page"

        /**
         * Builds the launch intent with the application instance as context; it carries both
         * options that onCreate reads on first start.
         */
        @JvmStatic
        fun createIntent(
            onlyEdmodoLibrary: Boolean,
            specificTypes: String?
        ): Intent {
            return Intent(
                Edmodo.getInstance(), AttachFromLibraryActivity::class.java
            ).apply {
                putExtra("only_edmodo_library", onlyEdmodoLibrary)
                putExtra("specific_types", specificTypes)
            }
        }
    }
}
