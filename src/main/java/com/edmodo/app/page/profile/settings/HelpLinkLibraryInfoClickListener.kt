/*
 * Click listener that sends the same tracking event and opens the same help path as its
 * library_info_help2 counterpart; only the title resource, library_info_help, differs.
 */
package com.edmodo.app.page.profile.settings

import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.track.TrackLibraryStorage
import com.edmodo.app.util.ActivityUtil

class HelpLinkLibraryInfoClickListener(
    private val fragment: SettingsFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        TrackLibraryStorage.LibraryStorageLearnMoreClick().send()

        ActivityUtil.startActivity(fragment, EdmodoWebViewActivity.createIntent(
            fragment.getString(R.string.library_info_help),
            AppSettings.current.helpLibraryPath,
            null))
    }
}
