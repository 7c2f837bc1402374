/*
 * Stream row for a plain note that relies entirely on the base message view holder's rendering and
 * turns on every optional section it supports: body text, GIF, attachments and image preview.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.page.stream.detail.MessageCallback

open class NoteViewHolder(view: View, callback: MessageCallback?, viewStatus: Int) : BaseMessageViewHolder(view, callback, viewStatus) {
  override fun containsBodyText(): Boolean {
    return true
  }

  override fun containsGif(): Boolean {
    return true
  }

  override fun containsAttachments(): Boolean {
    return true
  }

  override fun containsImagePreview(): Boolean {
    return true
  }

  companion object {
    val LAYOUT_ID = R.layout.lib_stream_layout_note
  }
}
