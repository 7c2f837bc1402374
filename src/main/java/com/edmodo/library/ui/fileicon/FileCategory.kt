/*
 * Declares a runtime-retained marker annotation, applied to the file type parameter of
 * setFileType.
 */
package com.edmodo.library.ui.fileicon

@Retention(AnnotationRetention.RUNTIME)
annotation class FileCategory
