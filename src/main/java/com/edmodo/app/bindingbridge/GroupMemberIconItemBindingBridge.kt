/*
 * Lets a member icon row treat four layouts as one binding. Each factory inflates one layout and
 * copies its root and avatar into this type, plus the more overlay for the first-icon layouts. A
 * non-null ivMore marks a first-icon layout, but the normal and small layouts can't be told apart
 * through this type.
 */
package com.edmodo.app.bindingbridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.edmodo.androidlibrary.databinding.GroupMemberIconItemBinding
import com.edmodo.androidlibrary.databinding.GroupMemberIconItemFirstBinding
import com.edmodo.androidlibrary.databinding.GroupMemberIconItemSmallBinding
import com.edmodo.androidlibrary.databinding.GroupMemberIconItemSmallFirstBinding

/**
 * One binding type over the four member icon layouts: normal or small, and the first icon of the
 * row, which also has the "more" overlay (null in the others).
 */
class GroupMemberIconItemBindingBridge private constructor(
    private val rootView: View,
    val ivAvatar: ImageView,
    val ivMore: ImageView? = null
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The parent's context is used so that the inflated views pick up its theme.
         */
        private fun inflater(parent: ViewGroup) = LayoutInflater.from(parent.context)

        @JvmStatic
        fun createBinding(parent: ViewGroup) =
            GroupMemberIconItemBinding.inflate(inflater(parent), parent, false)
                .run { GroupMemberIconItemBindingBridge(root, ivAvatar) }

        @JvmStatic
        fun createFirstBinding(parent: ViewGroup) =
            GroupMemberIconItemFirstBinding.inflate(inflater(parent), parent, false)
                .run { GroupMemberIconItemBindingBridge(root, ivAvatar, ivMore) }

        @JvmStatic
        fun createSmallBinding(parent: ViewGroup) =
            GroupMemberIconItemSmallBinding.inflate(inflater(parent), parent, false)
                .run { GroupMemberIconItemBindingBridge(root, ivAvatar) }

        @JvmStatic
        fun createSmallFirstBinding(parent: ViewGroup) =
            GroupMemberIconItemSmallFirstBinding.inflate(inflater(parent), parent, false)
                .run { GroupMemberIconItemBindingBridge(root, ivAvatar, ivMore) }
    }
}
