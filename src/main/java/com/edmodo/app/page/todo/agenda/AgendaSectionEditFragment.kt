/*
 * Hosts the editor for one agenda section, loading the section and its two indexes from saved
 * state or, failing that, from the fragment arguments, and passing them to the layout's
 * sectionView. Toolbar buttons either insert rich text formatting into sectionView or open the
 * attachment and header bottom sheets. Attachment callbacks from the manager are forwarded to
 * sectionView so it can show new, failed or changing files. Submit rebuilds the section from the
 * view and returns it with its index as the activity result, but only while no upload is running.
 */
package com.edmodo.app.page.todo.agenda

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.agenda.AgendaSection
import com.edmodo.app.page.attachment.AddAttachmentBottomSheetFragment
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.BaseAttachmentsFragment
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.track.TrackAgenda
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.markdown.RichTextHeaderBottomSheetFragment
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.util.cache.CacheHelper
import kotlinx.android.synthetic.main.agenda_edit_fragment.*

class AgendaSectionEditFragment : BaseAttachmentsFragment<Parcelable>(), AgendaView.OnAgendaListener,
    RichTextHeaderBottomSheetFragment.OnHeadTagAttachListener,
    AgendaSectionView.OnSectionViewListener {
    // Adds nothing to the inherited behaviour; the same holds for the three overrides below.
    override fun onEditSectionView(sectionView: AgendaSectionView, index: Int) {
        super.onEditSectionView(sectionView, index)
    }

    override fun onReEditSection(section: AgendaSection?, sectionIndex: Int, blockIndex: Int) {
        super.onReEditSection(section, sectionIndex, blockIndex)
    }

    override fun onRemoveSection() {
        super.onRemoveSection()
    }

    override fun onRemoveSectionView(sectionView: AgendaSectionView) {
        super.onRemoveSectionView(sectionView)
    }

    // Section being edited; null when neither saved state nor arguments carry one, and restoreData
    // then receives null.
    private var sectionData: AgendaSection? = null
    // Position of the section in the caller's data, -1 when unknown; it is returned unchanged with
    // the result on submit.
    private var sectionIndex: Int = -1
    // Block to focus when the view is restored, -1 when none is given; it is saved across
    // recreation but not returned on submit.
    private var blockIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is read first, so after recreation the copy saved from the view replaces the
        // one given at creation.
        sectionData =
            savedInstanceState?.let {
                CacheHelper.getParcelCache(it, "agenda_section_data") as AgendaSection?
            } ?: arguments?.let {
                CacheHelper.getParcelCache(it, "agenda_section_data") as AgendaSection?
            }
        // getInt with a default never returns null, so saved state yields its value or -1;
        // arguments.getInt without a default yields 0 for a missing key, so -1 is reached only
        // when there are no arguments at all.
        sectionIndex = savedInstanceState?.getInt("agenda_section_index", -1) ?: (arguments?.getInt(
            "agenda_section_index"))
        ?: -1
        // Same lookup order and defaults as sectionIndex.
        blockIndex = savedInstanceState?.getInt("agenda_section_block_index", -1) ?: (arguments?.getInt("agenda_section_block_index")) ?: -1

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sectionView.mode = "section_mode_edit"
        sectionView.setSectionViewListener(this)
        restoreSection()
        restoreSectionBlockFocus()
        // Keeping the toolbar button unfocusable stops a tap on it from pulling focus away from
        // the text being edited.
        btnRichTextToolbar.isFocusableInTouchMode = false
        btnRichTextToolbar.isFocusable = false
        // Swap the toolbar button for the full set of rich text controls
        btnRichTextToolbar.setOnClickListener(AntiShakeClickListener(1000L) {
            btnAddAttachment.visibility = View.GONE
            btnRichTextToolbar.visibility = View.GONE
            btnSimpleAddAttachment.visibility = View.VISIBLE
            btnHeader.visibility = View.VISIBLE
            btnBlod.visibility = View.VISIBLE
            btnItalic.visibility = View.VISIBLE
            btnUnorderedList.visibility = View.VISIBLE
            btnOrderedList.visibility = View.VISIBLE
        });
        btnAddAttachment.setOnClickListener(AntiShakeClickListener(1000L) {
            // The fragment itself is the callback, so chosen attachments arrive in the overrides
            // further down.
            AddAttachmentBottomSheetFragment.newInstance(context)
                .setAttachOperationCallback(this)
                .showOnResume(this)
            DeviceUtil.hideVirtualKeyboard(activity)
        })
        // Same action as btnAddAttachment; this is the attachment button left visible once the
        // rich text controls are shown.
        btnSimpleAddAttachment.setOnClickListener(AntiShakeClickListener(1000L) {
            AddAttachmentBottomSheetFragment.newInstance(context)
                .setAttachOperationCallback(this)
                .showOnResume(this)
            DeviceUtil.hideVirtualKeyboard(activity)
        })
        btnSubmit.setOnClickListener(AntiShakeClickListener(1000L) {
            // A null manager makes this comparison false, so without a manager submit only shows
            // the uploading toast.
            if (mAttachmentManager?.isUploading == false) {
                DeviceUtil.hideVirtualKeyboard(activity)
                // This local shadows the field and reads the current edits from the view, not the
                // data loaded in onCreate.
                val sectionData = sectionView?.generateData()
                val intent = Intent()
                CacheHelper.putParcelCache(
                    intent,
                    intent,
                    "agenda_section_data",
                    sectionData
                )
                // Only the section and its index are returned; blockIndex stays inside this
                // fragment.
                intent.putExtra("agenda_section_index", sectionIndex)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                ToastUtil.showLong(R.string.create_agenda_uploading_file)
            }
        })
        btnHeader.setOnClickListener {
            // HeaderTagSheetAction runs only while the fragment is attached to an activity.
            activity?.let(HeaderTagSheetAction(this))
        }
        btnBlod.setOnClickListener {
            // Each formatting button edits the text in sectionView, then sends a tracking event
            // naming the format.
            sectionView?.insertBoldText()
            TrackAgenda.RichTextComponent().send("bold")
        }
        btnItalic.setOnClickListener {
            sectionView?.insertItalicText()
            TrackAgenda.RichTextComponent().send("italic")
        }
        btnUnorderedList.setOnClickListener {
            sectionView?.insertNonOrderList()
            TrackAgenda.RichTextComponent().send("non_order_list")
        }
        btnOrderedList.setOnClickListener {
            sectionView?.insertOrderList()
            TrackAgenda.RichTextComponent().send("order_list")
        }
    }

    // The section is taken from the view while it exists, so a recreated fragment keeps the
    // edits in progress; otherwise the values loaded in onCreate are kept.
    override fun onSaveInstanceState(outState: Bundle) {
        CacheHelper.putParcelCache(
            outState,
            outState,
            "agenda_section_data",
            sectionView?.generateData() ?: sectionData
        )
        // Both indexes are saved so the lookup in onCreate finds them in savedInstanceState ahead
        // of the arguments.
        outState.putInt("agenda_section_index", sectionIndex)
        outState.putInt("agenda_section_block_index", blockIndex)
        super.onSaveInstanceState(outState)
    }

    private fun restoreSection() {
        sectionView?.restoreData(sectionData)
    }

    private fun restoreSectionBlockFocus() {
        sectionView?.restoreBlock(blockIndex)
    }

    override fun createAttachmentManager(): EdmodoAttachmentManager? {
        // Returns null when the host activity is not a BaseActivity, leaving mAttachmentManager
        // unset; activity results are routed to this fragment.
        return (activity as? BaseActivity<*>)?.run {
            ClassroomAttachmentManager(
                this,
                this@AgendaSectionEditFragment,
                AttachmentManager.OnActivityResultTarget.FRAGMENT,
                this@AgendaSectionEditFragment,
                true,
                this@AgendaSectionEditFragment
            )
        }
    }

    override suspend fun onLoadDataFail(e: java.lang.Exception): Boolean {
        super.onLoadDataFail(e)
        return false
    }

    // Nothing is loaded here; the section comes from arguments or saved state instead.
    override suspend fun getInitData(): Parcelable? {
        return null
    }

    override fun onCancel() {
    }

    override fun getPostType(): String? {
        return null
    }

    override fun getLayoutId(): Int {
        return LAYOUT_ID
    }

    override fun onLocalFileCreated(localFile: LocalFile) {
        // The view gets the file before the base class handles it.
        sectionView?.newAttachment(localFile)
        super.onLocalFileCreated(localFile)
    }

    override fun onNonMediaAttachmentAdded(attachable: Attachable) {
        // Unlike local files, non-media attachments are not passed to super.
        sectionView?.newAttachment(attachable)
    }

    override fun onS3UploadFailure(localFile: LocalFile) {
        super.onS3UploadFailure(localFile)
        sectionView?.notifyAttachmentFailure(localFile)
    }

    override fun onRemoveSectionAttachment(attachment: Attachable?) {
        // Removing from both lists covers either kind of attachment; only local files are also
        // dropped from upload tracking.
        mMediaAttachments.remove(attachment)
        mNonMediaAttachments.remove(attachment)
        if (attachment is LocalFile) {
            mAttachmentManager?.removeIdFromUploadTracking(attachment)
        }
    }

    override fun onAttachmentChange() {
        // Does nothing without a manager; otherwise the manager is handed to the view as the
        // source of upload status.
        val uploadTracker = mAttachmentManager ?: return
        sectionView?.run {
            notifyAttachmentStatusChange(uploadTracker)
        }
    }

    override fun onLargeTitleSelected() {
        // Level 1 is passed for the large title choice.
        sectionView?.insertHeadText(1)
        TrackAgenda.RichTextComponent().send("header_one")
    }

    override fun onNormalTextSelected() {
        sectionView?.switchNormalText()
        TrackAgenda.RichTextComponent().send("normal_text")
    }

    companion object {
        private val LAYOUT_ID = R.layout.agenda_edit_fragment

        /**
         * Stores the section through CacheHelper and both indexes in the arguments bundle that
         * onCreate reads when there is no saved state.
         */
        fun getInstance(
            sectionData: AgendaSection?,
            sectionIndex: Int,
            blockIndex: Int
        ): AgendaSectionEditFragment {
            val args = Bundle()
            val fragmentData = AgendaSectionEditFragment()
            CacheHelper.putParcelCache(
                args,
                fragmentData,
                "agenda_section_data",
                sectionData
            )
            args.putInt("agenda_section_index", sectionIndex)
            args.putInt("agenda_section_block_index", blockIndex)
            fragmentData.arguments = args

            return fragmentData
        }
    }
}
