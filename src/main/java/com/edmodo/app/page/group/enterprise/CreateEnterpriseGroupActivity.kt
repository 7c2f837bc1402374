/*
 * Hosts the enterprise group creation form with a bottom-sheet search for public institutions
 * layered over it. An institution click from the form builds the search fragment, sheet behavior,
 * shade and search view once, then expands the sheet; later clicks only reset the search type and
 * text. A result picked in the search list comes back through onItemClick to the form fragment and
 * collapses the sheet. The sheet's slide offset drives both the shade's alpha and a gray status
 * bar tint, and three creation flags survive recreation through the saved state.
 */
package com.edmodo.app.page.group.enterprise

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.EnterpriseGroupCreationFragmentActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.SearchViewMenuItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.abs
import kotlin.math.min

class CreateEnterpriseGroupActivity : BaseActivity<EnterpriseGroupCreationFragmentActivityBinding>(),
CreateEnterpriseGroupFragment.OnPublicInstitutionClickListener, GroupEnterpriseSearchAdapter.GroupEnterpriseSearchItemClickListener{

    private var mGroupUserType = 0
    private var mCreatingFirstGroup = false
    private var mTrackAnalytics = false
    /**
     * These three stay null until the first onPublicInstitutionClick creates them.
     */
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var searchFragment: GroupEnterpriseSearchFragment? = null
    private var searchViewMenuItem: SearchViewMenuItem? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state wins over the intent extras and uses the same keys written in
        // onSaveInstanceState; with neither, the defaults above remain.
        val extras = if (savedInstanceState != null)
            savedInstanceState
        else
            intent?.extras

        if (extras != null) {
            mGroupUserType = extras.getInt("group_user_type")
            mCreatingFirstGroup = extras.getBoolean("creating_first_group", false)
            mTrackAnalytics = extras.getBoolean("track_analytics", false)
        }

        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createBinding(): EnterpriseGroupCreationFragmentActivityBinding {
        return EnterpriseGroupCreationFragmentActivityBinding.inflate(layoutInflater)
    }

    override fun createMainContentFragment(): Fragment {
        return CreateEnterpriseGroupFragment.newInstance(mGroupUserType, mCreatingFirstGroup, mTrackAnalytics)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("group_user_type", mGroupUserType)
        outState.putBoolean("creating_first_group", mCreatingFirstGroup)
        outState.putBoolean("track_analytics", mTrackAnalytics)

        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        if (mTrackAnalytics) {
            TrackMixPanel.GroupGroupCreateCancel().send()
        }

        // When this screen runs the first-group flow, backing out also launches the main
        // navigation tab screen before super.onBackPressed runs.
        if (mCreatingFirstGroup) {
            ActivityUtil.startActivity(this, NavigationTabActivity.createIntent(101))
        }

        super.onBackPressed()
    }

    private fun setSearchContentContainerHeight() {
        val height = binding.layoutRoot.height
        // The sheet content takes 67% of the root's current height, so an 1800 px root gives 1206
        // px; because it reads the measured height, the root must already be laid out.
        binding.contentSearchContainer.layoutParams.height = (height * 0.67f).toInt()
    }

    private fun addSearchFragment(type:String): GroupEnterpriseSearchFragment {
        val transaction = supportFragmentManager.beginTransaction()
        val groupInitialSearchFragment = GroupEnterpriseSearchFragment.newInstance(type)
        // The main form fragment is set as the search fragment's target, and replace drops any
        // fragment already in the container.
        groupInitialSearchFragment.setTargetFragment(mainContentFragment, 0)
        transaction.replace(R.id.contentSearch,groupInitialSearchFragment)
        transaction.commit()
        return groupInitialSearchFragment
    }

    private fun setSearchView() {
        binding.contentSearchView.visibility = View.VISIBLE
        binding.appBarLayout.toolbarSearch.findViewById<View>(R.id.search_bar)?.background = null
        // Closing the search view clears the fragment's query, and returning true consumes the
        // close event.
        binding.contentSearchView.setOnCloseListener {
            searchFragment?.queryText = ""
            true
        }

        searchViewMenuItem = SearchViewMenuItem(
            this,
            binding.contentSearchView,
            componentName,
            SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED
        )
        searchViewMenuItem?.run {
            setHint(R.string.search)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    searchFragment?.queryText = query
                    return true
                }

                // Only an emptied field is forwarded, so typing searches nothing until submit,
                // while clearing the text resets the query right away.
                override fun onQueryTextChange(newText: String): Boolean {
                    if (newText == "") {
                        searchFragment?.queryText = ""
                    }
                    return false
                }
            })
        }
    }

    override fun onPublicInstitutionClick(type: String?) {
        // A null type is ignored, so no sheet is created or expanded.
        if (type == null) return
        if(searchFragment==null) {
            setSearchContentContainerHeight()
            searchFragment = addSearchFragment(type)
            sheetBehavior = BottomSheetBehavior.from(binding.contentSearchContainer)
            binding.viewBottomSheetShade.setOnClickListener {
                sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
            // The callback reacts only to slides; state changes are ignored.
            sheetBehavior?.setBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback(){
                override fun onStateChanged(p0: View, p1: Int) {
                }

                override fun onSlide(p0: View, p1: Float) {
                    setShadeViewAlpha(p1)
                    setStatusBarColor(p1)
                }
            })
            setSearchView()
        }else{
            searchFragment?.resetType(type)
            searchViewMenuItem?.setSearchText("")
        }
        // A tiny positive alpha makes the shade visible and clickable before the expand animation
        // starts sending slide offsets.
        setShadeViewAlpha(0.01f)
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }


    private fun setShadeViewAlpha(factor: Float) {
        // Offsets of zero or below (collapsed or hiding) remove the shade entirely; positive
        // offsets fade it in, using the offset as the alpha.
        if(factor>0){
            binding.viewBottomSheetShade.visibility = View.VISIBLE
            binding.viewBottomSheetShade.alpha = factor
        }else{
            binding.viewBottomSheetShade.visibility = View.GONE
        }
    }

    private fun setStatusBarColor(factor: Float){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(factor > 0) {
                // On M and newer, factor 1 gives 1 - 1/1.65 ≈ 0.394, or gray 100, and factor 0.5
                // gives ≈ 0.697, or gray 177; as the factor drops toward 0 the tint nears white
                // 255.
                val value = min(abs(1 - factor / 1.65f), 1f)
                val valueColor =  (255 * value).toInt()
                window?.statusBarColor = Color.rgb(valueColor, valueColor, valueColor)
            }else {
                //重置状态栏颜色
                window?.statusBarColor = Edmodo.getColorById(R.color.white)
            }
        }
    }

    override fun onItemClick(groupSimple: InstitutionGroupSimple?) {
        // The selection is applied, and the sheet collapsed, only when the main fragment is the
        // creation form.
        if(mainContentFragment is CreateEnterpriseGroupFragment) {
            (mainContentFragment as CreateEnterpriseGroupFragment).setPublicInstitution(groupSimple)
            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

}
