package com.edmodo.app.model.network.base

/**
 * Handler of calls to other servers (file storage, links): absolute URLs and no token of the
 * app's.
 */
object ThirdPartyHandler : DefaultServerHandler()
