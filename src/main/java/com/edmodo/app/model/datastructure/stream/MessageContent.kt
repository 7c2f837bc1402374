/*
 * Note and Poll implement it. Message.nestedItemType takes the content's contentType before the
 * post's own code.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable

/**
 * What a stream post carries: a note, a poll, a timeline item, a recording... contentType is the
 * [com.edmodo.app.model.datastructure.ApiTypes] code that picks how the stream shows it.
 */
interface MessageContent : Parcelable {
    val contentText: String?
    val contentType: Int
}
