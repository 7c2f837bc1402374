package com.edmodo.app.page.launch.share

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.app.util.ToastUtil

/**
 * Parses share intents coming from other apps and forwards the shared content to the listener
 */
class ShareIntentManager(private val mContext: Context, private val mListener: ShareIntentManagerListener) {

    /**
     * Receives the content parsed from a share intent
     */
    interface ShareIntentManagerListener {

        fun onSharedFromOtherApp(attachable: Attachable?)

        fun onSharedMultipleFromOtherApp(attachables: List<Attachable>)
    }

    /**
     * Any action other than a single or multiple send is ignored, so nothing reaches the listener
     * for it.
     */
    fun handleShareIntent(intent: Intent?) =
            when (intent?.action) {
                Intent.ACTION_SEND -> handleSend(intent)
                // The action was matched on a non-null intent, so the intent cannot be null here.
                Intent.ACTION_SEND_MULTIPLE -> handleSendMultiple(intent!!)
                else -> {
                }
            }

    private fun handleSend(intent: Intent?) {
        if (intent == null || intent.type == null) {
            return
        }

        var uri: Uri? = null
        when (intent.type) {
            // Both plain and HTML text go through the same path, and the whole text is used as
            // both link values.
            TYPE_TEXT_PLAIN, TYPE_TEXT_HTML ->
                //There is plain text
                intent.getStringExtra(Intent.EXTRA_TEXT).let {
                    if (!it.isNullOrEmpty()) {
                        //Create Link for text
                        mListener.onSharedFromOtherApp(Link(it, it))
                        // A non-empty text wins, so a stream sent along with it is never read.
                        return
                    }
                    //No text to share, fall back to the shared stream if there is one
                    if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                        uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                    }
                }
            else -> //There is file or picture to share
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)
        }

        //Create LocalFile for picture or file
        uri?.let {
            // Permission is granted before the stream is read, because reading the file needs
            // access to the uri.
            PermissionsUtil.grantUriPermission(mContext, it)
            try {
                mListener.onSharedFromOtherApp(AttachmentsUtil.createLocalFile(mContext, it, true))
            } catch (e: SecurityException) {
                ToastUtil.showLong(R.string.share_failed_error_tip)
                mListener.onSharedFromOtherApp(null)
            }
        }
    }

    /**
     * Handles several streams shared at once; streams that can't be read are skipped
     */
    private fun handleSendMultiple(intent: Intent) =
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).let {
                if (!it.isNullOrEmpty()) {

                    val attachables = it!!.mapNotNull { uri ->
                        PermissionsUtil.grantUriPermission(mContext, uri)
                        try {
                            AttachmentsUtil.createLocalFile(mContext, uri, true)
                        } catch (e: SecurityException) {
                            null
                        }
                    }

                    // Fewer attachables than uris means at least one stream was skipped, and one
                    // toast covers all of them.
                    if (attachables.size < it.size) {
                        ToastUtil.showLong(R.string.share_failed_error_tip)
                    }

                    // Only reached for a non-empty uri list, but the list passed on may be empty
                    // if every stream failed.
                    mListener.onSharedMultipleFromOtherApp(attachables)
                }
            }

    companion object {
        private const val TYPE_TEXT_PLAIN = "text/plain"
        private const val TYPE_TEXT_HTML = "text/html"
    }
}
