/*
 * Saves an Attachable to the user's library by asking the server to clone it, then closes with the
 * outcome. createIntent puts the item into the intent. onCreate turns away local files at once.
 * For anything else it starts a UI coroutine that shows a wait indicator and runs the clone call
 * on the IO dispatcher. On success it sets RESULT_OK, finishes and toasts the item's title. On a
 * NetworkError it finishes without a result and shows either a permission message or the generic
 * error toast. The indicator is hidden either way.
 */
package com.edmodo.app.page.library

import android.content.Intent
import android.os.Bundle
import android.view.Window
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SaveToLibraryActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.LibraryItemsService
import com.edmodo.app.model.network.service.oneapi.cloneLibraryItem
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Activity to save an [Attachable] item to the user's Edmodo Library.
 */
class SaveToLibraryActivity : BaseActivity<SaveToLibraryActivityBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val attachable = intent.getParcelableExtra<Attachable>(EXTRA_ATTACHABLE)
        // Local files cannot be cloned on the server, so the activity closes and returns before
        // any request is made.
        if (attachable is LocalFile) {
            ToastUtil.showShort(R.string.local_file_cannot_save_to_library)
            finish()
            return
        }
        launchUI {
            ActivityExtension.showWaitIndicator(
                this@SaveToLibraryActivity,
                true,
                getString(R.string.saving_to_your_library)
            )
            try {
                withIO {
                    val oneAPI = OneAPI.getService<LibraryItemsService>()
                    cloneLibraryItem(oneAPI, attachable)
                }
                setResult(RESULT_OK)
                finish()
                // getParcelableExtra can return null, so the success toast is shown only when
                // there is a title to put in it.
                if (attachable != null) {
                    ToastUtil.showShort(LibraryUserType.libraryOrBackpackRes(R.string.x_downloaded_to_library), attachable.title)
                }
            } catch (networkError: NetworkError) {
                finish()
                val errors = NetworkErrorUtil.getErrors(networkError)
                // When the server's error text contains this message, the more specific permission
                // toast replaces the generic one.
                if (errors != null && errors.contains("Users can only retrieve files that they created or received")) {
                    ToastUtil.showShort(R.string.saving_library_fail_with_permission)
                } else {
                    NetworkErrorHandler.showToast(networkError)
                }
            } finally {
                // Runs after success and after a caught NetworkError alike, so the indicator never
                // outlives the request.
                ActivityExtension.hideWaitIndicator(this@SaveToLibraryActivity)
            }
        }
    }

    override fun createBinding() = SaveToLibraryActivityBinding.inflate(layoutInflater)

    companion object {

        private const val EXTRA_ATTACHABLE = "attachment"

        /**
         * Creates an [Intent] to open this activity.
         *
         * @param item - The [Attachable] to save to Edmodo Library.
         */
        @JvmStatic
        fun createIntent(item: Attachable): Intent {
            return Intent(Edmodo.getInstance(), SaveToLibraryActivity::class.java).apply {
                putExtra(EXTRA_ATTACHABLE, item)
            }
        }
    }
}
