package com.edmodo.app.page.profile.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.fragment_edit_location.*

class EditLocationFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_edit_location

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setLocationText(Session.getCurrentUserLocation())

        tvLocation.setOnClickListener {
            ActivityUtil.startActivityForResult(this, ManualLocationActivity.createIntent(),
                    REQUEST_CODE_PICK_LOCATION)
        }

        btnSave.setOnClickListener { sendUpdateRequest() }
    }

    private fun setLocationText(locationName: String?) {
        tvLocation.text = locationName
        // Save button can only be enabled when we change the location.
        btnSave.isEnabled = locationName != Session.getCurrentUserLocation()
    }

    private fun sendUpdateRequest() {
        val currentLocation = Session.getCurrentUserLocation()
        val locationName = tvLocation.text as String?

        // As on the interests page, only a text shaped like "City, CC" is sent; one without a
        // comma (or empty) saves nothing.
        if (locationName == null || locationName == currentLocation || !locationName.contains(',')) {
            return
        }

        // The picked text is split on its first comma into region and country parts.
        val chosenLocation = locationName.substring(0, locationName.indexOf(','))
        val countryName = locationName.substring(locationName.indexOf(',') + 1)
        // Country id is at most the first two characters of the trimmed country part.
        val countryId = countryName.trim().let { it.substring(0, it.length.coerceAtMost(2)) }

        launchUI {
            try {
                showWaitIndicator()
                withIO {
                    OneAPI.getService().updateUserLocation(region = chosenLocation, countryId = countryId)
                }

                // The session is updated only after the request returns, so a failed call leaves
                // the old location and the Save button enabled for a retry.
                Session.setCurrentUserLocation(locationName)
                btnSave.isEnabled = false
                ToastUtil.showShort(R.string.save_success)
            } finally {
                hideWaitIndicator()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PICK_LOCATION && resultCode == Activity.RESULT_OK) {
            // A missing extra gives null, which differs from a stored location and enables Save,
            // but the save itself then does nothing.
            setLocationText(data?.getStringExtra("location_name"))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val REQUEST_CODE_PICK_LOCATION = 1

        @JvmStatic
        fun newInstance() = EditLocationFragment()
    }
}
