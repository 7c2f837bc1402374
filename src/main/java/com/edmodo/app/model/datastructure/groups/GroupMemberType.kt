/*
 * Lets member rows of different kinds be listed together, each exposing its id, a mutable role
 * string and a thumbnail kind.
 */
package com.edmodo.app.model.datastructure.groups

import com.edmodo.library.core.datastructure.LongIdentifiable

/**
 * A member row of a group's member list: its membership type ("owner", "co_teacher",
 * "read_write_member", "read_only_member", "pending_member") and the kind of thumbnail it shows.
 */
interface GroupMemberType : LongIdentifiable {
    var typeString: String?
    val thumbnailType: Int
}
