package com.edmodo.app.page.todo.task

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup

import com.edmodo.androidlibrary.databinding.ActivityPlannerDialogBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.library.ui.util.UiUtil

/**
 * An Activity that presents a list of options with Radio Buttons and one of them highlighted to show that it was the selected option.
 * When the user picks an option, this Activity is closed and the type of the picked option is passed to [PlannerDialogListenerContainer],
 * which notifies its listeners.
 */
class PlannerDialogActivity : BaseActivity<ActivityPlannerDialogBinding>() {

    // The title of the dialog
    private var mTitle: String? = null

    // a list of types related to the options the dialog is offering the user, matched to the options by index
    private var mTypes: List<String>? = null

    // a list of options the dialog is offering the user to select from
    private var mOptions: List<String>? = null

    // The type of the currently selected option
    private var mSelectedOption: String? = null

    override fun createBinding(): ActivityPlannerDialogBinding {
        return ActivityPlannerDialogBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Has to run before super.onCreate(), since the window feature must be requested before
        // any content is set. Calling it later throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // Extracting all the information needed for the Dialog, the title, the list of options and which one of them is selected, creating the layout accordingly.
        intent.apply {
            mTitle = getStringExtra(EXTRA_TITLE)
            mTypes = getStringArrayListExtra(EXTRA_TYPES)
            mOptions = getStringArrayListExtra(EXTRA_OPTIONS)
            mSelectedOption = getStringExtra(EXTRA_SELECTED)
        }

        binding.textViewTitle.text = mTitle
        initRadioGroup()
    }

    /**
     * create [RadioButton] with its layout parameters.
     */
    private fun createRadioButton(): RadioButton {
        // set radio button's layout parameters
        return RadioButton(this).apply {
            val params: RadioGroup.LayoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                // Puts an 8 dp gap above every option, converted to pixels for the screen density.
                it.setMargins(0, UiUtil.convertDpToPx(this@PlannerDialogActivity, 8), 0, 0)
            }
            layoutParams = params
            // Right-to-left direction puts the radio circle at the end of the row, and
            // TEXT_ALIGNMENT_VIEW_END then aligns the label toward the circle instead of away from
            // it.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            setTextColor(resources.getColor(com.edmodo.androidlibrary.R.color.black))
        }
    }

    /**
     * creates radio buttons according to the number of options passed in the intent
     */
    private fun initRadioGroup() {
        mOptions?.forEachIndexed { index, option ->
            val type = mTypes?.getOrNull(index)
            val radioButton = createRadioButton()
            radioButton.apply {
                text = option
                // The index doubles as the view id, so ids run 0, 1, 2, and so on, and they're
                // only unique inside this group.
                id = index
                // The check state compares types, not option labels. When both the type and
                // mSelectedOption are null, the button still shows as checked, and several buttons
                // can end up checked together if their types match.
                isChecked = type == mSelectedOption
                setOnClickListener {
                    // The listener is called before finish(), so it hears about the choice while
                    // this Activity is still alive. A null type is passed along as an empty
                    // string.
                    PlannerDialogListenerContainer.getInstance().notifyRadioButtonChecked(type ?: "")
                    finish()
                }
            }
            binding.radioGroupDialog.addView(radioButton)
        }
    }

    companion object {
        private const val EXTRA_TYPES = "types"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_OPTIONS = "options"
        private const val EXTRA_SELECTED = "selected"

        /**
         * Creating intent that contains the following
         * - The dialog [title] that should be displayed to the user.
         * - A list [types] that will be passed back to determine the selected option.
         * - A list [options] to present to the user, this will be the set of options that can be selected, this list will be displayed to the user.
         * - [selectedOption] the type of the option that is currently selected.
         * @return this intent.
         */
        fun createIntent(title: String?, types: ArrayList<String>?, options: ArrayList<String>?, selectedOption: String?): Intent {
            // Builds the Intent from the application context, so callers never need to pass in an
            // Activity.
            val intent = Intent(Edmodo.getInstance(), PlannerDialogActivity::class.java)
            intent.apply {
                putExtra(EXTRA_TITLE, title)
                putStringArrayListExtra(EXTRA_TYPES, types)
                putStringArrayListExtra(EXTRA_OPTIONS, options)
                putExtra(EXTRA_SELECTED, selectedOption)
            }
            return intent
        }
    }

}
