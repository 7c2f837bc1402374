package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.network.OneAPI

/**
 * Loads the school administrator of the recipient community, should be called inside an IO context.
 */
suspend fun schoolAdministratorResponse(recipient: BaseRecipient) =
        OneAPI.getService().getSchoolAdministrator((recipient as Community).entityId)
