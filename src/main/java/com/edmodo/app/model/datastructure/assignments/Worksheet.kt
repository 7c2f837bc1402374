/*
 * Links an assignment to a resource each student gets a copy of. During JSON reading,
 * "resource_type" decides whether originalResource becomes a File or a Link. The two secondary
 * constructors build unsaved worksheets with id 0: one wraps a Google document link, the other an
 * uploaded file known by storage name and size. uniqueFlag is JsonIgnore and exists only to tell
 * local entries apart.
 */
package com.edmodo.app.model.datastructure.assignments

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.android.parcel.Parcelize

/**
 * A file or Google document a teacher attaches to an assignment so that each student works on a
 * copy. [resourceType] ("file" or "link") says what [originalResource] is; [link] or [file] is the
 * student's copy once resolved.
 */
@Parcelize
data class Worksheet(
    override val id: Long = 0L,
    @JsonProperty("resource_name")
    override val title: String?,
    val resourceType: String?,
    val originalResourceId: Long = 0L,
    val assignmentId: Long = 0L,
    val googleDocType: String? = null,
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
        property = "resource_type", visible = true)
    @JsonSubTypes(JsonSubTypes.Type(File::class, name = FILE), JsonSubTypes.Type(Link::class, name = LINK))
    val originalResource: Attachable? = null,
    val link: Link? = null,
    val file: File? = null,
    val s3Name: String? = null,
    val size: Long = 0L,
    @JsonIgnore
    val uniqueFlag: String? = null
) : Attachable, LongIdentifiable {

    /** A Google document to copy: [googleDocType] is "document", "spreadsheet" or "presentation". */
    constructor(title: String?, resourceType: String?, googleDocType: String?, originalResource: Link, uniqueFlag: String) :
        this(id = 0L, title = title, resourceType = resourceType, googleDocType = googleDocType,
            originalResource = originalResource, uniqueFlag = uniqueFlag)

    /** An uploaded file to copy, known by its storage name. */
    constructor(title: String?, s3Name: String?, size: Long, resourceType: String?, uniqueFlag: String) :
        this(id = 0L, title = title, resourceType = resourceType, s3Name = s3Name, size = size, uniqueFlag = uniqueFlag)

    /** The student's copy when there is one, else the original document. */
    @get:JsonIgnore
    val linkUrl: String?
        get() = link?.linkUrl ?: (originalResource as? Link)?.linkUrl

    /**
     * The resource name doubles as the attachment title. There is no subtitle and no category.
     */
    @get:JsonIgnore
    override val fileTitle: String?
        get() = title

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = null

    @get:JsonIgnore
    override val fileCategory: String?
        get() = null

    /**
     * The two "resource_type" values used in the JsonSubTypes mapping and by callers that set
     * resourceType.
     */
    companion object {
        const val FILE = "file"
        const val LINK = "link"
    }
}
