/*
 * Runs a school-creation flow in a three-page ViewPager whose swiping is turned off: a details
 * page, an address page and a country picker, each a fragment that reports back through listener
 * callbacks. The activity keeps the entered fields in its own properties and moves between pages
 * in code. It restores those fields in onCreate and saves them when the system saves state. Once
 * the address page is submitted, it sends every field to the createSchool request on a background
 * thread. It then either returns the created school to the caller or shows an error toast.
 */
package com.edmodo.app.page.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AddSchoolActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.community.fragment.addshool.AddSchoolAddressFragment
import com.edmodo.app.page.community.fragment.addshool.AddSchoolAddressFragment.AddSchoolAddressFragmentListener
import com.edmodo.app.page.community.fragment.addshool.AddSchoolDetailsFragment
import com.edmodo.app.page.community.fragment.addshool.AddSchoolDetailsFragment.AddSchoolDetailsFragmentListener
import com.edmodo.app.page.community.fragment.addshool.SchoolCountriesListFragment
import com.edmodo.app.page.community.fragment.addshool.SchoolCountriesListFragment.SchoolCountriesListFragmentListener
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection
import java.util.Locale

class AddSchoolActivity: BaseActivity<AddSchoolActivityBinding>(), AddSchoolDetailsFragmentListener,
    SchoolCountriesListFragmentListener, AddSchoolAddressFragmentListener {

    /**
     * Page indices must match the positions returned by AddSchoolPagerAdapter.getItem; the country
     * picker sits last at 2 even though it is reached from the details page.
     */
    companion object {

        // Viewpager Page
        const val PAGE_ADD_DETAILS = 0
        const val PAGE_ADD_ADDRESS = 1
        const val PAGE_SELECT_COUNTRY = 2

        // Bundle keys
        private const val KEY_NAME = "name"
        private const val KEY_COUNTRY = "country"
        private const val KEY_ADDRESS = "address"
        private const val KEY_CITY = "city"
        private const val KEY_STATE_OR_PROVINCE = "stateOrProvince"
        private const val KEY_ZIP_OR_POSTAL_CODE = "zipOrPostalCode"
        private const val KEY_START_LEVEL = "startLevel"
        private const val KEY_END_LEVEL = "endLevel"

        /**
         * The intent is built from the application instance rather than a calling activity, so
         * callers need no context of their own.
         */
        fun createIntent(): Intent {
            return Intent(Edmodo.getInstance(), AddSchoolActivity::class.java)
        }

    }

    /**
     * Created in onCreate; stays null until then, so onCountrySelected uses a safe call.
     */
    private var mAdapter: AddSchoolPagerAdapter? = null

    // Add details page
    private var mName: String? = null
    /**
     * Only the country code of this Locale is sent to the server, via mCountry?.country.
     */
    private var mCountry: Locale? = null
    private var mStartLevel: String? = null
    private var mEndLevel: String? = null

    // Add address page
    private var mAddress: String? = null
    private var mCity: String? = null
    private var mStateOrProvince: String? = null
    private var mZipOrPostalCode: String? = null

    override fun onResume() {
        super.onResume()
        setTitle(R.string.add_school_title)
        ActivityExtension.showBackButton(this)
    }

    /**
     * Back navigation follows the logical flow rather than the index order. From the country
     * picker (2) it returns to details (0), from address (1) it steps back to 0, and only on
     * details does it leave the activity.
     */
    override fun onBackPressed() {
        with(binding.viewpager) {
            when (currentItem) {
                PAGE_SELECT_COUNTRY -> {
                    currentItem = PAGE_ADD_DETAILS
                }
                0 -> {
                    super.onBackPressed()
                }
                else -> {
                    currentItem -= 1
                }
            }
        }
    }

    /**
     * All entered fields, including mStartLevel and mEndLevel, are saved so they survive
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_NAME, mName)
        outState.putString(KEY_START_LEVEL, mStartLevel)
        outState.putString(KEY_END_LEVEL, mEndLevel)
        outState.putSerializable(KEY_COUNTRY, mCountry)
        outState.putString(KEY_ADDRESS, mAddress)
        outState.putString(KEY_CITY, mCity)
        outState.putString(KEY_STATE_OR_PROVINCE, mStateOrProvince)
        outState.putString(KEY_ZIP_OR_POSTAL_CODE, mZipOrPostalCode)
        // The fields are written before super, into the same bundle that onCreate reads back.
        super.onSaveInstanceState(outState)
    }

    override fun onChangeCountryContainerClick() {
        binding.viewpager.currentItem = PAGE_SELECT_COUNTRY
    }

    /**
     * Lets the details page supply an initial country without changing the page.
     */
    override fun onSetDefaultCountry(country: Locale?) {
        mCountry = country
    }

    /**
     * Only the details page calls this, so the four details fields are stored here and never
     * changed by the address page.
     */
    override fun onAddDetailsNextButtonClick(name: String?, country: Locale?, startLevel: String?, endLevel: String?) {
        with(binding) {
            viewpager.currentItem = PAGE_ADD_ADDRESS
        }
        mName = name
        mCountry = country
        mStartLevel = startLevel
        mEndLevel = endLevel
    }

    /**
     * The picker's choice is pushed into the details fragment so its display matches mCountry.
     */
    override fun onCountrySelected(country: Locale?) {
        with(binding) {
            viewpager.currentItem = PAGE_ADD_DETAILS
            mAdapter?.setCountrySelected(country)
            mCountry = country
        }
    }

    /**
     * The address fields are stored before the coroutine starts so the request reads the latest
     * values. Only NetworkError is caught, so any other failure from the request is not handled
     * here.
     */
    override fun onAddAddressNextButtonClick(address: String?, city: String?, state: String?, zipCode: String?) {
        mAddress = address
        mCity = city
        mStateOrProvince = state
        mZipOrPostalCode = zipCode
        launchUI {
            try {
                // The request runs in withIO while the result and error handling that follow run
                // on the UI coroutine.
                val school = withIO {
                    OneAPI.getService().createSchool(
                        mName, mAddress, mCity, mStateOrProvince, mZipOrPostalCode, mCountry?.country, mStartLevel, mEndLevel
                    )
                }
                val intent = Intent()
                // The created school goes back to the caller under the "school" extra with
                // RESULT_OK.
                intent.putExtra("school", school)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } catch (e: NetworkError) {
                // Only a 400 response is checked for a known validation message. For example, a
                // 400 whose error text contains the zip-code error string, ignoring case, shows
                // the invalid-zip toast. Any other 400 or status code falls through to the generic
                // toast and log.
                if (e.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    val errors = NetworkErrorUtil.getErrors(e)
                    if (errors.isNullOrEmpty()) {
                        NetworkErrorHandler.showToast(e)
                        LogUtil.e(e) { "Unable to create school." }
                    } else if (errors.contains(getString(R.string.error_add_school_with_zip_code), true)) {
                        ToastUtil.showShort(R.string.invalid_zip_code)
                    } else {
                        NetworkErrorHandler.showToast(e)
                        LogUtil.e(e) { "Unable to create school." }
                    }
                } else {
                    NetworkErrorHandler.showToast(e)
                    LogUtil.e(e) { "Unable to create school." }
                }
            }
        }
    }

    override fun createBinding(): AddSchoolActivityBinding {
        return AddSchoolActivityBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // State is restored before the adapter is created, so fields typed before recreation are
        // kept for the final request.
        if (savedInstanceState != null) {
            mName = savedInstanceState.getString(KEY_NAME)
            mCountry = savedInstanceState.getSerializable(KEY_COUNTRY) as Locale?
            mAddress = savedInstanceState.getString(KEY_ADDRESS)
            mCity = savedInstanceState.getString(KEY_CITY)
            mStateOrProvince = savedInstanceState.getString(KEY_STATE_OR_PROVINCE)
            mZipOrPostalCode = savedInstanceState.getString(KEY_ZIP_OR_POSTAL_CODE)
            mStartLevel = savedInstanceState.getString(KEY_START_LEVEL)
            mEndLevel = savedInstanceState.getString(KEY_END_LEVEL)
        }

        with(binding) {
            // With swiping turned off, pages change only through the callbacks and onBackPressed,
            // which keeps the stored fields in step with the flow.
            viewpager.setSwipeEnabled(false)
            viewpager.setOnPageChangeListener(object: ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // The title follows the visible page, and onResume sets the details/address title
                // again.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        PAGE_ADD_DETAILS, PAGE_ADD_ADDRESS -> {
                            setTitle(R.string.add_school_title)
                        }
                        PAGE_SELECT_COUNTRY -> {
                            setTitle(R.string.txt_select_country)
                        }
                        else -> {
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        // The keyboard is hidden only after the scroll settles on the country
                        // picker, so the text fields of the previous page do not leave it open.
                        ViewPager.SCROLL_STATE_IDLE -> {
                            if (viewpager.currentItem == PAGE_SELECT_COUNTRY) DeviceUtil.hideVirtualKeyboard(ActivityExtension.getActivity(this@AddSchoolActivity), viewpager)
                        }
                    }
                }
            })
            mAdapter = AddSchoolPagerAdapter(supportFragmentManager)
            viewpager.adapter = mAdapter
        }
    }

    /**
     * All three fragments are built up front and handed back by getItem as they are.
     */
    private class AddSchoolPagerAdapter(fm: FragmentManager): RegisteredFragmentPagerAdapter(fm) {
        private val mAddSchoolDetailsFragment = AddSchoolDetailsFragment.newInstance()
        private val mSchoolCountriesListFragment = SchoolCountriesListFragment.newInstance()
        private val mAddSchoolAddressFragment = AddSchoolAddressFragment.newInstance()
        private val mPagerFragmentManager = fm

        /**
         * Must equal the number of page constants.
         */
        override fun getCount() = 3

        override fun getItem(position: Int): Fragment {
            return when(position) {
                PAGE_ADD_DETAILS -> {
                    mAddSchoolDetailsFragment
                }
                PAGE_ADD_ADDRESS -> {
                    mAddSchoolAddressFragment
                }
                else -> {
                    mSchoolCountriesListFragment
                }
            }
        }

        /**
         * The method first looks for a details fragment already held by the fragment manager,
         * since after recreation that restored instance is the one on screen rather than the one
         * built here. It falls back to its own instance otherwise. A null country is ignored.
         */
        fun setCountrySelected(country: Locale?) {
            val detailsFragment = mPagerFragmentManager.fragments.filterIsInstance<AddSchoolDetailsFragment>().firstOrNull()
                ?: mAddSchoolDetailsFragment
            country?.let { detailsFragment.setCountrySelected(it) }
        }

    }

}
