/*
 * Shortcuts to getReplyPermission that each fill only one of its two ids.
 */
package com.edmodo.app.model.network.service.oneapi

/**
 * Unlike the extension below, this takes the service as its first argument.
 */
fun getReplyPermissionByMessageId(
    service: PermissionsService,
    messageId: Long
): List<PermissionsService.Permission>? = service.getReplyPermission(messageId = messageId)

fun PermissionsService.getReplyPermissionByParentReplyId(
    parentReplyId: Long
): List<PermissionsService.Permission>? = getReplyPermission(parentReplyId = parentReplyId)
