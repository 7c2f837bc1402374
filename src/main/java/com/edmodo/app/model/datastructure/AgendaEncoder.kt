/*
 * Turns agenda recipients, sections and their block attachments into org.json objects for an
 * agenda request. encodeSections walks each section's blocks and hands every block's content to
 * getAttachmentObject, which picks a private builder by the attachment's runtime type.
 * getAttachmentType mirrors that same type dispatch to produce the block's type string, so the two
 * must change together. No state is kept between calls.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.agenda.AgendaBlockText
import com.edmodo.app.model.datastructure.agenda.AgendaRecipient
import com.edmodo.app.model.datastructure.agenda.AgendaSection
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.datastructure.LongIdentifiable
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AgendaEncoder {
    @JvmStatic
    @Throws(JSONException::class)
    fun encodeRecipient(agendaRecipient: AgendaRecipient?): JSONObject {
        // A null recipient yields an empty object with no groups key. A recipient with null or
        // empty groups still yields {"groups": []}.
        val jsonObj = JSONObject()

        if (agendaRecipient == null) {
            return jsonObj
        }

        val groups = JSONArray()
        if (agendaRecipient.groups != null && !agendaRecipient.groups.isEmpty()) {
            for (i in 0 until agendaRecipient.groups.size) {
                val group = agendaRecipient.groups.get(i)
                val groupObj = JSONObject()
                // A null group entry is sent as id 0 rather than skipped, so the array length
                // always matches the list size.
                groupObj.put("id", group?.id ?: 0L)
                groups.put(groupObj)
            }
        }
        jsonObj.put("groups", groups)

        return jsonObj
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun encodeSections(agendaSections: List<AgendaSection>): JSONArray {
        val jsonArray = JSONArray()

        if (agendaSections.isEmpty()) {
            return jsonArray
        }

        // Null sections are skipped, so two sections with the second one null encode to an array
        // of one. The position field, not the array index, carries the order.
        for (i in agendaSections.indices) {
            val section = agendaSections[i]
            if (section == null) {
                continue
            }
            val sectionObj = JSONObject()
            sectionObj.put("position", section.position)

            val blocks = JSONArray()
            // A null block list becomes an empty blocks array, and a null block inside the list is
            // skipped by the continue.
            val blockCount = if (section.blocks != null) section.blocks.size else 0
            for (j in 0 until blockCount) {
                val block = section.blocks?.get(j) ?: continue
                val blockObj = JSONObject()
                blockObj.put("type", block.type)
                blockObj.put("position", block.position)
                blockObj.put("content", getAttachmentObject(block.content))
                blocks.put(blockObj)
            }
            sectionObj.put("blocks", blocks)

            jsonArray.put(sectionObj)
        }

        return jsonArray
    }

    @JvmStatic
    fun getAttachmentType(attachment: Attachable?): String {
        // The branch order matches getAttachmentObject. Anything not matched falls through to the
        // empty string, including a library item whose inner item is not a File, Link or Embed.
        if (attachment is LocalFile || attachment is File) {
            return "file"
        } else if (attachment is Link) {
            return "link"
        } else if (attachment is Embed) {
            return "embed"
        } else if (attachment is EdmodoLibraryItem) {
            // Only one level of EdmodoLibraryItem nesting is unwrapped; an item nested two deep is
            // tested as it stands.
            var item: Attachable? = attachment.item
            if (item is EdmodoLibraryItem) {
                item = item.item
            }
            if (item is File) {
                return "file"
            } else if (item is Link) {
                return "link"
            } else if (item is Embed) {
                return "embed"
            }
        } else if (attachment is OneDriveLibraryItem || attachment is GoogleDriveLibraryItem) {
            return "link"
        } else if (attachment is AgendaBlockText) {
            return "text"
        }

        return ""
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getAttachmentObject(attachment: Attachable?): JSONObject {
        // LocalFile is tested before File, so a freshly uploaded file is encoded with its S3 name
        // and file type rather than only a title and size.
        if (attachment is LocalFile) {
            return getUploadedFileObj(attachment)
        } else if (attachment is File) {
            return getFileObj(attachment)
        } else if (attachment is Link) {
            return getLinkObj(attachment)
        } else if (attachment is Embed) {
            return getEmbedObj(attachment)
        } else if (attachment is EdmodoLibraryItem) {
            var item: Attachable? = attachment.item
            if (item is EdmodoLibraryItem) {
                item = item.item
            }
            if (item is File) {
                return getEdmodoFileObj(item)
            } else if (item is Link) {
                return getEdmodoLinkObj(item)
            } else if (item is Embed) {
                // An Embed reached through a library item is sent as just its id, while a direct
                // Embed sends its title and content.
                return getIdObj(item)
            }
        } else if (attachment is OneDriveLibraryItem) {
            return getOneDriveLinkObj(attachment)
        } else if (attachment is GoogleDriveLibraryItem) {
            return getGoogleDriveLinkObj(attachment)
        } else if (attachment is AgendaBlockText) {
            val textObj = JSONObject()
            textObj.put("text", attachment.text)
            return textObj
        }
        // Unmatched or null attachments produce an empty object, so every block still gets a
        // content value.
        return JSONObject()
    }

    @Throws(JSONException::class)
    private fun getUploadedFileObj(file: LocalFile): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("file_name", file.originalFilename)
        jsonObj.put("s3_name", file.s3Filename)
        jsonObj.put("file_type", file.fileType)
        jsonObj.put("size", file.size)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getFileObj(file: File): JSONObject {
        val jsonObj = JSONObject()
        // A plain File sends its title as file_name plus its size only, unlike getEdmodoFileObj,
        // which also sends fileType and s3Name.
        jsonObj.put("file_name", file.title)
        jsonObj.put("size", file.size)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getLinkObj(link: Link): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("title", link.title)
        jsonObj.put("link_url", link.linkUrl)
        jsonObj.put("thumb_url", link.thumbUrl)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getEmbedObj(embed: Embed): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("title", embed.title)
        jsonObj.put("content", embed.content)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getWorksheetObj(worksheet: Worksheet): JSONObject {
        val jsonObj = JSONObject()
        val resourceType = worksheet.resourceType
        jsonObj.put("resource_type", resourceType)
        when (resourceType) {
            "file" -> jsonObj.put("original_resource_id", worksheet.originalResourceId)
            "link" -> jsonObj.put("original_link_url", worksheet.linkUrl)
            else -> ExceptionLogUtil.log(IllegalArgumentException("Invalid resource type: $resourceType"))
        }
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getIdObj(item: LongIdentifiable): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("id", item.id)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getEdmodoFileObj(item: File): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("file_name", item.fileName)
        jsonObj.put("file_type", item.fileType)
        jsonObj.put("s3_name", item.s3Name)
        jsonObj.put("size", item.size)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getEdmodoLinkObj(item: Link): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("title", item.title)
        jsonObj.put("link_url", item.linkUrl)
        jsonObj.put("thumb_url", item.thumbUrl)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getOneDriveLinkObj(item: OneDriveLibraryItem): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("title", item.title)
        // The share link's web URL fills both link_url and thumb_url. If shareLink is null,
        // org.json's put with a null value removes the key, so neither field appears.
        jsonObj.put("link_url", item.shareLink?.linkWebUrl)
        jsonObj.put("thumb_url", item.shareLink?.linkWebUrl)
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun getGoogleDriveLinkObj(item: GoogleDriveLibraryItem): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("title", item.title)
        jsonObj.put("thumb_url", item.thumbUrl)
        // TYPE_GOOGLE_FILE and TYPE_GOOGLE_DRAWING items take alternateLink as link_url; every
        // other type takes webContentLink.
        if (item.type == GoogleDriveLibraryItem.TYPE_GOOGLE_FILE || item.type == GoogleDriveLibraryItem.TYPE_GOOGLE_DRAWING) {
            jsonObj.put("link_url", item.alternateLink)
        } else {
            jsonObj.put("link_url", item.webContentLink)
        }
        return jsonObj
    }
}
