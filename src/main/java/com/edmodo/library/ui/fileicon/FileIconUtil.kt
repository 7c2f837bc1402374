/*
 * Central list of attachment category strings and the drawable each maps to; the order of
 * CATEGORIES is an index contract with the view attribute, and FILE sits first, so index 0 and any
 * unknown index both mean a generic file.
 */
package com.edmodo.library.ui.fileicon

import androidx.annotation.DrawableRes
import com.edmodo.library.ui.R

/**
 * The file categories attachments are shown by, and their icons. The edm_fileIconType attribute
 * of EdmFileIconView picks one by its index in [CATEGORIES].
 */
object FileIconUtil {
    const val IMAGE = "image"
    const val VIDEO = "video"
    const val AUDIO = "audio"
    const val PDF = "pdf"
    const val WORD = "word"
    const val PPT = "ppt"
    const val EXCEL = "excel"
    const val LINK = "link"
    const val FILE = "file"

    /**
     * Appending keeps existing layout values valid; reordering or inserting changes which category
     * an index selects.
     */
    val CATEGORIES = listOf(FILE, IMAGE, VIDEO, AUDIO, PDF, WORD, PPT, EXCEL, LINK)

    /**
     * The category at this index; any other index gives [FILE].
     */
    @FileCategory
    fun getFileCategory(index: Int): String = CATEGORIES.getOrNull(index) ?: FILE

    @DrawableRes
    fun getIconDrawable(@FileCategory fileCategory: String?): Int = when (fileCategory) {
        IMAGE -> R.drawable.ic_agenda_photo
        VIDEO, AUDIO -> R.drawable.ic_agenda_videomusic
        PDF -> R.drawable.edm_svg_ic_pdf_source
        WORD -> R.drawable.edm_svg_ic_ms_word_source
        PPT -> R.drawable.edm_svg_ic_ms_ppt_source
        EXCEL -> R.drawable.edm_svg_ic_ms_excel_source
        LINK -> R.drawable.ic_agenda_link
        else -> R.drawable.ic_agenda_file
    }
}
