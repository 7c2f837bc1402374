/*
 * Hosts the group settings fragment plus a bottom sheet for searching an institution to attach to
 * the group. When the institution level view asks for a search, the first request sizes the sheet,
 * adds the search fragment and wires the shade, sheet callback and search view; later requests
 * reuse them, switching the type and clearing the text. While the sheet slides, its offset drives
 * both the shade overlay's alpha and a grey status bar. Picking a result hands it to the main
 * settings fragment and collapses the sheet. The three fields below are filled lazily by the first
 * search and stay null until then.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.GroupSettingActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.enterprise.GroupEnterpriseSearchAdapter
import com.edmodo.app.page.group.enterprise.GroupEnterpriseSearchFragment
import com.edmodo.app.page.group.view.GroupInstitutionLevelView
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.app.util.toInstitutionType
import com.google.android.material.bottomsheet.BottomSheetBehavior

class GroupSettingsActivity : BaseActivity<GroupSettingActivityBinding>(), GroupInstitutionLevelView.OnGroupInstitutionLevelListener, GroupEnterpriseSearchAdapter.GroupEnterpriseSearchItemClickListener {

    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var searchFragment: GroupEnterpriseSearchFragment? = null
    private var searchViewMenuItem: SearchViewMenuItem? = null

    /**
     * The initializing method of this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createBinding(): GroupSettingActivityBinding {
        return GroupSettingActivityBinding.inflate(layoutInflater)
    }

    /**
     * Creates main content fragment with the group and membership from the intent.
     */
    override fun createMainContentFragment(): Fragment {
        val intent = intent
        val group = intent.getParcelableExtra<Group?>("group")
        val groupMember = intent.getParcelableExtra<GroupMembership>("group_membership")
        return GroupSettingsFragment.newInstance(group, groupMember)
    }

    override fun onSearchInstitution(institutionType: String?) {
        // A null type opens nothing.
        if (null == institutionType) return

        val type = toInstitutionType(institutionType)

        // A null searchFragment marks the first search, so listeners and callbacks are attached
        // only once and never stack up.
        if (null == searchFragment) {
            setSearchContentContainerHeight()
            searchFragment = addSearchFragment(type)

            sheetBehavior = BottomSheetBehavior.from(binding.contentSearchContainer)

            // Tapping the shaded area outside the sheet collapses it.
            binding.viewBottomSheetShade.setOnClickListener({
                        sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    })
            sheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Between collapsed and expanded the offset runs from 0 to 1, so the shade and
                    // status bar darken in step with the sheet.
                    setShadeViewAlpha(slideOffset)
                    setStatusBarColor(slideOffset)
                }
            })
            setSearchView()
        } else {
            if (null != searchFragment) {
                searchFragment?.resetType(type)
            }
            if (null != searchViewMenuItem) {
                // Clears the previous query so it does not carry over to the new institution type.
                searchViewMenuItem?.setSearchText("")
            }
        }

        // Any positive value makes the shade visible, so 0.01 shows it almost fully transparent
        // before the sheet starts sliding and onSlide raises it.
        setShadeViewAlpha(0.01f)
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onPublicTypeClicked() {
        // Keyboard is hidden whenever the user turns to the public/private choices.
        DeviceUtil.hideVirtualKeyboard(this)
    }

    override fun onPublicOptionSelected() {
        DeviceUtil.hideVirtualKeyboard(this)
    }

    override fun onPrivateOptionSelected() {
        DeviceUtil.hideVirtualKeyboard(this)
    }

    private fun setShadeViewAlpha(offset: Float) {
        // At 0 or below the shade is removed with GONE rather than made transparent, so it no
        // longer takes taps.
        if (offset > 0) {
            binding.viewBottomSheetShade.visibility = View.VISIBLE
            binding.viewBottomSheetShade.alpha = offset
        } else {
            binding.viewBottomSheetShade.visibility = View.GONE
        }
    }

    private fun setStatusBarColor(alpha: Float) {
        // Below Marshmallow the status bar colour is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (alpha > 0) {
                // Grey level falls as the sheet opens: alpha 1 gives 255 × (1 − 1/1.65) ≈ 100, so
                // rgb(100,100,100); alpha 0.5 gives 255 × 0.697 ≈ 177; values near 0 approach
                // white.
                val alphaInt = (255 * Math.min(Math.abs(1 - alpha / 1.65f), 1.0f)).toInt()
                val window = window
                window?.statusBarColor = Color.rgb(alphaInt, alphaInt, alphaInt)
            } else {
                val window = window
                // Back to white once the sheet is fully collapsed.
                window?.statusBarColor = Edmodo.getColorById(R.color.white)
            }
        }
    }

    private fun setSearchContentContainerHeight() {
        val layoutHeight = binding.layoutRoot.height
        val heightRatio = 0.67f
        val layoutParams = binding.contentSearchContainer.layoutParams
        // Sheet takes 67% of the root's current height, e.g. a 1200 px root gives an 804 px sheet.
        layoutParams.height = (layoutHeight * heightRatio).toInt()
    }

    private fun addSearchFragment(type: String?): GroupEnterpriseSearchFragment {
        val fragment = GroupEnterpriseSearchFragment.newInstance(type)
        // The search fragment goes into the contentSearch container inside the sheet.
        ActivityExtension.replaceFragment(this, R.id.contentSearch, fragment)
        return fragment
    }

    private fun setSearchView() {
        binding.contentSearchView.visibility = View.VISIBLE
        // Removes the search plate's underline background when the view is present.
        val searchPlate = binding.contentSearchView.findViewById<View>(R.id.search_bar)
        if (null != searchPlate) {
            searchPlate.background = null
        }
        // Closing the search view clears the fragment's query; returning true tells SearchView the
        // close was handled, so its default clear-and-collapse does not run.
        binding.contentSearchView.setOnCloseListener({
            if (null != searchFragment) {
                searchFragment?.queryText = ""
            }
            binding.contentSearchView.clearFocus()
            true
        })

        searchViewMenuItem = SearchViewMenuItem(this,
                binding.contentSearchView, this.componentName,
                SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED)
        searchViewMenuItem?.setHint(R.string.search)
        searchViewMenuItem?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                if (null != searchFragment) {
                    searchFragment?.queryText = query
                }
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Typing does not search; only clearing the text resets the fragment, and
                // returning false lets SearchView keep its default handling.
                if (newText == "") {
                    if (null != searchFragment) {
                        searchFragment?.queryText = ""
                    }
                }
                return false
            }
        })
    }

    override fun onItemClick(groupSimple: InstitutionGroupSimple?) {
        val mainFragment = mainContentFragment
        // Results are applied only when the main fragment is a GroupSettingsFragment; otherwise
        // the click is ignored and the sheet stays open.
        if (mainFragment is GroupSettingsFragment) {
            mainFragment.setPublicInstitution(groupSimple)

            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    companion object {
        /**
         * Creates an Intent with data.
         */
        @JvmStatic fun createIntent(group: Group?,
                                    groupMembership: GroupMembership?): Intent {
            // Keys must match the ones createMainContentFragment reads.
            val intent = Intent(
                            Edmodo.getInstance(),
                            GroupSettingsActivity::class.java)
            intent.putExtra("group", group)
            intent.putExtra("group_membership", groupMembership)
            return intent
        }
    }
}
