/*
 * Asks the service to create a resized image for the activity's group from the given s3FileName.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

internal suspend fun EnterpriseGroupDetailActivity.resizeGroupImage(s3FileName: String) = OneAPI.service.createResizeGroupImage(
        groupId,
        s3FileName
)
