/*
 * Lets the user find a school by typing a query, entering a school code in a dialog, adding a new
 * school, or picking the home or higher-education school. Every chosen school goes to
 * ConfirmSchoolActivity, launched for a result, and an OK result there finishes this activity too.
 * A school returned from AddSchoolActivity is only stored in onActivityResult and opened later in
 * onResumeFragments. The fromPage value from the launch intent is kept across recreation and
 * passed to both the confirm screen and the code dialog.
 */
package com.edmodo.app.page.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.page.common.JoinSchoolDialog
import com.edmodo.app.page.community.fragment.SchoolMoreOptionBottomSheetFragment
import com.edmodo.app.track.TrackNewRegistration
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.SearchViewMenuItem

/**
 * This activity does the following actions:
 * An activity to find a school.
 *
 * Actions:
 * <li>The users search for a school out of the list of all possible ones.
 * <li>The user can also Enter Code and I Don't Have School Code
 * <li>The user can also add a school.
 */
class SelectSchoolActivity : BaseSingleFragmentActivity(), SelectSchoolFragment.FindSchoolV2FragmentListener,
    ConfirmSchoolFragment.ConfirmSchoolFragmentListener,
    SchoolMoreOptionBottomSheetFragment.OnMoreSchoolOptionsListener, JoinSchoolDialog.JoinSchoolDialogListener {
    /**
     * Set only by an OK add-school result and cleared once the confirm screen has been started for
     * it.
     */
    private var mAddedSchool: School ? =  null
    private var mJoinSchoolDialog: JoinSchoolDialog? = null
    private var queryText : String ? = null

    private var fromPage: String? = null

    /**
     * The confirm screen for an added school opens here, once fragments are resumed, rather than
     * in onActivityResult. Clearing the field afterwards stops a later resume from opening it
     * again.
     */
    public override fun onResumeFragments() {
        super.onResumeFragments()
        if (mAddedSchool != null) {
            switchToConfirmFragment(mAddedSchool)
            mAddedSchool = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == Code.PROFILE_ADD_SCHOOL && resultCode == Activity.RESULT_OK -> {
                // If the result carries no data, the field stays null and nothing opens on resume.
                mAddedSchool = data?.getParcelableExtra("school")
            }

            requestCode == Code.SCHOOL_CONFIRM && resultCode == Activity.RESULT_OK -> {
                // The confirm screen finished successfully, so this picker closes too; no result
                // is set on this path.
                finish()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun createMainContentFragment(): Fragment {
        return SelectSchoolFragment.newInstance()
    }

    override fun onSearchedSchoolSelected(selectedSchool: School) {
        switchToConfirmFragment(selectedSchool)
    }

    override fun onSchoolConfirmed() {
        TrackNewRegistration.SchoolSearch().send()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent extra takes priority; the saved state is only read when the intent has no
        // value.
        fromPage = intent?.getStringExtra(SelectSchoolActivity.EXTRA_FROM_PAGE)
        if(fromPage == null){
            fromPage = savedInstanceState?.getString(SelectSchoolActivity.EXTRA_FROM_PAGE)
        }
        ActivityExtension.showBackButton(this)
    }

    /**
     * The keyboard is hidden even when the school is null, in which case nothing is launched.
     */
    private fun switchToConfirmFragment(selectedSchool: School?) {
        DeviceUtil.hideVirtualKeyboard(this)
        selectedSchool?.let {
            val intent = ConfirmSchoolActivity.createIntent(it, fromPage)
            ActivityUtil.startActivityForResult(this, intent, Code.SCHOOL_CONFIRM)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // searchView is supplied by the base activity; without it, no search item is set up and
        // only the base menu is built.
        if (searchView != null) {
            searchView?.visibility = View.VISIBLE
            val searchViewMenuItem = SearchViewMenuItem(this, searchView,
                    componentName, SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED)

            searchViewMenuItem.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Each text change queries immediately, with no debounce. Clearing the field
                    // (empty or null text) empties the result list instead of searching with an
                    // empty string.
                    if (mainContentFragment is SelectSchoolFragment) {
                        if (newText != null && newText.isNotEmpty()) {
                            queryText = newText
                            (mainContentFragment as SelectSchoolFragment).retrieveSchools(newText)
                        } else {
                            queryText = ""
                            (mainContentFragment as SelectSchoolFragment).clearSchools()
                        }
                    }
                    return true
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour, since results already follow each keystroke.
                    return false
                }
            })
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so that the fallback in onCreate can restore it if the activity is recreated
        // without the extra.
        outState.putString(EXTRA_FROM_PAGE, fromPage)
        super.onSaveInstanceState(outState)
    }

    override fun onEnterSchoolCode() {
        // A dialog already on screen is dismissed first, so repeated taps don't stack two code
        // dialogs.
        if (mJoinSchoolDialog != null && mJoinSchoolDialog?.isVisible == true) {
            mJoinSchoolDialog?.dismiss()
            mJoinSchoolDialog = null
        }

        mJoinSchoolDialog = JoinSchoolDialog.newInstance(fromPage)
        // The activity listens for the dialog's "no school code" click, which dismisses it in
        // onHaveNotSchoolCodeClick.
        mJoinSchoolDialog?.listener = this
        mJoinSchoolDialog?.showOnResume(this@SelectSchoolActivity)

    }

    override fun onAddSchool() {
        val intent = AddSchoolActivity.createIntent()
        ActivityUtil.startActivityForResult(this, intent, Code.PROFILE_ADD_SCHOOL)
    }

    override fun onTeacherAtHome() {
        // Uses the predefined home school instead of a searched one, following the same confirm
        // flow.
        switchToConfirmFragment(School.getHomeSchool())
    }

    override fun onTeacherHigherEducation() {
        switchToConfirmFragment(School.getHigherEdSchool())
    }

    override fun onHaveNotSchoolCodeClick() {
        // Clearing the reference lets the next onEnterSchoolCode build a new dialog.
        mJoinSchoolDialog?.dismiss()
        mJoinSchoolDialog = null
    }

    companion object {
        private const val EXTRA_FROM_PAGE: String = "from_page"

        @JvmStatic
        fun createIntent(fromPage: String): Intent {
            val intent = Intent(Edmodo.getInstance(), SelectSchoolActivity::class.java)
            intent.putExtra(EXTRA_FROM_PAGE, fromPage)
            return intent
        }
    }
}
