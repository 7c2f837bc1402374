/*
 * Contract for a message footer that is filled from a message and can show or hide its divider.
 */
package com.edmodo.app.page.stream.views

import com.edmodo.app.model.datastructure.stream.Message

interface IMessageFooter : OnGetViewHolderRootView {

    fun setFooter(message: Message?)

    fun showFooterDivider()

    fun hideFooterDivider()

}
