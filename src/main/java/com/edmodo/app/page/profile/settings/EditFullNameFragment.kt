/*
 * Lets the user edit their first name, last name and, for a teacher session, a title, starting
 * from the values held in Session. Every text edit or spinner selection re-runs onAllFieldChanged,
 * which decides whether save is enabled. Saving reads the fields and maps the spinner position to
 * an English title constant. It sends these through OneAPI, posts a name-change event when a user
 * comes back, and turns known server length errors into specific toasts.
 */
package com.edmodo.app.page.profile.settings

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserTitleUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class EditFullNameFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_edit_full_name
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The title row is only shown for user type 1
        if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.GONE
        }
        
        // The title and names are filled in before any listener is attached, so these setText
        // calls do not reach onAllFieldChanged through the text watchers, and save starts
        // disabled.
        setDefaultTitleValue(Session.getCurrentUserTitle())
        requireView().findViewById<EditText>(R.id.etFirstName).setText(Session.getCurrentUserFirstName())
        requireView().findViewById<EditText>(R.id.etLastName).setText(Session.getCurrentUserLastName())
        requireView().findViewById<Button>(R.id.btnSave).isEnabled = false
        
        requireView().findViewById<Spinner>(R.id.tvTitleValue).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                onAllFieldChanged()
            }
    
            // Gives the chosen item the same colour and normal typeface that setDefaultTitleValue
            // applies to a restored selection.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (view as? TextView)?.setTextColor(Edmodo.getColorById(R.color.gray9))
                (view as? TextView)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                onAllFieldChanged()
            }
        }
        
        requireView().findViewById<EditText>(R.id.etFirstName).addTextChangedListener(object : TextWatcherAdapter {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onAllFieldChanged()
            }
        })
    
        requireView().findViewById<EditText>(R.id.etLastName).addTextChangedListener(object : TextWatcherAdapter {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onAllFieldChanged()
            }
        })
        
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener { sendUpdateRequest() }
    }
    
    private fun sendUpdateRequest() {
        // Whitespace-only names pass these checks, but onAllFieldChanged keeps save disabled for
        // blank names, so the click cannot normally reach here with them.
        if (requireView().findViewById<EditText>(R.id.etFirstName).text.isNullOrEmpty()) return
        if (requireView().findViewById<EditText>(R.id.etLastName).text.isNullOrEmpty()) return
        
        // Any spinner position outside 2–5 yields null, so the request then carries a null title.
        val title = getTitleValue()
        val firstName = requireView().findViewById<EditText>(R.id.etFirstName).text.toString()
        val lastName = requireView().findViewById<EditText>(R.id.etLastName).text.toString()
        
        updateUserInfo(title, firstName, lastName)
    }
    
    private fun updateUserInfo(title: String?, firstName: String?, lastName: String?) {
        FragmentExtension.showWaitIndicator(this)
        // The service call runs inside withIO, while the indicator and button updates stay in the
        // launchUI block; the indicator is hidden on both the success and the NetworkError path.
        launchUI {
            try {
                val user = withIO {
                    OneAPI.getService().updateUserInfo(
                        title = title,
                        firstName = firstName,
                        lastName = lastName)
                }
                
                // The event is posted only for a non-null user; a null result still disables save
                // and hides the indicator.
                if (user != null) {
                    EventBusUtil.post(SubscribeEvent.UserNameChange())
                }
                // Save stays disabled until a later edit runs onAllFieldChanged again.
                requireView().findViewById<Button>(R.id.btnSave).isEnabled = false
                FragmentExtension.hideWaitIndicator(this@EditFullNameFragment)
            } catch (error: NetworkError) {
                FragmentExtension.hideWaitIndicator(this@EditFullNameFragment)
                LogUtil.e { "Failed to update user name." }
                val errors = NetworkErrorUtil.getErrors(error)
                // Matching is on server message text, checked in order: if both names are too
                // long, only the first-name toast shows. Any other error falls back to the generic
                // handler.
                if (errors?.contains("First name is too long") == true) {
                    ToastUtil.showShort(R.string.first_name_is_too_long)
                } else if (errors?.contains("Last name is too long") == true) {
                    ToastUtil.showShort(R.string.last_name_is_too_long)
                } else {
                    NetworkErrorHandler.showToast(error)
                }
            }
        }
    }
    
    /**
     * Save is enabled when both names are non-blank and at least one of first name, last name or
     * displayed title differs from Session. Example: with session names Ann and Lee, typing Anne
     * enables save, and typing Ann again disables it; clearing a name, or entering only spaces,
     * also disables it.
     */
    private fun onAllFieldChanged() {
        val isValid = !requireView().findViewById<EditText>(R.id.etFirstName).text.isNullOrBlank() &&
                !requireView().findViewById<EditText>(R.id.etLastName).text.isNullOrBlank() &&
                (requireView().findViewById<EditText>(R.id.etFirstName).text.toString() != Session.getCurrentUserFirstName() ||
                        requireView().findViewById<EditText>(R.id.etLastName).text.toString() != Session.getCurrentUserLastName() ||
                        getTranslationalTitleValue(requireView().findViewById<Spinner>(R.id.tvTitleValue)?.selectedItemPosition) != UserTitleUtil.toDisplay(Session.getCurrentUserTitle()))
        
        requireView().findViewById<Button>(R.id.btnSave).isEnabled = isValid
    }
    
    /**
     * Example: position 4 gives "Mrs."; positions 0, 1, anything above 5 or a null position give
     * null.
     */
    private fun getTitleValue(): String? {
        val position = requireView().findViewById<Spinner>(R.id.tvTitleValue)?.selectedItemPosition
        return when (position) {
            2   -> TITLE_MR
            3   -> TITLE_MS
            4   -> TITLE_MRS
            5   -> TITLE_DR
            else -> null
        }
    }
    
    /**
     * Uses the same positions as getTitleValue but returns localized strings, used only for
     * comparison with UserTitleUtil.toDisplay; other positions give an empty string.
     */
    private fun getTranslationalTitleValue(position: Int?): String {
        return when (position) {
            2   -> getString(R.string.title_mr)
            3   -> getString(R.string.title_ms)
            4   -> getString(R.string.title_mrs)
            5   -> getString(R.string.title_dr)
            else -> ""
        }
    }
    
    /**
     * Scans every adapter position and selects the first whose localized title matches the display
     * form of value, ignoring case. A null or empty value, or no match, leaves the spinner as it
     * is.
     */
    private fun setDefaultTitleValue(value: String?) {
        if (value.isNullOrEmpty()) return
        
        val adapter = requireView().findViewById<Spinner>(R.id.tvTitleValue).adapter
        
        adapter.apply {
            val displayTitle = UserTitleUtil.toDisplay(value)
            for (i in 0 until count) {
                if (displayTitle.equals(getTranslationalTitleValue(i), ignoreCase = true)) {
                    requireView().findViewById<Spinner>(R.id.tvTitleValue).setSelection(i, true)
                    (requireView().findViewById<Spinner>(R.id.tvTitleValue)?.selectedView as? TextView)?.setTextColor(Edmodo.getColorById(R.color.gray9))
                    (requireView().findViewById<Spinner>(R.id.tvTitleValue)?.selectedView as? TextView)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    break
                }
            }
        }
    }
    
    companion object {
        
        /**
         * These English constants, not the localized strings, are what updateUserInfo sends as the
         * title.
         */
        private const val TITLE_MR = "Mr."
        private const val TITLE_MS = "Ms."
        private const val TITLE_MRS = "Mrs."
        private const val TITLE_DR = "Dr."
        
        @JvmStatic
        fun newInstance(): EditFullNameFragment = EditFullNameFragment()
        
    }
}
