/*
 * Static facade whose methods mostly forward straight to com.edmodo.app.util.FileUtil, so their
 * results are whatever that class gives. Two parts add rules of their own: both createTempFile
 * overloads pass the delegate's result through requireFile, turning null into an IOException, and
 * the attachment and Google link helpers choose drawable and string resources here. No state is
 * kept, so calls can be made in any order.
 */
package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.DrawableRes;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.Link;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * File helpers of the older classes. The file rules (names, types, icons, temporary copies) are
 * those of the program's {@link com.edmodo.app.util.FileUtil}; this class keeps the older contract
 * (a temporary file that cannot be made is an {@link IOException}) and takes the older
 * {@link Attachable}.
 */
public final class FileUtil {

    /**
     * Private constructor; the class holds only static methods.
     */
    private FileUtil() {
    }

    public static String getFileTypeString(String fileName) {
        return com.edmodo.app.util.FileUtil.getFileTypeString(fileName);
    }

    /**
     * @return A {@link com.edmodo.androidlibrary.MediaType} value.
     */
    public static int getMediaTypeFromFileExtension(String fileName) {
        return com.edmodo.app.util.FileUtil.getMediaTypeFromFileExtension(fileName);
    }

    public static boolean isFileViewable(String fileName) {
        return com.edmodo.app.util.FileUtil.isFileViewable(fileName);
    }

    public static String getMimeType(Uri uri) {
        return com.edmodo.app.util.FileUtil.getMimeType(uri);
    }

    public static String getFileName(Uri uri) {
        return com.edmodo.app.util.FileUtil.getFileName(uri);
    }

    public static long getFileSize(Context context, Uri uri) {
        return com.edmodo.app.util.FileUtil.getFileSize(context, uri);
    }

    public static String getFilePath(Context context, Uri uri) {
        return com.edmodo.app.util.FileUtil.getFilePath(context, uri);
    }

    public static Uri getFileUri(Context context, File file) {
        return com.edmodo.app.util.FileUtil.getFileUri(context, file);
    }

    public static boolean isLocalFile(Uri uri) {
        return com.edmodo.app.util.FileUtil.isLocalFile(uri);
    }

    /**
     * @return A copy of the content of the URI in the app's temporary files, or null on failure.
     */
    public static File writeToTempFile(Uri uri) {
        // Unlike createTempFile, a failure here comes back as null rather than an exception, so
        // callers must check the result.
        return com.edmodo.app.util.FileUtil.writeToTempFile(uri);
    }

    public static File createTempFile(String suffix) throws IOException {
        return requireFile(com.edmodo.app.util.FileUtil.createTempFile(suffix));
    }

    public static File createTempFile(String prefix, String suffix) throws IOException {
        return requireFile(com.edmodo.app.util.FileUtil.createTempFile(prefix, suffix));
    }

    /**
     * The icon of an attachment: links and embeds have the link icon, anything else the icon of
     * its title's file type.
     */
    @DrawableRes
    public static int getAttachmentDrawable(Attachable attachable, boolean large) {
        // instanceof is false for null, so a null attachable skips this branch and reaches the
        // delegate with a null title.
        if (attachable instanceof Link || attachable instanceof Embed) {
            return R.drawable.ic_svg_link;
        }
        // Only the title drives the choice, so a title "notes.pdf" gets whatever drawable the
        // delegate gives for that name; large is passed through unchanged.
        return com.edmodo.app.util.FileUtil.getDrawableForFileName(
                attachable == null ? null : attachable.getTitle(), large);
    }

    /**
     * The kind of Google document a docs.google.com address points to ("…/document/…",
     * "…/spreadsheets/…", "…/presentation/…", "…/drawings/…"); a plain link otherwise.
     */
    public static String getGoogleFileTypeDisplayStringFromUrl(String url) {
        // Matching is on whole path segments, not substrings, and the host is not checked: for the
        // path "/spreadsheets/d/x" the segments are "spreadsheets", "d" and "x", so the
        // spreadsheet string is chosen.
        List<String> segments = Uri.parse(url).getPathSegments();
        int stringId = R.string.link;
        // The checks run in this order, so a path with both "document" and "drawings" segments is
        // reported as a document.
        if (segments.contains("document")) {
            stringId = R.string.google_drive_document;
        } else if (segments.contains("spreadsheets")) {
            stringId = R.string.google_drive_spreadsheet;
        } else if (segments.contains("presentation")) {
            stringId = R.string.google_drive_presentation;
        } else if (segments.contains("drawings")) {
            stringId = R.string.google_drive_drawing;
        }
        // Returns the resolved text, not the resource id.
        return BaseEdmodoContext.getStringById(stringId);
    }

    /**
     * Shared by both createTempFile overloads; a non-null file is returned unchanged.
     */
    private static File requireFile(File file) throws IOException {
        if (file == null) {
            throw new IOException("Unable to create a temporary file.");
        }
        return file;
    }
}
