/*
 * Lets planner code handle groups and user-made classes alike through name, colour, id and type.
 */
package com.edmodo.app.model.datastructure.planner

import android.os.Parcelable

/**
 * A class as the planner shows it: either a group membership (a class the user is in) or a
 * [CustomClass] the user made. [classType] tells the two apart for the server ("Group" or
 * "CustomClass").
 */
interface GenericClass : Parcelable {
    val name: String?
    val hexColor: String?
    val classId: Long
    val classType: String
}
