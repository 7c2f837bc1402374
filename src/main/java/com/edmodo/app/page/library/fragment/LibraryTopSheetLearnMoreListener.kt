/*
 * Handles a tap on the library top sheet's learn-more control by recording an analytics event and
 * then starting the web view activity from the fragment it holds. That fragment must be attached
 * when the tap comes, since getString reads its resources.
 */
package com.edmodo.app.page.library.fragment

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.track.TrackLibraryStorage
import com.edmodo.app.util.ActivityUtil

/**
 * Holds the fragment only to read a string and start the activity; the clicked view is ignored, so
 * one instance can serve several views.
 */
class LibraryTopSheetLearnMoreListener(private val fragment: LibraryTopSheetFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The click is tracked before the help page opens.
        TrackLibraryStorage.LibraryStorageLearnMoreClick().send()

        // Opens the library help URL from the current AppSettings in the app's web view, titled
        // with library_info_help.
        ActivityUtil.startActivity(
            fragment,
            EdmodoWebViewActivity.createIntent(
                fragment.getString(R.string.library_info_help),
                AppSettings.current.helpLibraryPath,
                null
            )
        )
    }
}
