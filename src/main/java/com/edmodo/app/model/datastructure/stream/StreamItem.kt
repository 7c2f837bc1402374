/*
 * The base of every stream row. SubTypeDeserializer reads the row's "type" name and gives the
 * whole row to the class listed for it. That is why StreamMessage and TemplateMessage take an
 * "item". Rows that don't override nestedItemType report UNKNOWN.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.jackson.SubTypeDeserializer
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * A row of a stream. The server sends each as {"type": ..., "item": {...}}: posts ("message") and
 * template messages; the app adds its own rows (ads, headers). nestedItemType is the
 * [com.edmodo.app.model.datastructure.ApiTypes] code that picks the row's view.
 */
@SubTypeDeserializer.SubTypes(
        SubTypeDeserializer.Type(name = ["message"], value = StreamMessage::class),
        SubTypeDeserializer.Type(name = ["template_message"], value = TemplateMessage::class),
        SubTypeDeserializer.Type(name = ["trending_hashtags"], value = TrendingHashtags::class)
)
/**
 * A new server row kind needs its own Type entry above, naming the class that reads it.
 */
@SubTypeDeserializer.TypeInfo(property = "type", defaultImpl = StreamMessage::class)
@JsonDeserialize(using = SubTypeDeserializer::class)
interface StreamItem : Parcelable {
    /**
     * Rows the app adds on its own (headers, cards) have no kind of the server's.
     */
    @get:JsonIgnore
    val nestedItemType: Int
        get() = ApiTypes.UNKNOWN
}
