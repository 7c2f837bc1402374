/*
 * Click listener that sends a library storage "learn more" tracking event, then opens a web view
 * activity from the given fragment, titled with library_info_help2 and loading the configured help
 * library path.
 */
package com.edmodo.app.page.profile.settings

import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.track.TrackLibraryStorage
import com.edmodo.app.util.ActivityUtil

class HelpLinkLibraryInfo2ClickListener(
    private val fragment: SettingsFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The event is sent before the activity is started.
        TrackLibraryStorage.LibraryStorageLearnMoreClick().send()

        ActivityUtil.startActivity(fragment, EdmodoWebViewActivity.createIntent(
            fragment.getString(R.string.library_info_help2),
            AppSettings.current.helpLibraryPath,
            null))
    }
}
