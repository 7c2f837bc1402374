/*
 * Carries a model through a Parcel as a single JSON string. writeJson serializes the model with
 * the shared JsonUtil mapper, and createFromParcel reads that string back into cls. A model is
 * therefore only parceled correctly if the mapper can read its own output for that class.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.library.util.JsonUtil

/**
 * Parcels a model as the same JSON the app's JSON layer reads from the server, so every field that
 * comes from the server survives the trip; use [writeJson] in writeToParcel and this as CREATOR.
 */
class JsonParcelCreator<T : Any>(private val cls: Class<T>) : Parcelable.Creator<T> {

    override fun createFromParcel(source: Parcel): T = JsonUtil.mapper.readValue(source.readString(), cls)

    /**
     * A Java array created by reflection for cls, so its element type is the real model class and
     * not Object.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(cls, size) as Array<T?>

    companion object {
        fun writeJson(model: Any, dest: Parcel) {
            dest.writeString(JsonUtil.mapper.writeValueAsString(model))
        }
    }
}
