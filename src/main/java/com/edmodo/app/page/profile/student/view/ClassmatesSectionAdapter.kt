/*
 * Builds the classmates grid cells for a profile section on top of MoreItemsGridAdapter. For each
 * position it inflates a new cell, loads the user's avatar and sets a name. A generic student
 * label stands in when the user has no formal name.
 */
package com.edmodo.app.page.profile.student.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.profile.view.MoreItemsGridAdapter
import com.edmodo.library.ui.util.ImageUtil

class ClassmatesSectionAdapter : MoreItemsGridAdapter<User>() {

    override fun populateItemGridCell(position: Int, parent: ViewGroup): View {
        // A new view is inflated on every call; no earlier cell is reused.
        val cellView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.profile_section_user_grid_item, parent, false)

        val user: User? = getItem(position)

        // Load profile pic.
        val imageView=cellView.findViewById<ImageView>(R.id.imageviewProfilePic)
        // user may be null here, in which case null is passed as the avatar.
        ImageUtil.loadUserAvatarImage(imageView.context, user?.largeAvatar, imageView)

        // Set name.
        val nameTextView=cellView.findViewById<TextView>(R.id.textviewName)
        val formalName = user?.formalName
        // Both a null user and an empty formalName fall back to the string resource; for example,
        // formalName "" shows R.string.student.
        if (formalName.isNullOrEmpty()) {
            nameTextView.setText(R.string.student)
        } else {
            nameTextView.text = formalName
        }

        return cellView
    }
}
