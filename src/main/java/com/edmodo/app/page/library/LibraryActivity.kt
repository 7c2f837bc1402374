/*
 * Shows library content with the same top-sheet switcher as the attach screen, but returns no
 * result. Attachments given to createIntent go to the first Edmodo library fragment and are then
 * removed from the intent, so Edmodo fragments built later start without them. Picking a type
 * collapses the sheet, retitles the screen and swaps the main fragment, passing 0 to the drive
 * fragments.
 */
package com.edmodo.app.page.library

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.databinding.LibraryActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.page.library.data.LibraryType
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.page.library.fragment.GoogleDriveLibraryFragment
import com.edmodo.app.page.library.fragment.LibraryTopSheetFragment
import com.edmodo.app.page.library.fragment.OneDriveLibraryFragment
import com.edmodo.app.page.library.view.LibraryTypeViewHolder
import com.edmodo.app.widget.topsheet.TopSheetBehavior
import kotlin.math.abs

class LibraryActivity : BaseActivity<LibraryActivityBinding>(), LibraryTypeViewHolder.LibraryTypeListener {


    /**
     * Set in initTopSheetFragment; it is null before that, so every access uses a safe call.
     */
    private var topBehavior: TopSheetBehavior<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        title = ""

        initTopSheetFragment()

    }

    override fun createBinding(): LibraryActivityBinding {
        return LibraryActivityBinding.inflate(layoutInflater)
    }

    override fun createMainContentFragment(): Fragment {
        return getEdmodoLibraryFragment()
    }


    /**
     * The current fragment is replaced only when it is not already of the chosen kind. Unknown
     * type values change just the title and the sheet.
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
                replaceMainContentFragment(
                    OneDriveLibraryFragment.newInstance(0))
            }
            2 -> if (fragment !is GoogleDriveLibraryFragment) {
                replaceMainContentFragment(
                    GoogleDriveLibraryFragment.newInstance(0))
            }
        }
    }

    private fun getEdmodoLibraryFragment(): Fragment {

        // Attachments passed in the intent are consumed only once
        return if (intent.hasExtra("attachments")) {
            // With the default createIntent(), the key is still written with a null value, so
            // hasExtra is true and this branch runs once with a null list.
            val attachments = intent
                .getParcelableArrayListExtra<Attachable>("attachments")
            intent.removeExtra("attachments")
            EdmodoLibraryFragment.newInstance(
                EdmodoLibraryFragment.Type.LIBRARY, attachments)
        } else {
            // Reached after the extra has been removed, for example when the user switches back to
            // the Edmodo library from a drive source.
            EdmodoLibraryFragment.newInstance(
                EdmodoLibraryFragment.Type.LIBRARY, null, true)
        }
    }

    private fun initTopSheetFragment() {

        val fragmentContainerId = binding.flTopSheet.id
        // Called without the only-Edmodo flag, so the declaration's default decides the listed
        // sources.
        val libraryTypes = LibraryType.buildLibraryType()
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
                // The alpha follows the absolute slide offset, and the shade stays visible only
                // while the offset is positive.
                binding.vTopSheetShade.alpha = abs(slideOffset)
                binding.vTopSheetShade.visibility =
                    if (slideOffset > 0) View.VISIBLE else View.GONE
            }

        })

        binding.tvTitle.text = libraryTypes.firstOrNull()?.shortName
        // Taps switch only between fully expanded and fully collapsed; intermediate states ignore
        // them.
        binding.tvTitle.setOnClickListener {
            if (topBehavior?.state == TopSheetBehavior.STATE_EXPANDED) {
                topBehavior?.state = TopSheetBehavior.STATE_COLLAPSED
            } else if (topBehavior?.state == TopSheetBehavior.STATE_COLLAPSED) {
                topBehavior?.state = TopSheetBehavior.STATE_EXPANDED
            }
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(attachments: List<Attachable>? = null): Intent {
            return Intent(Edmodo.getInstance(), LibraryActivity::class.java).apply {
                // Null elements are dropped into a new ArrayList, as the extra requires. For
                // example, [a, null, b] becomes [a, b], and a null list stores a null extra.
                putParcelableArrayListExtra(
                    "attachments", attachments?.filterNotNullTo(ArrayList()))
            }
        }
    }

    /**
     * Returns a fixed path string, "library", to the base class.
     */
    override fun getPath(): String {
        return "library"
    }
}
