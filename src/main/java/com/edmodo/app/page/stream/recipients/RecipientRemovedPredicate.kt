package com.edmodo.app.page.stream.recipients

import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.library.core.datastructure.equalsByTypeAndId

/**
 * Checks if the given recipient has the same [BaseRecipient.type] and [BaseRecipient.id]
 * as the removed target recipient.
 *
 * @see BaseRecipient
 */
internal class RecipientRemovedPredicate(private val target: BaseRecipient) : (BaseRecipient) -> Boolean {

    /**
     * Matches on type and id only, so a different instance for the same entity still counts as the
     * removed one.
     */
    override fun invoke(recipient: BaseRecipient): Boolean {
        return recipient.equalsByTypeAndId(target)
    }

}
