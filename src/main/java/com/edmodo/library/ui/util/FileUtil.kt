/*
 * Maps a file name to one of the FileIconUtil category constants by looking up its lowercased
 * extension in a fixed table. Any extension not in the table gives FileIconUtil.FILE.
 */
package com.edmodo.library.ui.util

import com.edmodo.library.ui.fileicon.FileCategory
import com.edmodo.library.ui.fileicon.FileIconUtil

/**
 * File facts for attachment views.
 */
object FileUtil {
    private val EXTENSIONS = mapOf(
        FileIconUtil.IMAGE to setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"),
        FileIconUtil.VIDEO to setOf("mp4", "m4v", "mov", "avi", "mkv", "3gp", "webm", "wmv", "flv"),
        FileIconUtil.AUDIO to setOf("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr"),
        FileIconUtil.PDF to setOf("pdf"),
        FileIconUtil.WORD to setOf("doc", "docx", "odt", "rtf", "pages"),
        FileIconUtil.PPT to setOf("ppt", "pptx", "pps", "ppsx", "odp", "key"),
        FileIconUtil.EXCEL to setOf("xls", "xlsx", "csv", "ods", "numbers")
    )

    /**
     * The category of a file by its name's extension, case ignored; [FileIconUtil.FILE] when
     * it has none or an unknown one.
     */
    @FileCategory
    fun getFileCategory(fileName: String?): String {
        // Only the text after the last dot counts. "Notes.Final.PDF" gives "pdf" and so PDF, while
        // "README" or a null name gives an empty extension, which matches no set and ends in FILE.
        val extension = fileName?.substringAfterLast('.', "")?.lowercase() ?: ""
        return EXTENSIONS.entries.firstOrNull { extension in it.value }?.key ?: FileIconUtil.FILE
    }
}
