/*
 * Lets the user choose a date of birth in a separate picker activity and saves it to the profile
 * through a network call. Tapping the birthday field, which cannot be typed into, starts the
 * picker with request code 205. onActivityResult stores the returned Date and writes it into the
 * field. The validator reports field changes to onBirthdayChanged, which enables Done once the
 * field is filled. Done validates, sends updateProfile on the IO context, then tells the host
 * listener. The chosen date survives recreation under the "date_of_birth" key.
 */
package com.edmodo.app.page.auth.step

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.fragment
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.profile.settings.BirthdayPickerActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.BirthYearRangeHelper
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.toDateString
import com.edmodo.library.core.kotlin.withIO

import java.util.Calendar
import java.util.Date

/**
 * Birthday input screen.
 */
class BirthdayInputFragment : BaseFragment(), UserRegValidator.OnFieldChangedWatcher {

    companion object {
        @JvmStatic
        fun newInstance(): BirthdayInputFragment {
            val fragment = BirthdayInputFragment()
            fragment.arguments = Bundle()

            return fragment
        }
    }

    /**
     * Stays null when the host context does not implement BirthdayInputListener, and then a
     * successful save is reported to nobody.
     */
    private var callback: BirthdayInputListener? = null
    /**
     * The picked date, or null until one is picked or restored; it is sent to the server only when
     * non-null.
     */
    private var birthday: Date? = null
    /**
     * Created in onViewCreated, so onBirthdayChanged and modifiedUserBirthday depend on that
     * having run; onSaveInstanceState checks isInitialized because it may run earlier.
     */
    private lateinit var validator: UserRegValidator

    private val birthYearRangeHelper by lazy({ BirthYearRangeHelper() })


    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.callback = context as? BirthdayInputListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when no state was saved or the stored value is missing, because the as? cast yields
        // null rather than throwing.
        this.birthday = savedInstanceState?.getSerializable("date_of_birth") as? Date
    }

    override fun getLayoutId() = R.layout.fragment_birthday_input

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchUI {
            view.findViewById<EditText>(R.id.etBirthday)?.let {
                validator = UserRegValidator(it, this@BirthdayInputFragment)
                // Called once by hand so Done starts enabled or disabled to match the field's
                // current content.
                onBirthdayChanged(null)
            }

            view.findViewById<ProgressTextButton>(R.id.btnDone)?.setOnClickListener { modifiedUserBirthday(birthday) }

            view.findViewById<EditText>(R.id.etBirthday)?.apply {
                // TYPE_NULL keeps the soft keyboard from editing the field, so a date can only
                // come from the picker.
                inputType = InputType.TYPE_NULL
                textSize = 18f
                // The picker opens on the current birthday, or on today's date when none is set
                // yet.
                setOnClickListener { showDonBDialog(this, birthday ?: Date()) }
            }

            // After recreation the restored date is put back into the field 300 ms later.
            savedInstanceState?.let{
                view.postDelayed({
                    setBirthdayField(birthday)
                }, 300)

            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("date_of_birth", birthday)

        if (::validator.isInitialized) {
            validator.onSaveInstanceState(outState)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 205 is the same request code that showDonBDialog passes when it starts the picker.
        if (requestCode == 205) {
            // A cancelled picker or a result without the "date" extra leaves the current birthday
            // and field unchanged.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("date")) {
                birthday = data.getSerializableExtra("date") as? Date
                setBirthdayField(birthday)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getTitle(): String {
        // Set toolbar and back icons
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        (activity as? BaseActivity<*>)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        return ""
    }

    /**
     * Opens the date picker on [date]; the picked date of birth comes back in onActivityResult.
     */
    private fun showDonBDialog(field: EditText, date: Date) {
        DeviceUtil.hideVirtualKeyboard(activity, field)
        ActivityUtil.startActivityForResult(this, BirthdayPickerActivity.createIntent(date), 205)
    }

    fun setBirthdayField(birthday: Date?) {
        fragment.launchUI {
            // The IO block returns true, so the field shows DateUtil.getDueDateString(birthday).
            // The other branch would show only the year, or an empty string for null.
            val isStudent = withIO {
                true
            }

            view?.findViewById<EditText>(R.id.etBirthday)?.let {
                it.setText(if (isStudent) {
                    DateUtil.getDueDateString(birthday)
                } else {
                    birthday?.let {
                        val calendar = Calendar.getInstance()
                        calendar.time = it
                        // For example, a date in 2005 gives "2005".
                        calendar.get(Calendar.YEAR).toString()
                    } ?: ""
                })
            }
        }
    }

    fun modifiedUserBirthday(birthday: Date?) {
        // Validate all input fields before modifying the given user's birthday.
        if (validator.areFieldsValid() && birthday != null) {
            doModifiedUserBirthday(birthday)
        }
    }

    private fun doModifiedUserBirthday(birthday: Date) {
        launchUI {
            try {
                // The progress indicator is shown before the request and hidden again both after
                // success and in the NetworkError branch.
                view?.findViewById<ProgressTextButton?>(R.id.btnDone)?.showProgressIndicator(true)
                withIO {
                    OneAPI.service.updateProfile(birthday = birthday.toDateString())
                }
                view?.findViewById<ProgressTextButton?>(R.id.btnDone)?.showProgressIndicator(false)
                ToastUtil.showShort(R.string.save_success)

                // The host is notified only after the server call returns without a NetworkError.
                callback?.onBirthdayUpdatedSuccessfully()
            } catch (error: NetworkError) {
                LogUtil.e { "could not update the user profile" }

                view?.findViewById<ProgressTextButton?>(R.id.btnDone)?.showProgressIndicator(false)
                NetworkErrorHandler.showToast(error)
            }
        }
    }



    override fun onBirthdayChanged(text: CharSequence?) {
        // Runs on each field change and enables Done exactly when areFieldsFilled is true.
        view?.findViewById<ProgressTextButton?>(R.id.btnDone)?.isEnabled = validator.areFieldsFilled()
    }

    /**
     * Implemented by the host activity, which onAttach picks up through its context, to learn that
     * the birthday was saved.
     */
    interface BirthdayInputListener {
        fun onBirthdayUpdatedSuccessfully()
    }
}
