package com.edmodo.app.model.network.service.oneapi

/**
 * Part of OneAPI.AllServices; the app calls none of this resource's endpoints.
 */
interface UserToursService
