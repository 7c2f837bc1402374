/*
 * Supplies the layout and a User made only to mark the drop-down's loading row. That row is told
 * apart from real users only by comparing its id with ID_LOADING_ITEM.
 */
package com.edmodo.androidlibrary.recipients.views;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.User;

/**
 * The "loading" row of the recipients drop-down (while students or small groups load). It has no
 * view holder: the row is a placeholder user told apart by its id.
 */
public class RecipientDropDownLoadingViewHolder {

    /**
     * Id of the placeholder user, so the row can be told apart from a real user.
     */
    public static final int ID_LOADING_ITEM = Integer.MIN_VALUE;

    public static final int LAYOUT_ID = R.layout.recipient_drop_down_loading_item;

    /**
     * Private constructor: the class holds only constants and a factory method.
     */
    private RecipientDropDownLoadingViewHolder() {
    }

    /**
     * @return A placeholder user that stands for the loading row.
     */
    public static User getLoadingUser() {
        // A new User on each call, with id Integer.MIN_VALUE and the other four constructor
        // arguments null.
        return new User(ID_LOADING_ITEM, null, null, null, null);
    }
}
