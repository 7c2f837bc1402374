/*
 * Suspending callable that fetches compact recipients of type "chat_member".
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.network.OneAPI

class CompactRecipientsDeferred(){
     suspend operator fun invoke() = OneAPI.getService().getCompactRecipients("chat_member")
}
