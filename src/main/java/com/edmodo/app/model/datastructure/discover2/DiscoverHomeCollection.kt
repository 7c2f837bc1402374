package com.edmodo.app.model.datastructure.discover2

import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A discover home section of collections.
 */
@JsonDeserialize
@Parcelize
data class DiscoverHomeCollection(
    val content: List<DiscoverCollection?>?,
    override val type: String?,
    override val title: String? = null,
    override val titleTranslationKey: String? = null,
    override val icon: String? = null,
    override val query: HashMap<String, String>? = null
) : DiscoverHome
