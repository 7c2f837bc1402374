/*
 * Each block is a child view, kept in block order: an editor or a preview view for text, chosen by
 * mode, and an AgendaAttachmentView for anything else, with its Attachable stored as the view's
 * tag. restoreData builds these children and generateData reads them back, so the children and
 * their tags are the whole content state. mode must be set before restoreData, because the child
 * type is chosen as each child is added. Children report focus, taps and removals through the
 * three listener interfaces implemented here, and these are passed on to an OnSectionViewListener.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.agenda.AgendaBlockText
import com.edmodo.app.model.datastructure.agenda.AgendaSection
import com.edmodo.app.page.attachment.EdmodoAttachmentManager

/**
 * One section of an agenda: its blocks in order, each a rich text block or an attachment. While
 * editing ([mode] "section_mode_edit") the text blocks are editors, the rich text tools act on
 * the one with focus and a new attachment goes after it, followed by a fresh text block; in the
 * other modes the text is shown rendered, and in preview a tap on a block asks to edit the
 * section there and a long tap asks to remove it.
 */
class AgendaSectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle),
    AgendaRichTextEditorView.OnRichTextEditorListener,
    AgendaRichTextPreviewView.OnRichTextPreviewListener,
    AgendaAttachmentView.AgendaAttachmentListener {

    @SectionMode
    var mode: String = "section_mode_view"

    private var listener: OnSectionViewListener? = null
    /**
     * The section's own position, taken in restoreData and written back by generateData; it is 0
     * for a null section.
     */
    private var position: Int = 0
    /**
     * The editor that last gained focus; the formatting tools act on it and new attachments go
     * after it. restoreData clears it so it cannot point at a view that was removed.
     */
    private var focusedEditor: AgendaRichTextEditorView? = null

    init {
        orientation = VERTICAL
        // Returns true only in preview, so in the other modes the long tap is not consumed.
        setOnLongClickListener {
            if (mode == "section_mode_preview") listener?.onRemoveSectionView(this)
            mode == "section_mode_preview"
        }
    }

    fun setSectionViewListener(listener: OnSectionViewListener?) {
        this.listener = listener
    }

    /** Shows [section]'s blocks; an edited section always ends in a text block to type in. */
    fun restoreData(section: AgendaSection?) {
        removeAllViews()
        focusedEditor = null
        position = section?.position ?: 0
        // Null blocks are dropped and the rest are sorted by position, so blocks stored out of
        // order still show in order; passing childCount as the index appends each one.
        section?.blocks.orEmpty().filterNotNull().sortedBy { it.position }.forEach { block ->
            val content = block.content
            if (content is AgendaBlockText) addText(content.text, childCount) else addAttachment(content, childCount)
        }
        // For example, an edited section ending in a link gets an empty editor after the link, and
        // an empty section gets a single empty editor, because getChildAt(-1) returns null.
        if (mode == "section_mode_edit" && getChildAt(childCount - 1) !is AgendaRichTextEditorView) {
            addText(null, childCount)
        }
    }

    /** Puts the cursor at the end of the text block at [blockIndex], else of the last one. */
    fun restoreBlock(blockIndex: Int) {
        // A blockIndex that points at an attachment or past the end falls back to the last editor;
        // if there is no editor, nothing gets focus.
        val editor = getChildAt(blockIndex) as? AgendaRichTextEditorView
            ?: children.filterIsInstance<AgendaRichTextEditorView>().lastOrNull()
        editor?.requestRichTextFocusAndSelection()
    }

    /** The section as it stands, without empty text blocks. */
    fun generateData(): AgendaSection {
        // Text blocks without content are skipped before numbering, so positions stay contiguous.
        // For example, text, empty text and then a file gives position 0 for the text and 1 for
        // the file. Attachment views whose tag is not an Attachable are skipped too.
        val blocks = children.mapNotNull { view ->
            when (view) {
                is AgendaRichTextEditorView -> view.generateData()?.takeIf { view.hasContent() }?.let { AgendaBlockText(it) }
                is AgendaRichTextPreviewView -> view.generateData()?.takeIf { view.hasContent() }?.let { AgendaBlockText(it) }
                is AgendaAttachmentView -> view.tag as? Attachable
                else -> null
            }
        }.mapIndexed { index, content ->
            AgendaSection.Block(if (content is AgendaBlockText) "text" else blockType(content), index, content)
        }.toList()
        return AgendaSection(position, blocks)
    }

    /**
     * Any Attachable that is neither a Link nor an Embed, LocalFile included, is typed as a file.
     */
    private fun blockType(content: Attachable): String = when (content) {
        is Link -> "link"
        is Embed -> "embed"
        else -> "file"
    }

    fun insertBoldText() {
        focusedEditor?.insertRichTextSyntax("**")
    }

    fun insertItalicText() {
        focusedEditor?.insertRichTextSyntax("_")
    }

    fun insertNonOrderList() {
        focusedEditor?.insertNonOrderList()
    }

    fun insertOrderList() {
        focusedEditor?.insertOrderList()
    }

    fun insertHeadText(level: Int) {
        focusedEditor?.insertHeader(level)
    }

    fun switchNormalText() {
        focusedEditor?.switchNormalText()
    }

    /** Adds [attachable] after the text block being edited, with a new text block after it. */
    fun newAttachment(attachable: Attachable) {
        // Without a focused editor, the attachment is appended at the end. The empty editor added
        // after it is then asked to take focus.
        val at = focusedEditor?.let { indexOfChild(it) + 1 } ?: childCount
        addAttachment(attachable, at)
        (addText(null, at + 1) as? AgendaRichTextEditorView)?.requestRichTextFocusAndSelection()
    }

    /** Takes off the attachment whose upload failed. */
    fun notifyAttachmentFailure(localFile: LocalFile) {
        // Matches by LocalFile id and removes only the first matching view; nothing happens if
        // none matches.
        children.firstOrNull { (it.tag as? LocalFile)?.id == localFile.id }?.let { removeView(it) }
    }

    /** Shows which of the section's files are still uploading. */
    fun notifyAttachmentStatusChange(uploadTracker: EdmodoAttachmentManager) {
        // Only attachments tagged with a LocalFile have an upload state, so links and embeds are
        // left as they are.
        children.filterIsInstance<AgendaAttachmentView>().forEach { view ->
            (view.tag as? LocalFile)?.let { view.switchUploading(uploadTracker.isAttachmentUploading(it.id)) }
        }
    }

    private fun addText(text: String?, index: Int): View {
        val view: View = if (mode == "section_mode_edit") {
            AgendaRichTextEditorView(context).also {
                it.listener = this
                it.setRichText(text)
            }
        } else {
            AgendaRichTextPreviewView(context).also {
                it.listener = this
                it.setRichText(text)
            }
        }
        addView(view, index, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return view
    }

    private fun addAttachment(attachable: Attachable?, index: Int) {
        val view = AgendaAttachmentView(context)
        view.tag = attachable
        view.mCallback = this
        view.setAttachment(attachable, mode)
        addView(view, index, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onRichTextFocus(richTextEditorView: AgendaRichTextEditorView, isFocus: Boolean) {
        // Losing focus does not clear the field, so the tools keep acting on the last focused
        // editor.
        if (isFocus) focusedEditor = richTextEditorView
    }

    override fun onRichTextPreviewClick(richTextEditorView: AgendaRichTextPreviewView) {
        if (mode == "section_mode_preview") listener?.onEditSectionView(this, indexOfChild(richTextEditorView))
    }

    /**
     * Attachment views ask this to decide whether to offer removal, so only edit mode offers it.
     */
    override fun onNeedShowDeleteIcon(): Boolean = mode == "section_mode_edit"

    override fun onRemoveAttachment(attachmentView: View, attachment: Attachable?) {
        removeView(attachmentView)
        listener?.onRemoveSectionAttachment(attachment)
    }

    override fun onEditAttachment(attachmentView: View, attachment: Attachable?) {
        listener?.onEditSectionView(this, indexOfChild(attachmentView))
    }

    /**
     * Hears what happens to the section; each has a default that does nothing.
     */
    interface OnSectionViewListener {
        /** The section, shown in preview, was tapped at the block [index]. */
        fun onEditSectionView(sectionView: AgendaSectionView, index: Int) {}

        /** The section asks to be taken out of the agenda. */
        fun onRemoveSectionView(sectionView: AgendaSectionView) {}

        /** An attachment was taken off the section. */
        fun onRemoveSectionAttachment(attachment: Attachable?) {}
    }
}
