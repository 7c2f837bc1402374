package com.edmodo.app.page.stream.recipients.views

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.User

/**
 * ViewHolder for loading parent item in drop down (students/small group)
 */
object RecipientDropDownLoadingViewHolder {

    /**
     * Int.MIN_VALUE is used as the id so the placeholder row can be told apart from a real user by
     * id.
     */
    const val ID_LOADING_ITEM = Int.MIN_VALUE

    val LAYOUT_ID: Int = R.layout.recipient_drop_down_loading_item

    /**
     * Create a dummy user object which represent loading hint
     */
    val loadingUser: User
        get() = User(ID_LOADING_ITEM.toLong())
}
