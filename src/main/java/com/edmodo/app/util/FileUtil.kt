/*
 * Maps file names to media types, icons and MIME types, and manages temporary copies in the
 * cache's Uploads folder. Every type check goes through getFileExtension, so names, paths, URLs
 * and bare extensions are all treated alike before the MEDIA_TYPES lookup. Content URIs are read
 * through the content resolver for their name, size and MIME type, while file URIs use their path.
 * getFilePath and writeToTempFile copy picked content into a file made by createTempFile, and the
 * delete methods remove only files inside that folder. A method with no context, or given a null
 * one, uses the application instance.
 */
package com.edmodo.app.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.annotation.DrawableRes
import androidx.core.content.FileProvider
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * File names, types and local files: the media type and icon of a file name, MIME types, and the
 * temporary copies made of picked files before they are uploaded.
 */
object FileUtil {

    /** The cache folder that holds copies of files waiting to be uploaded. */
    private const val UPLOADS_DIRECTORY = "Uploads"

    /**
     * addFileScheme checks for this prefix first, so a path never gets it twice.
     */
    private const val FILE_SCHEME = "file://"

    /**
     * Extensions not listed here map to MediaType.WILDCARD. Keys must be lower case, because
     * getFileExtension lowercases its result before the lookup.
     */
    private val MEDIA_TYPES: Map<String, Int> = HashMap<String, Int>().apply {
        listOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif").forEach { put(it, MediaType.IMAGE) }
        listOf("mp4", "m4v", "mov", "3gp", "3gpp", "avi", "mkv", "webm", "wmv", "flv", "mpg", "mpeg").forEach { put(it, MediaType.VIDEO) }
        listOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "amr", "wma").forEach { put(it, MediaType.AUDIO) }
        listOf("txt", "rtf", "csv").forEach { put(it, MediaType.TEXT) }
        listOf("htm", "html").forEach { put(it, MediaType.HTML) }
        put("pdf", MediaType.PDF)
        listOf("ppt", "pps").forEach { put(it, MediaType.PPT) }
        listOf("pptx", "ppsx").forEach { put(it, MediaType.PPTX) }
        put("doc", MediaType.DOC)
        put("docx", MediaType.DOCX)
        put("xls", MediaType.XLS)
        put("xlsx", MediaType.XLSX)
        listOf("zip", "rar", "7z").forEach { put(it, MediaType.ZIP) }
    }

    /** Office documents, which Google Drive can copy into its own formats. */
    private val COPYABLE_TYPES = setOf(
        MediaType.DOC, MediaType.DOCX, MediaType.PPT, MediaType.PPTX, MediaType.XLS, MediaType.XLSX
    )

    /** What the app opens itself rather than downloading. */
    private val VIEWABLE_TYPES = setOf(
        MediaType.IMAGE, MediaType.VIDEO, MediaType.AUDIO, MediaType.TEXT, MediaType.HTML, MediaType.PDF
    )

    /**
     * Edmodo.getInstance() is read on every access and serves as the fallback wherever a context
     * is missing.
     */
    private val appContext: Context
        get() = Edmodo.getInstance()

    // Names and types

    /**
     * The lower-case extension of a file name, path or URL ("photo.JPG" gives "jpg"); a name
     * without a dot is taken as the extension itself ("pdf" gives "pdf"). Null for null or "".
     */
    @JvmStatic
    fun getFileExtension(name: String?): String? {
        // Names made only of whitespace also give null.
        if (name.isNullOrBlank()) return null
        // The query and fragment are cut first, then everything up to the last slash, so
        // "/a/report.PDF?v=2#top" becomes "report.PDF".
        val path = name.substringBefore('?').substringBefore('#').substringAfterLast('/')
        // Only the last dot counts, so "archive.tar.gz" gives "gz". A name with no dot, such as
        // "notes", is returned whole.
        val extension = if (path.contains('.')) path.substringAfterLast('.') else path
        // Locale.US keeps the lowercasing the same on every device; under a Turkish locale, "I"
        // would otherwise not become "i". An empty result, as from "file.", becomes null.
        return extension.trim().lowercase(Locale.US).takeIf { it.isNotEmpty() }
    }

    /** The type of a file, its extension, as the server lists it (e.g. "pdf"). */
    @JvmStatic
    fun getFileTypeString(fileName: String?): String? = getFileExtension(fileName)

    /**
     * The [MediaType] of a file from its name, path, URL or bare extension;
     * [MediaType.WILDCARD] when it is unknown.
     */
    @JvmStatic
    fun getMediaTypeFromFileExtension(name: String?): Int =
        MEDIA_TYPES[getFileExtension(name)] ?: MediaType.WILDCARD

    /**
     * Unknown extensions map to WILDCARD, which is in neither set, so both checks are false for
     * them.
     */
    @JvmStatic
    fun isFileViewable(fileName: String?): Boolean = getMediaTypeFromFileExtension(fileName) in VIEWABLE_TYPES

    @JvmStatic
    fun isCanMakeCopy(fileName: String?): Boolean = getMediaTypeFromFileExtension(fileName) in COPYABLE_TYPES

    /** The MIME type of a file name or path, e.g. "image/png"; null when unknown. */
    private fun mimeTypeOf(name: String?): String? {
        val extension = getFileExtension(name) ?: return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /**
     * The MIME type of [uri]: what its content provider reports, else the one of its name.
     */
    @JvmStatic
    fun getMimeType(uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // If the provider reports no type, this falls through to the name-based guess instead
            // of returning null.
            appContext.contentResolver.getType(uri)?.let { return it }
        }
        // For content URIs, getFileName asks the provider for the display name, so a URI whose
        // last segment is "1234" but whose name is "a.png" still gives "image/png".
        return mimeTypeOf(getFileName(uri))
    }

    /** HEIC/HEIF images, which older viewers cannot show. */
    @JvmStatic
    fun isHeicType(uri: Uri?): Boolean {
        val mimeType = getMimeType(uri)
        // Both the reported MIME type and the extension are checked, so a HEIC file from a
        // provider that reports a generic type is still caught. A content URI may be queried more
        // than once here.
        return mimeType == "image/heic" || mimeType == "image/heif" ||
            getFileExtension(getFileName(uri)).let { it == "heic" || it == "heif" }
    }

    // Icons

    /** The icon of a file of that name. */
    @DrawableRes
    @JvmStatic
    fun getDrawableForFileName(fileName: String?, large: Boolean): Int =
        when (getMediaTypeFromFileExtension(fileName)) {
            // Text, ZIP and unknown types fall through to the generic file icon.
            MediaType.IMAGE -> R.drawable.ic_agenda_photo
            MediaType.VIDEO, MediaType.AUDIO -> R.drawable.ic_agenda_videomusic
            MediaType.PDF -> R.drawable.edm_svg_ic_pdf_source
            MediaType.PPT, MediaType.PPTX -> R.drawable.edm_svg_ic_ms_ppt_source
            MediaType.DOC, MediaType.DOCX -> R.drawable.edm_svg_ic_ms_word_source
            MediaType.XLS, MediaType.XLSX -> R.drawable.edm_svg_ic_ms_excel_source
            MediaType.HTML, MediaType.LINK -> R.drawable.ic_svg_link
            else -> R.drawable.ic_svg_file
        }

    /**
     * The icon of an attachment: links and embeds have the link icon, anything else the icon of
     * its title's file type.
     */
    @DrawableRes
    @JvmStatic
    fun getAttachmentDrawable(attachable: Attachable?, large: Boolean): Int = when (attachable) {
        is Link, is Embed -> R.drawable.ic_svg_link
        else -> getDrawableForFileName(attachable?.title, large)
    }

    // Local files

    @JvmStatic
    fun isLocalFile(uri: Uri?): Boolean = uri?.scheme == ContentResolver.SCHEME_FILE

    /** [path] as a file URI string; one that has the scheme already is kept. */
    @JvmStatic
    fun addFileScheme(path: String?): String? {
        path ?: return null
        return if (path.startsWith(FILE_SCHEME)) path else FILE_SCHEME + path
    }

    /**
     * The name of the file behind [uri]: the display name of a content URI, else the last
     * segment of its path.
     */
    @JvmStatic
    fun getFileName(uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // Only the display name column is requested. A missing row or a null value falls
            // through to the path segment, and use closes the cursor on every path, including the
            // early return.
            appContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0)
                }
            }
        }
        return uri.lastPathSegment
    }

    /** The size in bytes of the file behind [uri]; 0 when unknown. */
    @JvmStatic
    fun getFileSize(context: Context?, uri: Uri?): Long {
        uri ?: return 0
        // A content URI whose provider reports no size gives 0 without trying its path, because
        // that path is not a file path.
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            (context ?: appContext).contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0)
                }
            }
            return 0
        }
        // File.length() is also 0 for a file that does not exist, so a missing file and an empty
        // file look the same.
        return uri.path?.let { File(it).length() } ?: 0
    }

    /**
     * The path of the file behind [uri] when it is a local file, else of a copy made in the
     * uploads folder; null when it cannot be read.
     */
    @JvmStatic
    fun getFilePath(context: Context?, uri: Uri?): String? {
        uri ?: return null
        // A URI with no scheme is treated as a plain path, just like a file URI. Its path is
        // returned without checking that the file exists.
        if (uri.scheme == null || isLocalFile(uri)) {
            return uri.path
        }
        // Any other URI is copied, so each call creates a new file in the uploads folder. That
        // file stays until deleteTempFile or deleteTempUploadFiles removes it.
        val file = createTempFile(context, getFileName(uri), UPLOADS_DIRECTORY) ?: return null
        return if (writeToTempFile(context, uri, file.absolutePath)) file.absolutePath else null
    }

    /** A content URI of [file] that other apps may be given, through the app's file provider. */
    @JvmStatic
    fun getFileUri(context: Context?, file: File?): Uri? {
        file ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context ?: appContext, AppSettings.current.fileProvider, file)
        } else {
            Uri.fromFile(file)
        }
    }

    /** A result intent carrying [file] with read permission for the receiver. */
    @JvmStatic
    fun getSafeIntentWithFileUri(context: Context?, file: File?): Intent {
        val intent = Intent()
        // With a null context or a null file, the intent is returned with no data and no flag.
        if (context != null && file != null) {
            intent.data = getFileUri(context, file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return intent
    }

    /**
     * A new empty file named [fileName] (a unique name when null) in the cache folder
     * [directory]. A file of that name already there is often the content to be copied into the
     * new one (a crop, a sketch, a copy made before): it stays, and the new name begins with a
     * unique part. Null when it cannot be created.
     */
    @JvmStatic
    fun createTempFile(context: Context?, fileName: String?, directory: String): File? {
        val folder = File((context ?: appContext).cacheDir, directory)
        if (!folder.exists() && !folder.mkdirs()) return null
        // .name keeps only the last path segment, so a fileName such as "a/b.png" is created as
        // "b.png" inside the folder.
        val name = File(fileName ?: System.nanoTime().toString()).name
        var file = File(folder, name)
        return try {
            // If "scan.jpg" is already there, the new file is named something like
            // "83920011_scan.jpg". The extension stays at the end, so the type lookups above still
            // work on it.
            if (file.exists()) file = File(folder, "${System.nanoTime()}_$name")
            // createNewFile returns false, rather than throwing, if the name was taken in the
            // meantime; that case gives null.
            if (file.createNewFile()) file else null
        } catch (e: IOException) {
            ExceptionLogUtil.log(e)
            null
        }
    }

    /** A new empty file with a unique name ending in [suffix] in the uploads folder. */
    @JvmStatic
    fun createTempFile(suffix: String): File? = createTempFile(System.nanoTime().toString(), suffix)

    /** A new empty file named [prefix], a unique part and [suffix] in the uploads folder. */
    @JvmStatic
    fun createTempFile(prefix: String, suffix: String): File? {
        val folder = File(appContext.cacheDir, UPLOADS_DIRECTORY)
        if (!folder.exists() && !folder.mkdirs()) return null
        // File.createTempFile inserts random digits between the prefix and the suffix, so "ab"
        // with ".jpg" gives a name like "ab_4711.jpg".
        return try {
            // File.createTempFile needs a prefix of three characters at least.
            File.createTempFile(prefix.padEnd(3, '_'), suffix, folder)
        } catch (e: IOException) {
            ExceptionLogUtil.log(e)
            null
        }
    }

    /** Copies the content of [uri] into [path]; false when it cannot be read or written. */
    @JvmStatic
    fun writeToTempFile(context: Context?, uri: Uri?, path: String): Boolean {
        uri ?: return false
        return try {
            // A null stream counts as a failure. use closes both streams even when copyTo throws,
            // and FileNotFoundException is caught as an IOException.
            val input = (context ?: appContext).contentResolver.openInputStream(uri) ?: return false
            input.use { source -> FileOutputStream(path).use { source.copyTo(it) } }
            true
        } catch (e: IOException) {
            ExceptionLogUtil.log(e)
            false
        } catch (e: SecurityException) {
            ExceptionLogUtil.log(e)
            false
        }
    }

    /** A copy of the content of [uri] in the uploads folder, under its own name; null on failure. */
    @JvmStatic
    fun writeToTempFile(uri: Uri?): File? {
        uri ?: return null
        // Uses the application context and the URI's own name, so a second copy with the same name
        // gets the unique prefix from createTempFile.
        val file = createTempFile(null, getFileName(uri), UPLOADS_DIRECTORY) ?: return null
        return if (writeToTempFile(null, uri, file.absolutePath)) file else null
    }

    /** Deletes the file behind [uri] if it is one of the app's temporary copies. */
    @JvmStatic
    fun deleteTempFile(context: Context, uri: Uri?) {
        val folder = File(context.cacheDir, UPLOADS_DIRECTORY)
        // A file URI or a bare path is used as it is. For any other URI, only its last segment is
        // looked up inside the uploads folder.
        val path = when {
            uri == null -> return
            isLocalFile(uri) || uri.scheme == null -> uri.path
            else -> uri.lastPathSegment?.let { File(folder, it).path }
        } ?: return
        val file = File(path)
        // Only a file directly inside the uploads folder is deleted. Canonical paths resolve ".."
        // and links, so a path like "Uploads/../x", or a file in a subfolder, is left alone.
        if (file.parentFile?.canonicalPath == folder.canonicalPath) {
            file.delete()
        }
    }

    /** Empties the uploads folder. */
    @JvmStatic
    fun deleteTempUploadFiles(context: Context) {
        // deleteRecursively also clears subfolders, but the folder itself stays. When the folder
        // is missing, listFiles gives null and nothing happens.
        File(context.cacheDir, UPLOADS_DIRECTORY).listFiles()?.forEach { it.deleteRecursively() }
    }
}
