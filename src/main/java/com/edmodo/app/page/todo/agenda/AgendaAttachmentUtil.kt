/*
 * Picks the agenda icon (a drawable resource id) for an attachment based on its runtime type.
 * getAttachmentDrawable dispatches to the helpers: a library item that wraps another attachment
 * recurses into its inner item. The others use the file-name extension, the link host and path,
 * the mime type, or the worksheet's resource fields. The worksheet helper returns 0 for values it
 * does not recognise, and the entry point swaps 0 for the generic file icon.
 */
package com.edmodo.app.page.todo.agenda

import android.net.Uri
import androidx.annotation.DrawableRes
import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.util.Check
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.LogUtil

object AgendaAttachmentUtil {

    @DrawableRes
    fun getAttachmentDrawable(attachment: Attachable?) : Int{
        if(attachment == null) return R.drawable.ic_agenda_file
        // The first matching branch wins. A Link with host docs.google.com and path /document/d/x
        // resolves to the Google Doc icon.
        val result = when(attachment) {
            is EdmodoLibraryItem -> getAttachmentDrawable(attachment.item)
            is OneDriveLibraryItem -> getDrawableForFileName(attachment.name)
            is GoogleDriveLibraryItem -> getGoogleDriveDrawable(attachment)
            is Link -> getLinkDrawable(attachment)
            is Embed -> R.drawable.ic_agenda_link
            is File -> getDrawableForFileName(attachment.title)
            is LocalFile ->  getDrawableForFileName(attachment.title)
            is Worksheet -> getWorksheetDrawable(attachment)
            else -> R.drawable.ic_agenda_file
        }
        // return default drawable if resource not found
        return if(result == 0) R.drawable.ic_agenda_file else result
    }
    @DrawableRes
    private fun getWorksheetDrawable(worksheet: Worksheet?) : Int {
        // Kotlin's toString on a null value yields "null", so a missing worksheet or resource type
        // falls to the else branch and is logged instead of throwing. googleDocType is handled the
        // same way.
        return when (worksheet?.resourceType.toString()) {
            "link" -> {
                when(worksheet?.googleDocType.toString()) {
                    "drawing" -> R.drawable.edm_svg_ic_google_drawing_source
                    "document" -> R.drawable.edm_svg_ic_google_doc_source
                    "spreadsheet" -> R.drawable.edm_svg_ic_google_sheets_source
                    "presentation" -> R.drawable.edm_svg_ic_google_slides_source
                    else -> {
                        ExceptionLogUtil.log(IllegalArgumentException("Invalid google doc type: ${worksheet?.googleDocType}"))
                        // 0 marks "no icon found"; getAttachmentDrawable replaces it with the file
                        // icon.
                        0
                    }
                }
            }
            "file" -> getDrawableForFileName(worksheet?.title)
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException("Invalid resource type: ${worksheet?.resourceType}"))
                0
            }
        }
    }
    @DrawableRes
    private fun getLinkDrawable(link: Link?) : Int {
        // This null check lets link.linkUrl be used below without a null assertion.
        if (link?.linkUrl == null) {
            return R.drawable.ic_agenda_link
        }
        val uri: Uri? = Uri.parse(link.linkUrl)
        if (uri?.host == null) {
            return R.drawable.ic_agenda_link
        }
        return when (uri.host) {
            "docs.google.com" -> getDrawableResIdForGoogleFileUrl(uri)
            "drive.google.com" -> getDrawableForFileName(link.title)
            else -> R.drawable.ic_agenda_link
        }

    }

    @DrawableRes
    private fun getDrawableResIdForGoogleFileUrl(url: Uri): Int {
        val pathSegments = url.pathSegments
        return when {
            pathSegments.contains("document") -> R.drawable.edm_svg_ic_google_doc_source
            pathSegments.contains("spreadsheets") -> R.drawable.edm_svg_ic_google_sheets_source
            pathSegments.contains("presentation") -> R.drawable.edm_svg_ic_google_slides_source
            pathSegments.contains("drawings") -> R.drawable.edm_svg_ic_google_drawing_source
            pathSegments.contains("forms") -> R.drawable.edm_svg_ic_google_form_source
            else -> {
                LogUtil.e { "Unknown google file url path: $pathSegments" }
                R.drawable.ic_agenda_link
            }
        }
    }
    @DrawableRes
    private fun getGoogleDriveDrawable(google: GoogleDriveLibraryItem?) : Int {
        // A null item or any type code not listed gives the generic file icon.
        return when (google?.type) {
            2 -> getDrawableResIdForMimeType(google)
            1 -> getDrawableForFileName(google?.title)
            10 -> R.drawable.edm_svg_ic_google_form_source
            else -> R.drawable.ic_agenda_file
        }
    }
    @DrawableRes
    private fun getDrawableResIdForMimeType(google: GoogleDriveLibraryItem?) : Int {
        // Only the four exact mime strings get a Google icon; everything else, including a missing
        // value, gets the file icon.
        return when (Check.orEmpty(google?.mimeType)) {
            "application/vnd.google-apps.document" -> R.drawable.edm_svg_ic_google_doc_source
            "application/vnd.google-apps.spreadsheet" -> R.drawable.edm_svg_ic_google_sheets_source
            "application/vnd.google-apps.presentation" -> R.drawable.edm_svg_ic_google_slides_source
            "application/vnd.google-apps.drawing" -> R.drawable.edm_svg_ic_google_drawing_source
            else -> R.drawable.ic_agenda_file
        }
    }


    @DrawableRes
    private fun getDrawableForFileName(fileName: String?): Int {
        // media type codes as returned by FileUtil
        return when (FileUtil.getMediaTypeFromFileExtension(fileName)){
            // Text and audio share the generic file icon, and HTML reuses the link icon. Older and
            // newer Office formats share one icon per application.
            MediaType.TEXT -> R.drawable.ic_agenda_file
            MediaType.HTML -> R.drawable.ic_agenda_link
            MediaType.IMAGE -> R.drawable.ic_agenda_photo
            MediaType.AUDIO -> R.drawable.ic_agenda_file
            MediaType.VIDEO -> R.drawable.ic_agenda_videomusic
            MediaType.PDF -> R.drawable.edm_svg_ic_pdf_source
            MediaType.PPT, MediaType.PPTX -> R.drawable.edm_svg_ic_ms_ppt_source
            MediaType.DOC, MediaType.DOCX -> R.drawable.edm_svg_ic_ms_word_source
            MediaType.XLS, MediaType.XLSX -> R.drawable.edm_svg_ic_ms_excel_source
            else -> R.drawable.ic_agenda_file
        }
    }

}
