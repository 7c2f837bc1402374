/*
 * Shows a dialog-styled activity that lets the user pick one option from a radio list. It reports
 * the pick through the shared PlannerDialogListenerContainer and then closes. Callers build the
 * launch intent with createIntent, and onCreate reads the title, option list and preselected
 * option back out of it. When options were passed, initRadioGroup makes one button per option.
 * Otherwise classes are fetched from two server calls at once and turned into buttons, and the
 * listener also gets the full name list and a name-to-class map.
 */
package com.edmodo.app.page.todo.task

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityPlannerDialogBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.ui.util.UiUtil

class PlannerDialogClassSelectionActivity : BaseActivity<ActivityPlannerDialogBinding>() {
    override fun createBinding(): ActivityPlannerDialogBinding {
        return ActivityPlannerDialogBinding.inflate(layoutInflater)
    }

    /**
     * Filled from the launch intent in onCreate. mOptions decides whether the list is local or
     * loaded from the server, and mSelectedOption marks which button starts checked.
     */
    private var mTitle: String? = null
    private var mOptions: List<String>? = null
    private var mSelectedOption: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is added, so this runs
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        intent.also {
            mTitle = it.getStringExtra(BUNDLE_KEY_TITLE)
            mOptions = it.getStringArrayListExtra(BUNDLE_KEY_OPTIONS)
            mSelectedOption = it.getStringExtra(BUNDLE_KEY_SELECTED_OPTION)
        }

        binding.apply {
            textViewTitle.text = mTitle
        }

        // Adds nothing when mOptions is null or empty, which leaves the group to be filled by the
        // server path below.
        initRadioGroup()

        // Without given options, the classes are loaded from the server instead.
        if (mOptions.isNullOrEmpty()) {
            launchUI {
                binding.radioGroupDialog.isVisible = false
                binding.loadingIndicator.isVisible = true

                // Both requests start here before either is awaited, so they run at the same time.
                val teacherClassesDef = asyncIO {
                    OneAPI.service.getGroupMemberships(1)
                }

                val customClassesDef = asyncIO {
                    OneAPI.service.getCustomClasses()
                }


                // A NetworkError from one request is only logged and yields null, so the other
                // source's classes are still shown. Other exception types are not caught here.
                val teacherClasses = try {
                    teacherClassesDef.await()
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "teacherClasses" }
                    null
                }

                val customClasses = try {
                    customClassesDef.await()
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "customClasses" }
                    null
                }

                // Drops failed responses, joins both lists and removes null entries; for example,
                // a failed teacher call plus two custom classes gives two buttons.
                val classes = listOf(
                    teacherClasses,
                    customClasses
                ).mapNotNull { it?.data }
                    .flatten()
                    .filterNotNull()

                binding.radioGroupDialog.isVisible = true
                binding.loadingIndicator.isVisible = false

                if (classes.isNotEmpty()) {
                    val classNameMap = hashMapOf<String, GenericClass>()
                    val optionList = arrayListOf<String>()

                    classes.forEachIndexed { index, genericClass ->
                        val radioButton = createRadioButton()

                        // A class with a null name gets an empty label. Classes sharing a name
                        // each keep a button and a list entry, but the map keeps only the last
                        // one.
                        val className = genericClass.name.orEmpty()

                        classNameMap[className] = genericClass
                        optionList.add(className)

                        radioButton.apply {
                            this.text = className
                            // Ids follow list position, from 0 to n-1.
                            this.id = index
                            isChecked = className == mSelectedOption
                            setOnClickListener {
                                val selectedText = (it as RadioButton).text.toString()
                                PlannerDialogListenerContainer.getInstance().notifyRadioButtonChecked(
                                    optionList, classNameMap, selectedText
                                )
                                finish()
                            }
                        }

                        binding.radioGroupDialog.addView(radioButton)
                    }
                } else {
                    // With no classes from either source, the dialog closes instead of showing an
                    // empty list.
                    ToastUtil.showShort(R.string.no_class_found)
                    finish()
                }
            }
        }
    }

    private fun createRadioButton(): RadioButton {
        return RadioButton(this).apply {
            this.layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, UiUtil.convertDpToPx(this@PlannerDialogClassSelectionActivity, 8), 0, 0)
            }
            // RTL direction moves the radio circle to the right of the label, and VIEW_END under
            // RTL resolves to the left edge for the text.
            this.layoutDirection = View.LAYOUT_DIRECTION_RTL
            this.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            setTextColorResource(R.color.black)
        }
    }

    private fun initRadioGroup() {
        mOptions?.forEachIndexed { index, text ->
            val radioButton = createRadioButton()
            radioButton.apply {
                this.text = text
                this.id = index
                isChecked = text == mSelectedOption
                setOnClickListener {
                    // Local options report just the chosen string, without a list or map.
                    PlannerDialogListenerContainer.getInstance().notifyRadioButtonChecked(text.orEmpty())
                    finish()
                }
            }
            binding.radioGroupDialog.addView(radioButton)
        }
    }

    companion object {
        private const val BUNDLE_KEY_TITLE = "title"
        private const val BUNDLE_KEY_OPTIONS = "options"
        private const val BUNDLE_KEY_SELECTED_OPTION = "selected"

        fun createIntent(
            title: String?,
            options: List<String>?,
            selectedOption: String?
        ): Intent {
            // Uses the application instance as context, so callers need no Activity. A null
            // options list leaves the extra empty, which makes onCreate load classes from the
            // server.
            return Intent(Edmodo.getInstance(), PlannerDialogClassSelectionActivity::class.java).apply {
                putExtra(BUNDLE_KEY_TITLE, title)
                // putStringArrayListExtra needs an ArrayList, and null entries are dropped on the
                // way.
                putStringArrayListExtra(BUNDLE_KEY_OPTIONS, options?.filterNotNullTo(ArrayList()))
                putExtra(BUNDLE_KEY_SELECTED_OPTION, selectedOption)
            }
        }
    }
}
