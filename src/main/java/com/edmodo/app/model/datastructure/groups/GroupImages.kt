package com.edmodo.app.model.datastructure.groups

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The pictures of a group (a class or an institution's group): [imageUri] is the header picture.
 * After an upload the local file's uri takes its place until the group is loaded again.
 */
@Parcelize
@JsonDeserialize
data class GroupImages(
        val imageUri: String? = null
) : Parcelable
