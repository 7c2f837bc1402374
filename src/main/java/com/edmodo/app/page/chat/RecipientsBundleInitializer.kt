/*
 * Acts as a function that stores the held recipients list in a bundle under the recipients key.
 */
package com.edmodo.app.page.chat

import android.os.Bundle
import android.os.Parcelable

internal class RecipientsBundleInitializer(private val recipients: ArrayList<Parcelable>)
    : (Bundle, ComposeChatRoomFragment) -> Unit {
    override fun invoke(bundle: Bundle, fragment: ComposeChatRoomFragment) {
        bundle.putParcelableArrayList("recipients", recipients)
    }
}
