/*
 * Builds one grid cell per connection for a profile section. Each cell shows the avatar and formal
 * name of the user on the other side of the connection from mUserId.
 */
package com.edmodo.app.page.profile.teacher.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.page.profile.view.MoreItemsGridAdapter
import com.edmodo.library.ui.util.ImageUtil

class ConnectionSectionAdapter(
        private val mUserId: Long
) : MoreItemsGridAdapter<Connection>() {
    override fun populateItemGridCell(position: Int, parent: ViewGroup): View {
        // A new view is inflated on every call, with no reuse of earlier cells.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.profile_section_user_grid_item, parent, false)

        val avatarImageView: ImageView = view.findViewById(R.id.imageviewProfilePic)
        val nameTextView: TextView = view.findViewById(R.id.textviewName)

        val user = getItem(position)?.getOtherUser(mUserId)
        // When there is no other user, the cell keeps the layout's own default avatar and name.
        if (user != null) {
            val avatar = user.largeAvatar
            // A null or empty avatar still goes through the loader with an empty path, so both
            // cases reach the same call.
            if (avatar != null && avatar.isNotEmpty()) {
                ImageUtil.loadUserAvatarImage(avatarImageView.context, avatar, avatarImageView)
            } else {
                ImageUtil.loadUserAvatarImage(avatarImageView.context, "", avatarImageView)
            }

            val formalName = user.formalName
            if (formalName.isNotEmpty()) {
                nameTextView.text = formalName
            } else {
                nameTextView.text = ""
            }
        }

        return view
    }
}
