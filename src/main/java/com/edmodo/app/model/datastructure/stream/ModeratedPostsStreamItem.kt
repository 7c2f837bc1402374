package com.edmodo.app.model.datastructure.stream

import kotlinx.android.parcel.Parcelize

/**
 * The row at the top of a group's stream that tells its moderators how many posts wait for
 * approval.
 */
@Parcelize
data class ModeratedPostsStreamItem(val count: Int) : StreamItem
