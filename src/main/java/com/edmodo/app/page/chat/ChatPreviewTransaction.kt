/*
 * Places the given preview fragment in the chat preview container through a transaction builder.
 */
package com.edmodo.app.page.chat

import androidx.fragment.app.FragmentTransaction
import com.edmodo.androidlibrary.R
import com.edmodo.app.page.chat.fragment.ChatPreviewFragment
import com.edmodo.app.util.LifecycleUtil

class ChatPreviewTransaction(private val chatPreviewFragment : ChatPreviewFragment) : LifecycleUtil.TransactionBuilder {
    override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction {
        // replace removes any fragment already in the container, and the tag allows a later lookup
        // by tag.
        return transaction.replace(R.id.chatPreviewFragmentContainer,
                chatPreviewFragment, ChatPreviewFragment.TAG)
    }
}
