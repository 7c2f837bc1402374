/*
 * Helpers for chats with teachers: they open a chat with one user, decide whether a
 * message-teacher button applies, and turn a raw recipient response into ids.
 */
package com.edmodo.app.page.chat

import androidx.fragment.app.FragmentActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.StringUtil

object ChatUtil {

    @JvmStatic
    fun messageTeacher(activity: FragmentActivity?, userId: Long, messageToBeSentId: Int, text: String?) {
        activity ?: return

        // The text is cut to 32 characters and put into the format string; if ellipsize returns
        // null, the subject is passed on as null.
        val truncatedSubject = StringUtil.ellipsize(text, 32)?.let {
            activity.getString(messageToBeSentId, it)
        }
        ChatActivity.start(activity, listOf(userId), truncatedSubject)
    }

    @JvmStatic
    fun isShowMsgTeacherBtn(creator: User?, chatRecipientList: List<Long>?): Boolean {
        return creator != null
                && chatRecipientList != null
                && Session.getCurrentUserType() == User.TYPE_PARENT
                && creator.isTeacher
                && chatRecipientList.contains(creator.id)
    }

    @JvmStatic
    fun transferChatRecipients(response: List<List<String?>?>?): List<Long> {
        return (response ?: emptyList())
            .map {
                // The id is the second entry of each row; a null row, a short row or a null entry
                // gives 0, and a non-numeric entry throws.
                it?.getOrNull(1)?.toLong() ?: 0L
            }
    }
}
