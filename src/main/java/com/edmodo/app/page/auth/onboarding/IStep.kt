package com.edmodo.app.page.auth.onboarding

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One step of a flow shown by FlowView; parcelable so the view keeps its steps across
 * recreation.
 */
interface IStep : Parcelable {

    /** A step shown by its name. */
    @Parcelize
    data class Default(val name: String?) : IStep
}
