/*
 * Collects a school's street address, city, state or province and ZIP or postal code, and hands
 * them to the hosting activity. onAttach keeps the context as the listener when it implements the
 * interface, and otherwise only logs the error, leaving the callback null. The Next button checks
 * that all four fields hold text. If they do, the values are read again as strings and passed to
 * the listener; if not, a short toast asks for every field. The title is set in onResume, so it is
 * set again each time the page returns to the foreground.
 */
package com.edmodo.app.page.community.fragment.addshool

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil

class AddSchoolAddressFragment : BaseFragment() {
    private var mCallback: AddSchoolAddressFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AddSchoolAddressFragmentListener) {
            mCallback = context
        } else {
            // The ClassCastException is only logged, not thrown, so the fragment keeps running
            // with a null callback, and Next then does nothing past the field check.
            ExceptionLogUtil.log(ClassCastException("$context must implement the AddSchoolAddressFragmentListener"))
        }
    }

    override fun getLayoutId(): Int = R.layout.add_school_address_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tap on 'Next' button when the fields are complete =================================
        view.findViewById<EditText>(R.id.edittextAddress)?.requestFocus()
        view.findViewById<Button>(R.id.buttonNext)?.setOnClickListener {
            if (areAllFieldsComplete()) {
                goToConfirmPage()
            } else {
                ToastUtil.showShort(R.string.fill_in_all_fields)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.add_school_title)
    }

    /**
     * Checks if each edittext is filled
     */
    private fun areAllFieldsComplete(): Boolean {
        // Reading through view rather than requireView means a missing view yields null, which
        // counts as empty and fails the check.
        val address = view?.findViewById<EditText>(R.id.edittextAddress)?.text
        val city = view?.findViewById<EditText>(R.id.edittextCity)?.text
        val state = view?.findViewById<EditText>(R.id.edittextStateOrProvince)?.text
        val zip = view?.findViewById<EditText>(R.id.edittextZipOrPostalCode)?.text
        // Only emptiness is tested, so a field holding just spaces passes.
        return !address.isNullOrEmpty() && !city.isNullOrEmpty() && !state.isNullOrEmpty() && !zip.isNullOrEmpty()
    }

    /**
     * Passes the entered address to the callback
     */
    private fun goToConfirmPage() {
        val address = view?.findViewById<EditText>(R.id.edittextAddress)?.text?.toString()
        val city = view?.findViewById<EditText>(R.id.edittextCity)?.text?.toString()
        val state = view?.findViewById<EditText>(R.id.edittextStateOrProvince)?.text?.toString()
        val zip = view?.findViewById<EditText>(R.id.edittextZipOrPostalCode)?.text?.toString()
        // With a null callback the values are dropped without notice.
        mCallback?.onAddAddressNextButtonClick(address, city, state, zip)
    }

    /**
     * Interface used to communicate between activities and fragments
     */
    interface AddSchoolAddressFragmentListener {
        /**
         * The four values arrive in this order; this fragment sends them only after each field has
         * passed the non-empty check.
         */
        fun onAddAddressNextButtonClick(address: String?, city: String?, state: String?, zipCode: String?)
    }

    companion object {
        @JvmStatic
        fun newInstance() = AddSchoolAddressFragment()
    }
}
