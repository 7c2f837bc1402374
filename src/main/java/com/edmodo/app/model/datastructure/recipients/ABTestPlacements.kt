package com.edmodo.app.model.datastructure.recipients

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The A/B test groups the server placed the user in; each value names the user's variant.
 */
@Parcelize
@JsonDeserialize
data class ABTestPlacements(
        val edmodoRewardsProgram: String? = null
) : Parcelable
