/*
 * Builds a suspending task that runs the link check only when invoked; the context and callback
 * are null-checked at that point, not when the task is built.
 */
package com.edmodo.app.util

import android.content.Context
import com.edmodo.app.model.datastructure.Link
import kotlinx.coroutines.CoroutineScope

/**
 * Opening a link that may point to a file, as a coroutine task: see [DetermineIfLinkIsFile].
 * Without a context or a callback to open it with, nothing is done.
 */
fun DetermineLinkIsFileTask(
    link: Link,
    context: Context?,
    previewAbility: Int,
    intentCallback: AttachmentsUtil.ActivityIntentCallback?
): suspend CoroutineScope.() -> Unit = {
    if (context != null && intentCallback != null) {
        // The trailing call runs what DetermineIfLinkIsFile returns straight away, inside this
        // same task.
        DetermineIfLinkIsFile(link, context, previewAbility, intentCallback)()
    }
}
