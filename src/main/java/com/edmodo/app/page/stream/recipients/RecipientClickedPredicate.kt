package com.edmodo.app.page.stream.recipients

import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.library.core.datastructure.equalsByTypeAndId

/**
 * Checks if the given recipient has the same [BaseRecipient.type] and [BaseRecipient.id]
 * as the clicked target recipient.
 *
 * @see BaseRecipient
 */
internal class RecipientClickedPredicate(private val target: BaseRecipient) : (BaseRecipient) -> Boolean {

    /**
     * Matches on type and id only, so a recipient instance that differs in other fields but names
     * the same entity still counts as clicked.
     */
    override fun invoke(recipient: BaseRecipient): Boolean {
        return recipient.equalsByTypeAndId(target)
    }

}
