/*
 * Shows a read-only preview of an assignment template, opened either from a library item or from a
 * bare assignment, and offers teacher actions on it. onCreate reads the cached arguments and
 * registers on the event bus. onViewCreated wires the list and calls refreshData, which refetches
 * the template by id off the main thread and passes the result to showData, which fills the
 * adapter with the assignment and its attachments. Draft-update events patch the held assignment
 * and the library item's assignment in place, then redraw. The menu depends on the user type and
 * on the from_library flag, which only the library-item factory sets.
 */
package com.edmodo.app.page.todo

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.library.MoveToFolderActivity
import com.edmodo.app.page.library.SaveToLibraryActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.BottomSpacingItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AssignmentTemplatePreviewFragment : BaseFragment(),
        AttachmentViewHolder.AttachmentViewHolderListener,
        AttachmentLoadingCallback {

    /**
     * Created once and reused across refreshes; showData replaces the adapter's content rather
     * than the adapter itself.
     */
    private val mAdapter: AssignmentTemplatePreviewAdapter =
            AssignmentTemplatePreviewAdapter(this)
    /**
     * Set only by the library factory. When it is null, deleteLibraryItem and moveToFolder do
     * nothing.
     */
    private var mEdmodoLibraryItem: EdmodoLibraryItem? = null
    /**
     * Starts as the passed-in assignment or null, and is replaced by the fetched template once
     * refreshData succeeds.
     */
    private var mAssignment: Assignment? = null
    /**
     * True only when the library factory built the fragment; it decides which menu is inflated.
     */
    private var mFromLibrary: Boolean = false

    override fun getLayoutId() = R.layout.assignment_template_preview_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init recycler
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAttachments)?.layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAttachments)?.addItemDecoration(
                BottomSpacingItemDecoration(requireContext(), R.dimen.guide_spacing_16))

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAttachments)?.adapter = mAdapter

        // The loading view stays up until refreshData switches to the normal view or the error
        // view.
        showLoadingView()
        refreshData()
    }

    override fun getTitle(): String = getString(R.string.assignment)

    override fun refreshData() {
        // The library item's assignment id wins over mAssignment. For example, a library item
        // wrapping assignment id 7 with mAssignment null resolves to 7. If neither exists, the
        // empty preview is shown and no request is made.
        val assignmentId = ((mEdmodoLibraryItem?.item as? Assignment) ?: mAssignment)?.id
        if (assignmentId == null) {
            showData()
            setRefreshing(false)
        } else {
            launchUI {
                try {
                    // The request runs on the IO dispatcher and the result is applied back on the
                    // UI coroutine. Only NetworkError is caught here.
                    val assignment = withIO {
                        OneAPI.getService().getAssignmentTemplateById(assignmentId)
                    }
                    // Overwrites the held assignment, so later showData and save-to-library calls
                    // use the fetched copy.
                    mAssignment = assignment
                    showData()
                    setRefreshing(false)
                } catch (e: NetworkError) {
                    showErrorView(e)
                    setRefreshing(false)
                }
            }
        }
    }

    override fun getNoDataString(): String = ""

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Students get no menu at all. Other users get the library menu when the fragment came
        // from the library, and the save menu otherwise.
        if (Session.getCurrentUserType() != User.TYPE_STUDENT) {
            if (mFromLibrary) {
                inflater.inflate(R.menu.timeline_item_preview_menu, menu)
            } else {
                inflater.inflate(R.menu.save_from_preview_menu_downloadable, menu)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.mnuAssign -> {
                onAssignClick()
            }
            R.id.mnuAttachToNote -> {
                attachToNote()
            }
            R.id.menuDeleteItem -> {
                deleteLibraryItemAlertDialog()
            }
            R.id.menuMoveToFolder -> {
                moveToFolder()
            }
            R.id.mnuSaveToLibrary -> {
                saveToLibraryActivity()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled id consumes the click; unmatched ids fall through to the base class.
        return true
    }

    private fun onAssignClick() {
        ActivityUtil.startActivity(context, AssignmentComposerActivity.createIntent(mEdmodoLibraryItem))
    }

    private fun attachToNote() {
        launchComposerActivity()
    }

    fun showData() {
        showNormalView()
        mAdapter.setAssignment(mAssignment)
        // Missing attachments become an empty list, so the adapter never receives null.
        mAdapter.setList(mAssignment?.attachments?.allAttachments ?: emptyList())
    }

    /**
     * listOfNotNull gives the composer an empty attachment list when no library item is held.
     */
    private fun launchComposerActivity() =
            ActivityUtil.startActivity(
                    this,
                    ComposerActivity.createIntent(
                            ComposerData(
                                    attachments = listOfNotNull(mEdmodoLibraryItem)
                            )
                    )
            )

    private fun deleteLibraryItemAlertDialog() {
        AlertDialogFactory.showDeleteLibraryItemDialog(activity) { _, _ -> deleteLibraryItem() }
    }

    private fun deleteLibraryItem() {
        // With no library item id there is nothing to delete, so the method returns before any
        // request.
        val libraryItemId = mEdmodoLibraryItem?.id ?: return

        launchUI {
            try {
                withIO {
                    OneAPI.getService().deleteLibraryItemById(libraryItemId)
                }
                // The delete event is posted only after the server call succeeds, and it comes
                // before the toast and finish.
                EventBusUtil.post(SubscribeEvent.EdmodoLibraryItemDelete(libraryItemId))
                ToastUtil.showShort(R.string.item_deleted)
                finish()
            } catch (e: NetworkError) {
                // The item is still there, so the preview stays and the error is shown over it.
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    private fun moveToFolder() {
        mEdmodoLibraryItem?.let { ActivityUtil.startActivity(this, MoveToFolderActivity.createIntent(it)) }
    }

    /**
     * Does nothing while mAssignment is null.
     */
    private fun saveToLibraryActivity() = mAssignment?.let {
        ActivityUtil.startActivity(activity, SaveToLibraryActivity.createIntent(it))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so events keep arriving while the fragment is
        // stopped but not yet destroyed.
        EventBusUtil.unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // These keys must match the ones the companion factories write. Without arguments, all
        // three fields keep their defaults.
        arguments?.let {
            mEdmodoLibraryItem = CacheHelper.getParcelCache(it, "library_item")
            mAssignment = CacheHelper.getParcelCache(it, "assignment")
            mFromLibrary = it.getBoolean("from_library")
        }
        EventBusUtil.register(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAssignment(event: SubscribeEvent.AssignmentDraftUpdated) {
        val item = event.item

        // Events whose item is null or is not an assignment are ignored. Otherwise title,
        // description and attachments are copied into both held assignments before redrawing.
        if (item?.item is Assignment) {
            val assignment = item.item as Assignment

            mAssignment?.title = assignment.title
            mAssignment?.description = assignment.description
            mAssignment?.attachments = assignment.attachments

            (mEdmodoLibraryItem?.item as? Assignment)?.let { libraryAssignment ->
                libraryAssignment.title = assignment.title
                libraryAssignment.description = assignment.description
                libraryAssignment.attachments = assignment.attachments
            }

            showData()
        }
    }

    /**
     * The preview is read-only, so attachment removal is ignored.
     */
    override fun onRemoveAttachment(rootView: View, attachment: Attachable) = Unit

    /**
     * Nothing is uploaded from this screen, so no local file is ever reported as uploading.
     */
    override fun isMediaItemUploading(attachable: LocalFile?) = false

    override fun onInterceptNonMediaItemSelected(attachable: Attachable, previewAbility: Int): Boolean {
        // Worksheets are taken over by the make-copy flow and the event is consumed. Every other
        // attachment returns false, leaving it to the default handling.
        return if (attachable is Worksheet) {
            AttachmentsUtil.showMakeCopyWorksheet(this, attachable, null, 0,
                    previewAbility, false, this@AssignmentTemplatePreviewFragment)
            true
        } else {
            false
        }
    }

    /**
     * Loading start and stop from attachment handling map onto the shared wait indicator.
     */
    override fun startLoading() = showWaitIndicator()

    override fun stopLoading() = hideWaitIndicator()

    companion object {

        @JvmStatic
        fun newInstance(libraryItem: EdmodoLibraryItem) = AssignmentTemplatePreviewFragment().applyArguments {
            CacheHelper.putParcelCache(this, it, "library_item", libraryItem)
            putBoolean("from_library", true)
        }

        @JvmStatic
        fun newInstance(assignment: Assignment) = AssignmentTemplatePreviewFragment().applyArguments {
            CacheHelper.putParcelCache(this, it, "assignment", assignment)
        }
    }

}
