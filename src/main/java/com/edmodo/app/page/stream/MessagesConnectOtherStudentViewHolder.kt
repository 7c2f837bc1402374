/*
 * Banner row that inflates its own layout into the parent and passes any tap on the whole row to
 * onConnectStudentClicked.
 */
package com.edmodo.app.page.stream

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil

class MessagesConnectOtherStudentViewHolder(
    viewGroup: ViewGroup,
    parentStreamBannerClickListener: ParentStreamBannerClickListener?
) : RecyclerView.ViewHolder(ViewUtil.inflateView(LAYOUT_ID, viewGroup)) {

    init {
        itemView.setOnClickListener {
            // With a null listener, a tap does nothing.
            parentStreamBannerClickListener?.onConnectStudentClicked()
        }
    }

    fun setTimelineConnectStudentHeader() {
        // Paints the background white only when the row's layout params carry margins; otherwise
        // the call changes nothing.
        if (itemView.layoutParams is ViewGroup.MarginLayoutParams) {
            itemView.setBackgroundColor(itemView.resources.getColor(R.color.white))
        }
    }

    companion object {
        @LayoutRes
        private val LAYOUT_ID = R.layout.connect_other_student_banner_header
    }
}
