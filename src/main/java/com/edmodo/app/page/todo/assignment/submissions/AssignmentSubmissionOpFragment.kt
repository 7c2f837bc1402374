/*
 * Builds a screen where a student writes an assignment submission as rich text with media and
 * non-media attachments, then sends both through OneAPI. Text edits reach a TextWatcher, which
 * records them as Op entries on an undo stack. Undo and redo pop an op from one stack, reverse it,
 * push it onto the other stack and hand it to restoreToTargetOp, which applies it to the editor or
 * to the attachment lists. Both stacks, the last seen text and the edit or preview mode are
 * written to the instance state and read back in onCreate. The assignment and the starting
 * attachments arrive through the parcel cache that newInstance fills.
 */
package com.edmodo.app.page.todo.assignment.submissions

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.attachment.AddAttachmentBottomSheetFragment
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.attachment.BaseAttachmentsFragment
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.markdown.RichTextHeaderBottomSheetFragment
import com.edmodo.app.util.markdown.RichTextIndicator
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.util.cache.getParcelCache
import com.edmodo.library.util.cache.getParcelListCache
import com.edmodo.library.util.cache.putParcelCache
import com.edmodo.library.util.cache.putParcelListCache
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_assignment_submission_op.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedList

/**
 * Acts as the listener for the rich-text toolbar, the header picker, both attachment view holders
 * and attachment loading, so every callback from those widgets lands in this fragment.
 */
class AssignmentSubmissionOpFragment : BaseAttachmentsFragment<Assignment>(), OnKeyDownListener,
    RichTextIndicator.RichTextIndicatorListener,
    MediaItemViewHolder.MediaItemViewHolderListener,
    AttachmentViewHolder.AttachmentViewHolderListener,
    RichTextHeaderBottomSheetFragment.OnHeadTagAttachListener,
    AttachmentLoadingCallback {

    /**
     * Both lists are used as stacks: push and pop work on the head, and pollLast drops the oldest
     * entry when the opCacheMaxSize cap is reached in undo or redo.
     */
    private val undoOpsHistory by lazy { LinkedList<Op>() }
    private val redoOpsHistory by lazy { LinkedList<Op>() }

    /**
     * Built lazily from requireView(), so it must not be touched before the view exists;
     * switchToTargetMode, called from onViewCreated, is the first to reach it.
     */
    private val mediaAttachmentsViewHolder: MediaAttachmentsViewHolder by lazy {
        MediaAttachmentsViewHolder(
            requireView(),
            this,
            true,
            true
        )
    }

    private val nonMediaAttachmentsViewHolder: NonMediaAttachmentsViewHolder by lazy {
        NonMediaAttachmentsViewHolder(
            requireView(),
            this,
            true
        )
    }

    /**
     * Baseline text for the next TextOp. It is restored from the saved state, so the first edit
     * after recreation is compared against the text saved before.
     */
    private var preText = ""

    private val richTextChangedWatcher = object : TextWatcherAdapter {
        override fun afterTextChanged(s: Editable?) {
            // Example: preText is "ab" and the user types "c", so TextOp("ab", "abc") is pushed
            // and preText becomes "abc". If the text did not change, nothing is recorded.
            fragment.launchUI {
                // Record an undo step only when the text really changed
                val preTextLocal = preText
                val curText = s?.toString()
                preText = curText.orEmpty()

                if (preTextLocal != curText) {
                    pushPreviousOp(TextOp(preTextLocal, curText))
                }
            }
        }
    }

    /**
     * A fresh edit makes the redo history meaningless, so redo is cleared before the button states
     * are refreshed.
     */
    private fun pushPreviousOp(curOp: Op) {
        undoOpsHistory.push(curOp)
        redoOpsHistory.clear()
        setOpButtonClickable()
    }

    /**
     * Only checked in undo() and redo() before they push onto the receiving stack; the
     * Int.MAX_VALUE default sets no practical limit.
     */
    private var opCacheMaxSize: Int = Int.MAX_VALUE

    private var assignment: Assignment? = null
    private var sharedAttachments: List<Attachable>? = null

    private var editable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // orEmpty lets a fragment built without arguments fall back to defaults. The shared
        // attachments are read first and then the cache entry is overwritten with null.
        arguments.orEmpty().run {
            opCacheMaxSize = getInt(CACHE_OP_COUNT, Int.MAX_VALUE)

            assignment = getParcelCache(ASSIGNMENT)
            sharedAttachments = getParcelListCache(ATTACHMENTS)
            putParcelListCache<Attachable>(this, ATTACHMENTS, null)

            // Runs only on recreation. filterNotNull drops any null entries from the cached lists,
            // and addAll keeps their head-first order, so the top of each stack stays on top.
            if (savedInstanceState != null) {
                preText = savedInstanceState.getString(TEXT, "")
                editable = savedInstanceState.getBoolean(EDITABLE)

                undoOpsHistory.addAll(
                    savedInstanceState.getParcelListCache<Op>(
                        UNDO_LIST
                    )?.filterNotNull().orEmpty()
                )
                redoOpsHistory.addAll(
                    savedInstanceState.getParcelListCache<Op>(
                        REDO_LIST
                    )?.filterNotNull().orEmpty()
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvAssignmentTitle.text = assignment?.title

        // Runs before any listener is attached, so the undo and redo buttons start enabled only
        // when a restored stack holds entries.
        setOpButtonClickable()
        ivBtnUndo.setOnClickListener { undo() }
        ivBtnRedo.setOnClickListener { redo() }

        btnEditMode.setOnClickListener(2000) { switchToEditMode() }
        btnSubmitAssignment.setOnClickListener(2000) { submitAssignment() }
        ivBtnPreview.setOnClickListener(2000) { switchToPreviewMode() }
        // Close goes through onKeyDown so it gets the same draft confirmation as the back key.
        ivBtnClose.setOnClickListener(2000) { onKeyDown(KeyEvent.KEYCODE_BACK, null) }

        richTextEditor.isRichTextEnable = true
        richTextEditor.addTextChangedListener(richTextChangedWatcher)
        btnAddAttachment.setOnClickListener(2000) { onAttachClick() }
        richTextIndicator.listener = fragment
        richTextIndicator.attachEditor = richTextEditor

        // The watcher is already attached here, but adding attachments does not touch the editor
        // text, so no TextOp is recorded. The mode switch comes last so the views match the
        // restored editable flag.
        addAttachments(sharedAttachments)
        switchToTargetMode(editable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // toMutableList copies the stack head-first, matching the order onCreate uses when it
        // calls addAll.
        outState.putParcelListCache(this, UNDO_LIST, undoOpsHistory.toMutableList())
        outState.putParcelListCache(this, REDO_LIST, redoOpsHistory.toMutableList())
        outState.putString(TEXT, preText)
        outState.putBoolean(EDITABLE, editable)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns null when the host is not a BaseActivity; later calls reach mAttachmentManager
     * through ?. for that case.
     */
    override fun createAttachmentManager(): EdmodoAttachmentManager? {
        (activity as? BaseActivity<*>)?.run {
            return ClassroomAttachmentManager(
                this, fragment, AttachmentManager.OnActivityResultTarget.FRAGMENT, this@AssignmentSubmissionOpFragment,
                true, this@AssignmentSubmissionOpFragment
            )
        }
        return null
    }

    override fun getPostType() = ASSIGNMENT

    override suspend fun getInitData(): Assignment? = assignment

    /**
     * Hides the keyboard, toggles the controller and toolbar visibility, and makes the editor
     * read-only in preview. The attachments are then rebound because the delete icon depends on
     * editable through onNeedShowDeleteIcon.
     */
    private fun switchToTargetMode(isEditable: Boolean) {
        DeviceUtil.hideVirtualKeyboard(activity)

        editable = isEditable

        llEditController?.isVisible = editable
        llViewController?.isVisible = !editable

        richTextEditor?.isCursorVisible = editable
        richTextEditor?.isFocusable = editable
        richTextEditor?.isFocusableInTouchMode = editable

        ivBtnUndo?.isVisible = editable
        ivBtnRedo?.isVisible = editable
        ivBtnPreview?.isVisible = editable
        ivBtnClose?.isVisible = !editable

        mediaAttachmentsViewHolder.setFileDeletionAllowed(editable)
        mediaAttachmentsViewHolder.setAttachments(mMediaAttachments)
        nonMediaAttachmentsViewHolder.setNonMediaAttachments(mNonMediaAttachments)
    }

    private fun onAttachClick() {
        DeviceUtil.hideVirtualKeyboard(activity)
        AddAttachmentBottomSheetFragment.newInstance(context)
            .setAttachOperationCallback(this)
            .showOnResume(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_assignment_submission_op

    override fun onHeaderClick(view: View) {
        runOnActivity {
            DeviceUtil.hideVirtualKeyboard(activity)
            RichTextHeaderBottomSheetFragment.newInstance(it)
                .setHeaderTagAttachCallback(fragment)
                .showOnResume(fragment)
        }
    }

    /**
     * These formatting callbacks only ask the activity to keep the keyboard up.
     */
    override fun onBoldClick(view: View) = requestNotAutoHideKeyboard(fragment)

    override fun onItalicClick(view: View) = requestNotAutoHideKeyboard(fragment)

    override fun onUnOrderListClick(view: View) = requestNotAutoHideKeyboard(fragment)

    override fun onOrderedListClick(view: View) = requestNotAutoHideKeyboard(fragment)

    override fun onLargeTitleSelected() {
        richTextEditor?.insertHeader(1)
    }

    override fun onNormalTextSelected() {
        richTextEditor?.switchNormalText()
    }

    /**
     * A file counts as uploading only when it is non-null, the manager reports its id as uploading
     * and it is not yet marked uploaded.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean =
        localFile != null && mAttachmentManager?.isAttachmentUploading(localFile.id) == true && !localFile.isUploaded

    /**
     * Progress goes to the media or the non-media holder, using the same classification that
     * restoreToTargetOp uses.
     */
    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        if (isMediaAttachment(localFile)) {
            mediaAttachmentsViewHolder.onMediaAttachmentUploadPercentageUpdated(localFile)
        } else {
            nonMediaAttachmentsViewHolder.onMonMediaAttachmentsUploadPercentageUpdated(localFile)
        }
    }

    override fun onMediaItemRemoved(file: File?) {}

    /**
     * The file is removed from both lists because it may sit in either; removing from the list
     * that does not hold it has no effect.
     */
    override fun onMediaItemRemoved(localFile: LocalFile?) {
        localFile?.run {
            mMediaAttachments.remove(localFile)
            mNonMediaAttachments.remove(localFile)
            onAttachmentChange()
        }
    }

    override fun onRemoveAttachment(rootView: View, attachment: Attachable) {
        attachment?.run {
            mNonMediaAttachments.remove(attachment)
            onAttachmentChange()
        }
    }

    /**
     * Worksheets open the make-a-copy flow, and returning true tells the holder the tap is
     * handled. Every other type returns false and gets the holder's default handling.
     */
    override fun onInterceptNonMediaItemSelected(
        attachable: Attachable, previewAbility: Int
    ): Boolean {
        if (attachable is Worksheet) {
            AttachmentsUtil.showMakeCopyWorksheet(
                fragment, attachable, assignment?.timelineItemId, 0, previewAbility, true, this
            )

            return true
        }

        return false
    }

    override fun onDownloadIconClick(attachment: Attachable) {
        (attachment as? Worksheet)?.let { AttachmentsUtil.downloadWorksheet(fragment, it) }
    }

    /**
     * Opens the full-screen preview at the tapped position and returns true whether or not an
     * activity is present.
     */
    override fun onInterceptMediaItemSelected(
        position: Int, attachments: List<Attachable>
    ): Boolean {
        runOnActivity {
            ActivityUtil.startActivity(
                fragment,
                ImagePreviewActivity.createIntent(attachments, position, 0)
            )
        }
        return true
    }

    /**
     * Each list is shown only when non-empty, then both holders are rebound to the current lists.
     */
    override fun onAttachmentChange() {
        recyclerViewMediaAttachments.isVisible = !mMediaAttachments.isEmpty()
        recyclerViewNonMediaAttachments.isVisible = mNonMediaAttachments.isNotEmpty()

        mediaAttachmentsViewHolder.setAttachments(mMediaAttachments)
        nonMediaAttachmentsViewHolder.setNonMediaAttachments(mNonMediaAttachments)
    }

    /**
     * Delete is offered only in edit mode and never for worksheets.
     */
    override fun onNeedShowDeleteIcon(attachment: Attachable) =
        editable && attachment !is Worksheet

    /**
     * Download is offered only for worksheets whose resourceType is "file" and whose
     * originalResource is a File.
     */
    override fun onNeedShowDownloadIcon(attachable: Attachable): Boolean {
        return attachable is Worksheet && attachable.resourceType == "file" && attachable.originalResource is File
    }

    override fun getWorksheetDescription(worksheet: Worksheet?) =
        getString(R.string.teacher_create_this_file_for_you)

    /**
     * keyCode is ignored and true is returned on every path, so the key is consumed. With a draft,
     * the screen finishes only after the user confirms the dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (hasDraft()) {
            BaseAlertDialogFactory.showConfirmActionDialog(
                activity,
                R.string.cancel_your_draft,
                R.string.text_or_attachments_will_be_lost,
                R.string.confirm
            ) { _, _ -> finish() }
        } else {
            finish()
        }

        return true
    }

    override fun onCancel() {
        // intend to empty
    }

    /**
     * Example: text "   " with no attachments counts as no draft, because blank text is ignored.
     */
    private fun hasDraft(): Boolean {
        return !richTextEditor?.text.isNullOrBlank() || !mMediaAttachments.isEmpty() || !mNonMediaAttachments.isEmpty()
    }

    /**
     * Refuses to submit while an upload is running or when there is nothing to send. Otherwise it
     * posts the text and all attachments on the IO dispatcher and hides the wait indicator once
     * the call ends.
     */
    private fun submitAssignment() {

        if (mAttachmentManager?.isUploading == true) {
            ToastUtil.showShort(R.string.still_attaching_file)
            return
        }

        assignment?.run {
            if (!hasDraft()) {
                ToastUtil.showShort(R.string.assignment_submission_empty_message)
                // return@run leaves only the run block, so the wait indicator is never shown for
                // an empty submission.
                return@run
            }

            showWaitIndicator(false)

            fragment.launchUI {
                val allAttachments = this@AssignmentSubmissionOpFragment.getAllAttachments()
                // Any exception becomes a null result, which shows the error toast and keeps the
                // screen open. A non-null result shows the success toast and finishes.
                val result = try {
                    withContext(Dispatchers.IO) {
                        OneAPI.getService().createAssignmentSubmission(
                            this@run.id, richTextEditor?.text?.toString(), AttachmentParams.create(allAttachments)
                        )
                    }
                } catch (e: Exception) {
                    null
                }

                hideWaitIndicator()

                val resultSucceed = result != null
                val message = if (resultSucceed) {
                    R.string.assignment_submission_saved_message
                } else {
                    R.string.assignment_submission_delete_error
                }

                ToastUtil.showShort(message)

                if (resultSucceed) {
                    finish()
                }
            }
        }
    }

    override fun startLoading() {
        showWaitIndicator()
    }

    override fun stopLoading() {
        hideWaitIndicator()
    }

    /**
     * The keyboard request runs before the empty check, so pressing with an empty stack still
     * keeps the keyboard. Example: TextOp("ab", "abc") reverses to TextOp("abc", "ab") and
     * restoring it sets the text to "ab".
     */
    private fun undo() {
        requestNotAutoHideKeyboard(fragment)

        if (undoOpsHistory.isEmpty()) {
            return
        }

        val op = undoOpsHistory.pop().getReversedOp()

        // Trimming before the push keeps the stack at most opCacheMaxSize long. Example: with a
        // cap of 3 and 3 entries, the oldest is dropped and the size stays 3.
        if (redoOpsHistory.size >= opCacheMaxSize) {
            redoOpsHistory.pollLast()
        }

        redoOpsHistory.push(op)
        setOpButtonClickable()

        restoreToTargetOp(op)
    }

    /**
     * Mirrors undo: reversing the redo op again turns TextOp("abc", "ab") back into TextOp("ab",
     * "abc"), which restores "abc".
     */
    private fun redo() {
        requestNotAutoHideKeyboard(fragment)

        if (redoOpsHistory.isEmpty()) {
            return
        }

        if (undoOpsHistory.size >= opCacheMaxSize) {
            undoOpsHistory.pollLast()
        }

        val op = redoOpsHistory.pop().getReversedOp()
        undoOpsHistory.push(op)
        setOpButtonClickable()

        restoreToTargetOp(op)
    }

    private fun switchToPreviewMode() {
        if (!editable) {
            return
        }

        switchToTargetMode(false)
    }

    private fun switchToEditMode() {
        if (editable) {
            return
        }

        switchToTargetMode(true)
    }

    /**
     * The watcher is detached during setText so the replayed change is not recorded as a new edit,
     * which would clear the redo stack. The cursor moves to the end, and preText is synced so the
     * next edit compares against the restored text.
     */
    private fun restoreToTargetOp(op: Op) {
        if (op is TextOp) {
            richTextEditor?.run {
                removeTextChangedListener(richTextChangedWatcher)
                setText(op.curText)
                setSelection(op.curText?.length ?: 0)
                preText = op.curText.orEmpty()
                addTextChangedListener(richTextChangedWatcher)
            }
        } else if (op is AttachmentOp) {
            // ADD puts the attachment into the list chosen by isMediaAttachment and REMOVE takes
            // it out; any other state changes neither list, but the views are still refreshed.
            op.attachment?.run {
                val isMediaAttachment = isMediaAttachment(this)
                when (op.state) {
                    AttachmentOp.ADD -> if (isMediaAttachment) mMediaAttachments.add(op.attachment!!) else mNonMediaAttachments.add(
                        op.attachment!!
                    )
                    AttachmentOp.REMOVE -> if (isMediaAttachment) mMediaAttachments.remove(op.attachment!!) else mNonMediaAttachments.remove(
                        op.attachment!!
                    )
                }
                onAttachmentChange()
            }
        }
    }

    /**
     * The ?. calls allow this to run before the view exists or after it is gone.
     */
    private fun setOpButtonClickable() {
        ivBtnUndo?.isEnabled = !undoOpsHistory.isEmpty()
        ivBtnRedo?.isEnabled = !redoOpsHistory.isEmpty()
    }

    private fun requestNotAutoHideKeyboard(fragment: Fragment) {
        (fragment.activity as? BaseActivity<*>)?.requestNotAutoHideKeyboard()
    }

    /**
     * The listed types are never treated as media. A File is classified by its fileType, falling
     * back to title and then downloadUrl, and a LocalFile by originalFilename. Only IMAGE or VIDEO
     * counts as media, and any other type is non-media.
     */
    private fun isMediaAttachment(attachable: Attachable): Boolean {
        if (attachable is Link || attachable is Embed || attachable is QuizContent || attachable is Assignment || attachable is EdmodoLibraryItem || attachable is OneDriveLibraryItem || attachable is GoogleDriveLibraryItem || attachable is Worksheet || attachable is MultiMedia || attachable is Message || attachable is IDiscoverCard) {
            return false
        } else if (attachable is File) {
            val mediaType =
                FileUtil.getMediaTypeFromFileExtension(attachable.fileType ?: attachable.title ?: attachable.downloadUrl)
            return mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO
        } else if (attachable is LocalFile) {
            val mediaType =
                FileUtil.getMediaTypeFromFileExtension(attachable.originalFilename)
            return mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO
        }
        return false
    }

    /**
     * Parcelable so both stacks can be stored in the instance state; getReversedOp returns the op
     * that cancels this one.
     */
    interface Op : Parcelable {
        fun getReversedOp(): Op
    }

    /**
     * Hand-written Parcelable: it writes a single int 1, and reading returns a new Data when that
     * int is non-zero and null otherwise.
     */
    class Data : Parcelable {

        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(source: Parcel) =
                    if (source.readInt() != 0) Data() else null

                override fun newArray(size: Int) = arrayOfNulls<Data>(size)
            }
        }
    }

    @Parcelize
    data class TextOp(val preText: String?, val curText: String?) : Op {
        /**
         * Marked so Jackson does not treat this getter-named method as a reversedOp property,
         * whose value would be another op with the same property again.
         */
        @JsonIgnore
        override fun getReversedOp(): Op = TextOp(curText, preText)
    }

    @Parcelize
    data class AttachmentOp(val state: Int, val attachment: Attachable? = null) : Op {
        @JsonIgnore
        override fun getReversedOp(): Op = copy(state = state xor MARK)

        companion object {
            const val ADD = 0x01
            const val REMOVE = 0x02
            const val MARK = 0x03
        }
    }

    companion object {

        /**
         * Keys shared by the arguments, the parcel cache and the saved state; the op cap is stored
         * under "size".
         */
        private const val TEXT = "text"
        private const val UNDO_LIST = "undo_list"
        private const val REDO_LIST = "redo_list"
        private const val EDITABLE = "editable"
        private const val ASSIGNMENT = "assignment"
        private const val ATTACHMENTS = "attachments"
        private const val CACHE_OP_COUNT = "size"

        /**
         * The assignment and attachments go through the parcel cache rather than plain Bundle
         * parcelables, and the cap defaults to no limit.
         */
        fun newInstance(assignment: Assignment, attachments: List<Attachable>?, opCacheMaxSize: Int = Int.MAX_VALUE) = AssignmentSubmissionOpFragment().applyArguments {
            putParcelCache(it, ASSIGNMENT, assignment)
            putParcelListCache(it, ATTACHMENTS, attachments)
            putInt(CACHE_OP_COUNT, opCacheMaxSize)
        }
    }
}
