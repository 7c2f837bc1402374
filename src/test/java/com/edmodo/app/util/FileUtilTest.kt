/*
 * Checks FileUtil's name-based file handling: extensions taken from paths or URLs, and media types
 * plus viewing and copy rules keyed on those extensions. It also covers copying into a temp file
 * through a file Uri and HEIC detection by name. The Robolectric application supplies the context
 * and storage for the temp files.
 */
package com.edmodo.app.util

import android.net.Uri
import com.edmodo.app.constant.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileUtilTest {
    @Test fun fileTypesComeFromTheNamesExtension() {
        // Query and fragment are stripped and the extension lower-cased. A bare extension is
        // returned as is, only the last dot counts, and blank input gives null.
        assertEquals("jpg", FileUtil.getFileExtension("https://cdn.example.com/a/Photo.JPG?size=2#top"))
        assertEquals("pdf", FileUtil.getFileExtension("pdf"))
        assertEquals("gz", FileUtil.getFileExtension("/sdcard/archive.tar.gz"))
        assertNull(FileUtil.getFileExtension(" "))

        // Matching ignores letter case, as clip.MOV shows; unknown and null names fall back to
        // WILDCARD.
        assertEquals(MediaType.IMAGE, FileUtil.getMediaTypeFromFileExtension("scan.heic"))
        assertEquals(MediaType.VIDEO, FileUtil.getMediaTypeFromFileExtension("clip.MOV"))
        assertEquals(MediaType.DOCX, FileUtil.getMediaTypeFromFileExtension("essay.docx"))
        assertEquals(MediaType.WILDCARD, FileUtil.getMediaTypeFromFileExtension("notes.xyz"))
        assertEquals(MediaType.WILDCARD, FileUtil.getMediaTypeFromFileExtension(null))

        // The app opens media, text and PDFs itself; office files can be copied to Drive.
        assertTrue(FileUtil.isFileViewable("lesson.pdf"))
        assertFalse(FileUtil.isFileViewable("slides.pptx"))
        assertTrue(FileUtil.isCanMakeCopy("slides.pptx"))
        assertFalse(FileUtil.isCanMakeCopy("lesson.pdf"))
    }

    @Test fun aTempFileUnderATakenNameLeavesThatFileWhole() {
        // The file already there is what is to be copied into the new one, as a crop or the copy of a photo is.
        val context = RuntimeEnvironment.getApplication()
        // The second call asks for the same name and folder and must return a different file. The
        // copy then holds the picture while the source still does too.
        val photo = FileUtil.createTempFile(context, "photo.jpg", "Uploads")!!.apply { writeText("the picture") }
        val copy = FileUtil.createTempFile(context, "photo.jpg", "Uploads")!!
        assertTrue(FileUtil.writeToTempFile(context, Uri.fromFile(photo), copy.path))
        assertEquals("the picture", copy.readText())
        assertEquals("the picture", photo.readText())
    }

    @Test fun heicImagesAreKnownByTheirNameWhenNoTypeIsReported() {
        // The .HEIC suffix decides regardless of letter case, and a null Uri is false.
        assertTrue(FileUtil.isHeicType(Uri.parse("file:///sdcard/DCIM/IMG_0001.HEIC")))
        assertFalse(FileUtil.isHeicType(Uri.parse("file:///sdcard/DCIM/IMG_0001.jpg")))
        assertFalse(FileUtil.isHeicType(null))
    }
}
