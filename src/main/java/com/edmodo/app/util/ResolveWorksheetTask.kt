package com.edmodo.app.util

import androidx.fragment.app.Fragment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import kotlinx.coroutines.CoroutineScope

/**
 * Resolving a worksheet to open it, as a coroutine task: see [resolveWorksheetWithLoading].
 */
fun ResolveWorksheetTask(
    callback: AttachmentLoadingCallback?,
    worksheet: Worksheet,
    fragment: Fragment
): suspend CoroutineScope.() -> Unit = {
    resolveWorksheetWithLoading(callback, worksheet, fragment)
}
