/*
 * Marker annotation with no parameters, kept only in source and absent from compiled classes.
 */
package com.edmodo.library.ui.richtext.span

@Retention(AnnotationRetention.SOURCE)
internal annotation class ImageAlign
