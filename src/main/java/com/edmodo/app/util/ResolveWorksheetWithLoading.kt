/*
 * Resolves a worksheet through the server on the IO dispatcher, with the callback's startLoading
 * and stopLoading around the call. A non-null result goes to
 * AttachmentsUtil.onResolveWorksheetSuccess together with the fragment. A null result and a
 * NetworkError both show the same short toast, formatted with the new-web path. stopLoading sits
 * in finally, so the loading state clears on every exit. This includes exceptions other than
 * NetworkError, which still propagate.
 */
package com.edmodo.app.util

import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.library.core.kotlin.withIO

suspend fun resolveWorksheetWithLoading(callback: AttachmentLoadingCallback?, worksheet: Worksheet, fragment: Fragment) {
    try {
        callback?.startLoading()
        val resolvedWorksheet = withIO {
            OneAPI.service.resolveWorksheet(worksheet.resourceType, worksheet.originalResourceId, worksheet.assignmentId)
        }
        if (resolvedWorksheet != null) {
            AttachmentsUtil.onResolveWorksheetSuccess(resolvedWorksheet, fragment)
        } else {
            ToastUtil.showShort(R.string.microsoft_worksheet_message_2, AppSettings.current.getNewWebPath())
        }
    } catch (error: NetworkError) {
        ToastUtil.showShort(R.string.microsoft_worksheet_message_2, AppSettings.current.getNewWebPath())
    } finally {
        callback?.stopLoading()
    }
}
