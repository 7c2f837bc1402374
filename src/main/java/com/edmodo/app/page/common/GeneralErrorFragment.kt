/*
 * Builds the whole error view from the arguments that newInstance writes. onCreateView reads them
 * once to fill the texts, the image and the button, and onViewCreated reads the back-button flag
 * to set up the host activity's toolbar. Every string argument may be absent, and each absent one
 * falls back to a resource string, so a caller can pass only the status code. The button does
 * nothing of its own; each click goes to whichever Callback is found at that moment.
 */
package com.edmodo.app.page.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.GeneralErrorFragmentBinding
import com.edmodo.app.base.ActivityExtension
import com.edmodo.library.core.kotlin.applyArguments
import java.net.HttpURLConnection

/**
 * The error state of a page, shown in its state view container: a title, a message (by default
 * one that fits the HTTP status code), an optional image and description, and a button whose click
 * goes to the [Callback] (the parent fragment, else the activity), which retries by default.
 */
class GeneralErrorFragment : Fragment() {

    /**
     * Told when the error's button is clicked.
     */
    interface Callback {
        fun onErrorRetryButtonClick(v: View)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // A missing status code reads as 0, which matches none of the codes checked below, so the
        // general message is used.
        val statusCode = args.getInt(KEY_STATUS_CODE)
        val binding = GeneralErrorFragmentBinding.inflate(inflater, container, false)
        val imageResId = args.getInt(KEY_IMAGE_RES_ID)
        // A resource id of 0 means no image, because newInstance stores null as 0; the view is
        // hidden instead of being given an invalid id.
        binding.imageViewError.isVisible = imageResId != 0
        if (imageResId != 0) {
            binding.imageViewError.setImageResource(imageResId)
        }
        binding.textViewErrorTitle.text = args.getString(KEY_TITLE) ?: getString(R.string.error)
        // Only 403 (HTTP_FORBIDDEN) picks the access-permission text, so 404 or 500, for example,
        // gets the general error text; a message passed in always wins over both.
        binding.textViewErrorMessage.text = args.getString(KEY_MESSAGE) ?: getString(
            if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) R.string.access_permission else R.string.error_general
        )
        val description = args.getString(KEY_ERROR_DESCRIPTION)
        // Only a null description hides its view; an empty string still shows the view, with
        // nothing in it.
        binding.textViewErrorDescription.isVisible = description != null
        binding.textViewErrorDescription.text = description
        binding.buttonErrorAction.text = args.getString(KEY_BUTTON_TEXT) ?: getString(R.string.retry)
        // The callback is looked up at each click, not when the view is built, so it follows
        // whichever parent or activity hosts the fragment then; if neither implements Callback,
        // the click does nothing.
        binding.buttonErrorAction.setOnClickListener { v ->
            ((parentFragment as? Callback) ?: (activity as? Callback))?.onErrorRetryButtonClick(v)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.let {
            // When the flag is missing from the arguments it reads as true, the same as
            // newInstance's default.
            if (requireArguments().getBoolean(KEY_SHOW_BACK_BUTTON, true)) {
                ActivityExtension.showBackButton(it)
            } else {
                ActivityExtension.hideBackButton(it)
            }
        }
    }

    companion object {
        private const val KEY_STATUS_CODE = "status_code"
        private const val KEY_IMAGE_RES_ID = "image_res_id"
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_ERROR_DESCRIPTION = "error_description"
        private const val KEY_BUTTON_TEXT = "button_text"
        private const val KEY_SHOW_BACK_BUTTON = "show_back_button"

        /**
         * @param statusCode the HTTP status code of the failed request
         * @param imageResId an image shown above the texts; null or 0 shows none
         * @param showBackButton whether the activity's toolbar offers its back button meanwhile
         */
        @JvmStatic
        fun newInstance(
            statusCode: Int,
            imageResId: Int? = null,
            title: String? = null,
            message: String? = null,
            errorDescription: String? = null,
            buttonText: String? = null,
            showBackButton: Boolean = true
        ): GeneralErrorFragment = GeneralErrorFragment().applyArguments {
            putInt(KEY_STATUS_CODE, statusCode)
            // Null is stored as 0, the value onCreateView treats as no image.
            putInt(KEY_IMAGE_RES_ID, imageResId ?: 0)
            putString(KEY_TITLE, title)
            putString(KEY_MESSAGE, message)
            putString(KEY_ERROR_DESCRIPTION, errorDescription)
            putString(KEY_BUTTON_TEXT, buttonText)
            putBoolean(KEY_SHOW_BACK_BUTTON, showBackButton)
        }
    }
}
