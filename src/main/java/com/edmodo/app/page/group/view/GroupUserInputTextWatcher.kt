/*
 * Copies each text change from an input field into one field of a Group and then notifies the
 * listener. The target passed at construction picks the field: TARGET_DESCRIPTION writes
 * description, and any other value writes title.
 */
package com.edmodo.app.page.group.view

import android.text.Editable

import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.widget.base.TextWatcherAdapter

class GroupUserInputTextWatcher(private val mGroup: Group,
                                private val mTarget: Int,
                                private val mCallback: GroupUserInputTextWatcherListener)
    : TextWatcherAdapter {

    @Override
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Reads the whole current text rather than only the changed range, so after each change
        // the group holds the full field value.
        val text = s.toString()
        if (mTarget == TARGET_DESCRIPTION) {
            mGroup.description = text
        } else {
            mGroup.title = text
        }
        mCallback.onGroupUserInputChange()
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    interface GroupUserInputTextWatcherListener {
        fun onGroupUserInputChange()
    }

    companion object {

        const val TARGET_NAME = 1
        const val TARGET_DESCRIPTION = 2
    }
}
