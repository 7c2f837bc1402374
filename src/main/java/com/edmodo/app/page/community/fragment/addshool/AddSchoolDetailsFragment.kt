/*
 * Collects a school's name, country and grade range for the add-school flow and hands them to the
 * host activity, which must implement the nested listener. onAttach stores that host,
 * onViewCreated reports the current country to it, and the Next button sends the name, the country
 * and the keys of the levels picked on the range bar. Grade levels come from group metadata, which
 * refreshData fetches when nothing was restored. setGradeLevels then sizes the range bar and
 * mirrors its thumb indices into fields that goToAddressPage reads. The country and the metadata
 * survive recreation through the saved-instance bundle.
 */
package com.edmodo.app.page.community.fragment.addshool

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.GroupLevel
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.RangeBarUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.rangebar.RangeBar

import java.util.Locale

class AddSchoolDetailsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stays null when the context does not implement the listener; every callback uses a safe
     * call, so it is then skipped without error.
     */
    private var mCallback: AddSchoolDetailsFragmentListener? = null

    private var mGroupMetadata: GroupMetadata? = null

    private var mCountry: Locale? = null
    private var mLevels: List<GroupLevel?>? = null

    /**
     * These copy the range bar's thumb positions, updated by its change listener, so
     * goToAddressPage can read the selection without querying the view.
     */
    private var mLeftThumbIndex: Int = 0
    private var mRightThumbIndex: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is AddSchoolDetailsFragmentListener) {
            mCallback = context
        } else {
            // The exception is logged instead of thrown, so the fragment still runs with no host
            // to notify.
            ExceptionLogUtil.log(ClassCastException("$context must implement AddSchoolDetailsFragmentListener."))
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.add_school_details_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.edittextSchoolName)?.requestFocus()


        val titleTextView = requireView().findViewById<TextView>(R.id.textviewCountry)
        titleTextView?.setOnClickListener(this)
        // onCreate always fills mCountry, either from saved state or from the device locale, so a
        // country name shows before the user picks one.
        requireView().findViewById<TextView>(R.id.textviewCountry)?.text = mCountry?.displayCountry
        mCallback?.onSetDefaultCountry(mCountry);

        val rangeBar = requireView().findViewById<RangeBar>(R.id.rangebarGradeLevel)
        RangeBarUtil.configureRangeBar(rangeBar)

        val nextButton = requireView().findViewById<Button>(R.id.buttonNext)
        nextButton?.setOnClickListener(this)

        // onCreate restores the metadata after recreation, so the network is called only when
        // nothing was saved.
        if (mGroupMetadata == null) {
            refreshData()
        } else {
            setGradeLevels()
            showNormalView()
        }
    }

    override fun getTitle(): String {
        return getString(R.string.add_school_title)
    }

    override fun onClick(view: View) {
        val viewID = view.id
        if (viewID == R.id.textviewCountry) {
            mCallback?.onChangeCountryContainerClick()
        } else if (viewID == R.id.buttonNext) {
            if (areAllFieldsComplete()) {
                goToAddressPage()
            } else {
                ToastUtil.showShort(R.string.fill_in_all_fields)
            }
        }
    }

    fun setCountrySelected(country: Locale) {

        mCountry = country
        val textViewCountry = requireView().findViewById<TextView>(R.id.textviewCountry)
        textViewCountry?.text = country.displayCountry
    }

    override fun refreshData() {
        showLoadingView()

        // The request runs on the IO dispatcher through withIO, and the view updates run back on
        // the UI coroutine. Only NetworkError is caught and shown as the error view.
        launchUI {
            try {
                // Get grade levels that can be set for a group.
                mGroupMetadata = withIO {
                    OneAPI.getService().getGroupMetadata()
                }
                setGradeLevels()
                showNormalView()
            } catch (e: NetworkError) {
                showErrorView(e)
            }


        }
    }

    /**
     * Sets the tick count to the number of levels, so 13 levels give 13 ticks. It then reads the
     * bar's current thumbs and shows the matching names. It needs the view to exist, because it
     * uses requireView.
     */
    private fun setGradeLevels() {
        // Configure rangebar
        mLevels = mGroupMetadata?.levels
        // With no levels, the tick count stays as RangeBarUtil configured it, and the label is
        // left unchanged.
        if (mLevels != null) {
            requireView().findViewById<RangeBar>(R.id.rangebarGradeLevel)?.tickCount = mLevels?.size ?: 0
        }
        mLeftThumbIndex = requireView().findViewById<RangeBar>(R.id.rangebarGradeLevel)?.leftIndex ?: 0
        mRightThumbIndex = requireView().findViewById<RangeBar>(R.id.rangebarGradeLevel)?.rightIndex ?: 0

        requireView().findViewById<TextView>(R.id.textviewGradeRange)?.run {
            setGradeLevelText(this, mLevels, mLeftThumbIndex, mRightThumbIndex)

        }

        // Set grade levels text on range change listener.
        requireView().findViewById<RangeBar>(R.id.rangebarGradeLevel)?.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {

            // Updates the label and the stored indices together, so the text matches what
            // goToAddressPage will send.
            override fun onIndexChangeListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {


                requireView().findViewById<TextView>(R.id.textviewGradeRange)?.run {
                    setGradeLevelText(this, mLevels, leftThumbIndex, rightThumbIndex)
                }

                mLeftThumbIndex = leftThumbIndex
                mRightThumbIndex = rightThumbIndex
            }
        })
    }


    /**
     * Determines if all required fields have been completed.
     *
     */
    private fun areAllFieldsComplete(): Boolean {
        // True only when the name field is found and holds non-whitespace text. A missing field
        // counts as incomplete. Country and grade range are not checked here.
        return !(requireView().findViewById<EditText>(R.id.edittextSchoolName)?.text?.isBlank()
                ?: true)
    }

    private fun goToAddressPage() {
        val schoolName = requireView().findViewById<EditText>(R.id.edittextSchoolName)?.text?.toString()
        // Clamps the thumb index into the list, so index 7 with 5 levels picks index 4. For an
        // empty list, lastIndex is -1 and coerceAtLeast(0) makes the range 0..0; getOrNull(0) then
        // returns null, so both keys become null.
        val startLevel = mLevels?.getOrNull(mLeftThumbIndex.coerceIn(0, mLevels?.lastIndex?.coerceAtLeast(0) ?: 0))?.key
        val endLevel = mLevels?.getOrNull(mRightThumbIndex.coerceIn(0, mLevels?.lastIndex?.coerceAtLeast(0) ?: 0))?.key

        mCallback?.onAddDetailsNextButtonClick(schoolName, mCountry, startLevel, endLevel)
    }


    /**
     * Implemented by the host activity. It is told about country taps, about the initial country,
     * and about the completed details.
     */
    interface AddSchoolDetailsFragmentListener {

        fun onChangeCountryContainerClick()

        fun onSetDefaultCountry(country: Locale?)

        fun onAddDetailsNextButtonClick(schoolName: String?, country: Locale?, startLevel: String?, endLevel: String?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mGroupMetadata = savedInstanceState.getParcelable(KEY_GROUP_METADATA)
            mCountry = savedInstanceState.getSerializable(KEY_COUNTRY) as? Locale
        }

        if (mCountry == null) {
            // Fall back to the device locale.
            mCountry = Locale.getDefault()
        }
    }

    /**
     * The metadata is stored as a Parcelable and the Locale as a Serializable, matching how
     * onCreate reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_GROUP_METADATA, mGroupMetadata)
        outState.putSerializable(KEY_COUNTRY, mCountry)
        super.onSaveInstanceState(outState)
    }

    companion object {

        private const val KEY_GROUP_METADATA = "groupMetadata"

        private const val KEY_COUNTRY = "country"

        @JvmStatic
        fun newInstance(): AddSchoolDetailsFragment {
            return AddSchoolDetailsFragment()
        }

        /**
         * Writes one name when both thumbs resolve to the same level name, and otherwise formats
         * both through the x_dash_y string. Indices are clamped with coerceIn, so 9 with 6 levels
         * reads index 5. A null or empty list leaves the text untouched.
         */
        private fun setGradeLevelText(textView: TextView, levels: List<GroupLevel?>?, leftThumbIndex: Int, rightThumbIndex: Int) {
            if (levels.isNullOrEmpty()){
                return
            }

            val startLevel = levels[leftThumbIndex.coerceIn(levels.indices)]?.name
            val endLevel = levels[rightThumbIndex.coerceIn(levels.indices)]?.name

            if (startLevel == endLevel) {
                textView.text = startLevel
            } else {
                textView.text = textView.resources.getString(R.string.x_dash_y, startLevel, endLevel)
            }
        }
    }
}
