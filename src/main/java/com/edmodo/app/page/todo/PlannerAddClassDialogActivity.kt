/*
 * Shows a dialog where the user names a planner class and picks one of ten colored circles, then
 * creates a new custom class or updates an existing one and returns it to the caller. onCreate
 * makes this activity the listener of every circle and fills a map from color name to circle, so a
 * choice can be restored from saved state or from the class passed in. Circle callbacks clear all
 * checks, then store the chosen color name and hex value in two fields. onOKClicked reads those
 * fields and the name field, calls the network service, and sets RESULT_OK with the resulting
 * class under the same "custom_class" key used for the incoming extra.
 */
package com.edmodo.app.page.todo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.Window
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityPlannerAddClassDialogBinding
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.planner.CustomClass
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ClassCircle
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Dialog Activity for adding or editing a planner class.
 *
 * Add Custom Class:
 * startActivityForResult(PlannerAddClassDialogActivity.createIntent(this), requestCode);
 *
 * Edit custom class:
 * startActivityForResult(PlannerAddClassDialogActivity.createIntent(this, customClass),
 * requestCode);
 *
 */
class PlannerAddClassDialogActivity : BaseActivity<ActivityPlannerAddClassDialogBinding>(),
    ClassCircle.ClassCircleListener {

    companion object {
        fun createIntent(context: Context) = Intent(context, PlannerAddClassDialogActivity::class.java)

        /**
         * The class goes under "custom_class", the key onCreate reads back; passing null gives an
         * intent that opens in add mode, because mGenericClass then stays null.
         */
        fun createIntent(context: Context, genericClass: GenericClass?): Intent {
            val intent = createIntent(context)
            intent.putExtra(
                "custom_class", genericClass as Parcelable?
            )
            return intent
        }
    }

    /**
     * Color name such as "color_41": it is the key into mCircleMap and the value sent to the
     * service, and it stays null until a circle is picked or restored.
     */
    private var mColorName: String? = null
    private var mHexColor: String? = null

    /**
     * mCircles is walked to clear every check before a new pick, while mCircleMap turns a stored
     * color name back into the circle to check.
     */
    private val mCircles: MutableList<ClassCircle> = mutableListOf()
    private val mCircleMap: MutableMap<String, ClassCircle> = mutableMapOf()

    private var mGenericClass: GenericClass? = null

    override fun createBinding() = ActivityPlannerAddClassDialogBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Remove the window title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        mCircles.add(binding.circle21)
        mCircles.add(binding.circle41)
        mCircles.add(binding.circle42)
        mCircles.add(binding.circle43)
        mCircles.add(binding.circle44)
        mCircles.add(binding.circle45)
        mCircles.add(binding.circle46)
        mCircles.add(binding.circle47)
        mCircles.add(binding.circle48)
        mCircles.add(binding.circle49)
        mCircleMap["color_21"] = binding.circle21
        mCircleMap["color_41"] = binding.circle41
        mCircleMap["color_42"] = binding.circle42
        mCircleMap["color_43"] = binding.circle43
        mCircleMap["color_44"] = binding.circle44
        mCircleMap["color_45"] = binding.circle45
        mCircleMap["color_46"] = binding.circle46
        mCircleMap["color_47"] = binding.circle47
        mCircleMap["color_48"] = binding.circle48
        mCircleMap["color_49"] = binding.circle49
        for (circle in mCircles) {
            circle.setListener(this)
        }
        mGenericClass = intent.getParcelableExtra<GenericClass>(
            "custom_class"
        )
        // Saved state wins over the passed class, so recreation keeps the user's unsaved pick; a
        // null or unknown color name leaves every circle unchecked.
        if (savedInstanceState != null) {
            mColorName = savedInstanceState.getString("color_name")
            mHexColor = savedInstanceState.getString("hex_color")
            val circle = mCircleMap[mColorName]
            circle?.checkCircle()
        } else if (mGenericClass != null) {
            // The color name is derived from the class's hex value, and only a CustomClass keeps
            // the name field editable, so a GroupMembership can change color but not name.
            mColorName = ClassColorUtil.getColorName(mGenericClass!!.hexColor)
            mHexColor = mGenericClass!!.hexColor
            val circle = mCircleMap[mColorName]
            circle?.checkCircle()
            binding.editTextName.setText(mGenericClass!!.name)
            binding.editTextName.isEnabled = mGenericClass is CustomClass
            binding.textViewTitle.setText(R.string.edit_a_class)
        }
    }

    /**
     * A circle calls this before reporting its selection; clearing all of them first keeps at most
     * one checked.
     */
    override fun beforeClassColorSelected() {
        for (circle in mCircles) {
            circle.removeCheck()
        }
    }

    override fun afterClassColorSelected(colorName: String?, hexColor: String?) {
        mColorName = colorName
        mHexColor = hexColor
    }

    fun onOKClicked(view: View) {
        val className: String? = binding.editTextName.text?.toString()
        val genericClass = mGenericClass
        // Both a non-blank name and a picked color are required; otherwise only the error toast
        // below is shown and the dialog stays open.
        if (!className.isNullOrBlank() && !mColorName.isNullOrEmpty()) {
            if (genericClass == null) {
                // Create the new class
                launchUI {
                    // The button is disabled while the create request runs so repeated taps cannot
                    // send duplicates, and finally re-enables it even when the call throws.
                    view.isEnabled = false
                    try {
                        val customClass = withIO { OneAPI.service.createCustomClass(className, mColorName) }
                        val intent = Intent()
                        intent.putExtra("custom_class", customClass)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        LogUtil.d { "Class added successfully!" }
                    } finally {
                        view.isEnabled = true
                    }
                }
            } else if (mColorName != mGenericClass?.name ||
                mHexColor != genericClass.hexColor) {
                // Only these two subtypes are handled; any other GenericClass makes OK do nothing.
                when (genericClass) {
                    is GroupMembership -> {
                        launchUI {
                            val membership = withIO {
                                val result = OneAPI.service.updateGroupMembershipColor(
                                    genericClass.id, mColorName)
                                return@withIO result
                            }
                            // A null membership from the service leaves the dialog open with no
                            // result set.
                            if (membership != null) {
                                val group = membership.group
                                if (group != null) {
                                    ToastUtil.showShort(Group.groupOrClassRes(group.groupUserTypeInt,
                                        R.string.update_group_success))
                                }
                                // Return the new class color
                                val intent = Intent()
                                intent.putExtra("custom_class", membership)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                    }
                    is CustomClass -> {
                        // The update is launched without waiting for it, and the result is built
                        // locally from the entered name and hex value, so the caller gets the new
                        // values at once, whether or not the server call later succeeds.
                        launchIO {
                            OneAPI.service.updateCustomClass(
                                genericClass.classId,
                                className,
                                mColorName
                            )
                            LogUtil.d { "Class updated successfully!" }
                        }
                        // Return the updated class
                        val cc = CustomClass(
                            genericClass.classId,
                            className,
                            mHexColor
                        )
                        val intent = Intent()
                        intent.putExtra("custom_class", cc)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        } else {
            ToastUtil.showShort(R.string.add_class_error_message)
        }
    }

    /**
     * Finishing without setResult hands the caller the default canceled result.
     */
    fun onCancelClicked(view: View?) {
        finish()
    }

    /**
     * The hex value is saved along with the name because onOKClicked compares it and returns it,
     * and the name alone restores only the checked circle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("color_name", mColorName)
        outState.putString("hex_color", mHexColor)
        super.onSaveInstanceState(outState)
    }

}
