/*
 * Shows or hides the storage banner at the top of the library list, based on the storage status
 * string of a LibraryStorage. For the warning and exceeded states, setItem picks an icon, message
 * and background and hands them to setData. setData builds the message text with a tappable
 * learn-more link. Any other status hides the banner views.
 */
package com.edmodo.app.page.library.view

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LibraryStorageInfoItemBinding
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.LibraryStorage
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.track.TrackLibraryStorage
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText
import com.edmodo.library.ui.adapter.BaseViewHolder

/**
 * Library storage view holder. It is a header view of the Library list. {@see LibraryItemsAdapter}.
 * It display a warning information to indicate user Library space is exceed or approached its quota.
 */
class LibraryStorageInfoViewHolder(override val binding: LibraryStorageInfoItemBinding) :
    BaseViewHolder(binding) {
    fun setItem(libraryStorage: LibraryStorage?) {
        // A null storage returns before touching any view, so a recycled holder keeps whatever
        // visibility and text it was last bound with.
        if (libraryStorage == null) {
            return
        }
        val context = itemView.context
        val storageStatus = libraryStorage.storageStatus

        // Matching is exact and case-sensitive against STATUS_WARNING and STATUS_EXCEED; a null or
        // any other status falls to the else branch.
        when (storageStatus) {
            STATUS_WARNING -> {
                binding.llLibraryStorageInfo.visibility = View.VISIBLE
                binding.tvDetail.visibility = View.VISIBLE
                binding.ivIcon.visibility = View.VISIBLE
                setData(
                    context,
                    R.drawable.svg_ic_warning_yellow,
                    R.string.library_warning_info,
                    R.drawable.shape_border_left_core_yellow2
                )
            }

            STATUS_EXCEED -> {
                binding.llLibraryStorageInfo.visibility = View.VISIBLE
                binding.tvDetail.visibility = View.VISIBLE
                binding.ivIcon.visibility = View.VISIBLE
                setData(
                    context,
                    R.drawable.svg_ic_error_red,
                    R.string.library_error_info,
                    R.drawable.shape_border_left_core_red
                )
            }

            else -> {
                binding.llLibraryStorageInfo.visibility = View.GONE
                binding.tvDetail.visibility = View.GONE
                binding.ivIcon.visibility = View.GONE
            }
        }
    }

    private fun setData(context: Context, iconId: Int, textId: Int, bgId: Int) {
        // The link text is the lowercase learn-more string in blue2. Its click sends the tracking
        // event first, then opens a web view titled with the same message and pointed at the
        // current settings' library help path.
        val linkifiedText = LinkifiedText(context.getString(R.string.learn_more_lowercase),
            R.color.blue2,
            false,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    TrackLibraryStorage.LibraryStorageLearnMoreClick().send()
                    val intent = EdmodoWebViewActivity.createIntent(
                        context.getString(textId),
                        AppSettings.current.helpLibraryPath,
                        null
                    )
                    ActivityUtil.startActivity(context, intent)
                }
            })
        binding.tvDetail.text = LinkUtil.linkifyString(context.getString(textId), linkifiedText)
        // LinkMovementMethod lets the TextView pass taps to clickable spans in its text; the
        // learn-more link depends on it.
        binding.tvDetail.movementMethod = LinkMovementMethod.getInstance()
        binding.ivIcon.setImageResource(iconId)
        binding.llLibraryStorageInfo.setBackgroundResource(bgId)
    }

    companion object {
        /**
         * These are compared with storageStatus in setItem, so they must match the values a
         * LibraryStorage carries exactly.
         */
        const val STATUS_WARNING = "WARNING"
        const val STATUS_EXCEED = "EXCEED"
    }
}
