/*
 * Minimal read-only shape every attachment kind builds on; Default is a mutable holder for the
 * three fields when nothing more is known.
 */
package com.edmodo.library.ui.attachments.datastructure

/**
 * Something attached to a post or reply, as the attachment views show it: its file category
 * (see FileIconUtil), title and subtitle.
 */
interface Attachment {
    val fileCategory: String?
    val fileTitle: String?
    val fileSubtitle: String?

    class Default(
        override var fileCategory: String?,
        override var fileTitle: String?,
        override var fileSubtitle: String?
    ) : Attachment
}
