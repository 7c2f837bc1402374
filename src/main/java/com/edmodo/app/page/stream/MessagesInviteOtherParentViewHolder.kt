/*
 * Banner row for inviting another parent. It wraps a view that is already inflated, expected from
 * LAYOUT_ID, and sends whole-row taps to onInviteClicked; a null listener ignores them.
 */
package com.edmodo.app.page.stream

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R

class MessagesInviteOtherParentViewHolder(
    itemView: View,
    parentStreamBannerClickListener: ParentStreamBannerClickListener?
) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener {
            parentStreamBannerClickListener?.onInviteClicked()
        }
    }

    companion object {
        @LayoutRes
        val LAYOUT_ID = R.layout.invite_other_parent_banner_header
    }
}
