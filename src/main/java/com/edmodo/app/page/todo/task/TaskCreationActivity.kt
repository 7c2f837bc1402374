/*
 * Runs a form for creating a planner task, or editing one, with a title, due date and time, class,
 * category, notes, and media and non-media attachments. Form state lives in the m-prefixed fields.
 * onCreate fills them from the saved bundle or from intent extras, such as an existing Task
 * timeline item or a shared message's groups, description and link. The init methods then draw
 * each row from those fields. Picker dialogs, planner selection screens, bottom sheets and the
 * attachment manager report back through the overridden callbacks, which update the fields and
 * redraw the affected row. Every attachment list change ends in onAttachmentChange, and
 * onSaveInstanceState writes the fields under the same keys onCreate reads back.
 */
package com.edmodo.app.page.todo.task

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.WEEK_IN_MILLIS
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityTaskCreationBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.DueDateOption
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TaskClass
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.attachment.AttachOperationCallback
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.composer.MediaGalleryBottomSheetFragment
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.widget.EdmodoEditText
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.app.widget.bottomsheet.MediaSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.getColor
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.ui.util.UiUtil

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The TaskCreationActivity presents interactive forms for users to create new tasks.
 */
class TaskCreationActivity : BaseActivity<ActivityTaskCreationBinding>(), PlannerDialogListenerContainer.PlannerDialogListener,
        AttachmentManager.AttachmentManagerListener, MediaGalleryBottomSheetFragment.MediaGalleryBottomSheetFragmentListener,
        MediaItemViewHolder.MediaItemViewHolderListener, AttachmentViewHolder.AttachmentViewHolderListener, EdmodoEditText.EdmodoEditTextListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, AttachOperationCallback,
        ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
        AlertDialogFactory.OnDueDateOptionClickListener {

    /**
     * Created in onCreate as a ClassroomAttachmentManager. It starts captures, picks and uploads,
     * and its upload progress and results come back through the onS3Upload overrides.
     */
    internal var mAttachmentManager: EdmodoAttachmentManager? = null
    private var mMediaAttachmentsViewHolder: MediaAttachmentsViewHolder? = null
    private var mNonMediaAttachmentsViewHolder: NonMediaAttachmentsViewHolder? = null
    private var mDatePickerDialog: DatePickerDialog? = null
    private var mTimePickerDialog: TimePickerDialog? = null
    /**
     * Class names and their GenericClass records, replaced by the class selection callback.
     * initClassTextView turns null into empty collections.
     */
    internal var mClassNameList: ArrayList<String>? = null
    internal var mClassMap: HashMap<String, GenericClass>? = null
    /**
     * Built in initCategoryTextView, mapping a lowercase category key to its display label and
     * icon drawable id. It is null until then, so category lookups made earlier find nothing.
     */
    private var mCategoryMap: Map<String, Pair<String, Int>>? = null
    /**
     * Quick due date choices whose dates are computed once on first launch. They are saved and
     * restored, so a recreated screen offers the same dates instead of recomputing them from a new
     * current time.
     */
    private var mDueDateQuickOptions: ArrayList<DueDateOption>? = null
    /**
     * Notes text, taken only from non-empty editor text.
     */
    private var mDescription: String? = null
    internal var mTimelineItem: TimelineItem? = null
    private var mTaskClass: TaskClass? = null

    /**
     * Id of the task being edited, taken from a Task timeline item. It stays 0 for a new task.
     */
    internal var mTaskId: Long = 0
    /**
     * Combined due date and time of day. Null means no due date, and both the date row and the
     * time row render from it.
     */
    internal var mDueDate: Date? = null
    /**
     * Media files already attached to the edited task. They are listed before new local media in
     * the media view holder.
     */
    internal var mExistingMediaAttachments: ArrayList<File>? = ArrayList()
    /**
     * New local images and videos picked or captured on this screen. The gallery sheet, removals
     * and upload failures all edit this list.
     */
    internal var mMediaAttachments: ArrayList<Attachable>? = ArrayList()
    internal var mNonMediaAttachments: ArrayList<Attachable>? = ArrayList()
    /**
     * Name of the chosen class, also used as the key into mClassMap for its color.
     */
    internal var mSelectedClass: String? = null
    /**
     * Lowercase category key matching mCategoryMap, e.g. "quiz".
     */
    internal var mSelectedCategory: String? = null

    private var isPlannerTaskCreation = false

    /**
     * Category keys are checked before class names. An option that is both, such as a class named
     * "event", is applied as a category, and an option matching neither is ignored.
     */
    override fun onRadioButtonChecked(option: String) {
        if (mCategoryMap?.containsKey(option) == true) {
            mSelectedCategory = option
            setupTaskCategory(option, null)
        } else if (mClassMap?.containsKey(option) == true) {
            setupSelectedClass(option)
        }
    }

    /**
     * Class selection delivers the full name list and map along with the choice. They replace the
     * stored ones before setupSelectedClass looks up the color, and the row then switches from
     * placeholder to selected styling.
     */
    override fun onRadioButtonChecked(optionList: ArrayList<String>, optionMap: HashMap<String, GenericClass>, option: String) {
        mClassNameList = optionList
        mClassMap = optionMap
        setupSelectedClass(option)
        binding.textViewClass.setTextColor(binding.textViewClass.getColor(R.color.black))
        binding.textViewClass.setBackgroundResource(R.drawable.bg_gray8_rounded)
    }

    override fun onTakePhotoButtonClick() {
        MediaSelectionBottomSheetFragment.newInstance(this, MediaSelectionBottomSheetFragment.Type.TAKE_NEW).showOnResume(this)
    }

    override fun onOpenGalleryButtonClick() {
        MediaSelectionBottomSheetFragment.newInstance(this, MediaSelectionBottomSheetFragment.Type.SELECT_FROM_GALLERY)
                .showOnResume(this)
    }

    /**
     * Leaving the notes editor with back hides it and shows either the add-notes placeholder, for
     * empty text, or a read-only preview of the text. Empty text leaves mDescription as it was.
     */
    override fun onImeBack(edmodoEditText: EdmodoEditText?, text: String?) {
        binding.editTextNotes.visibility = View.GONE
        if (text.isNullOrEmpty()) {
            binding.textViewNotes.visibility = View.VISIBLE
            binding.notesContainer.visibility = View.GONE
        } else {
            mDescription = text
            binding.textViewNotes.visibility = View.GONE
            binding.notesContainer.visibility = View.VISIBLE
            binding.textViewNoteContent.text = text
        }
    }

    /**
     * DateUtil.setDate is applied to mDueDate, or to the current moment when none is set. Both
     * rows are redrawn because a previously empty time row now has a value too.
     */
    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        mDueDate = DateUtil.setDate(mDueDate ?: Date(), year, month, dayOfMonth)
        mDatePickerDialog?.dismiss()
        setDueTextView()
        setDueTimeTextView()
    }

    /**
     * Setting a time with no due date yet applies it to the current day, so the date row must also
     * leave its placeholder. Otherwise only the time row changes.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        val hadNoDueDate = mDueDate == null
        mDueDate = DateUtil.setTime(mDueDate ?: Date(), hourOfDay, minute)
        mTimePickerDialog?.dismiss()
        if (hadNoDueDate) {
            setDueTextView()
        }
        setDueTimeTextView()
    }

    /**
     * The attachment manager was created with OnActivityResultTarget.ACTIVITY, so results for
     * requests it started arrive here and are handed to it before super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mAttachmentManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Plays the same slide-down exit animation as the close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_vertical, R.anim.slide_out_to_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created first so the attachment buttons and any restored uploads have a manager. The
        // SketchInitiator reports post type "task" to sketch tracking.
        mAttachmentManager = ClassroomAttachmentManager(this, null, AttachmentManager.OnActivityResultTarget.ACTIVITY, this, true,
                object : SketchTrackingUtil.SketchInitiator {
                    override fun getPostType(): String = "task"
                })
        // Registers this activity with the shared PlannerDialogListenerContainer instance, the
        // channel through which the onRadioButtonChecked selections from the category and class
        // screens started below are expected to arrive.
        PlannerDialogListenerContainer.getInstance().setListener(this)

        // Bind close click listener
        binding.imageViewClose.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.stay_vertical, R.anim.slide_out_to_bottom)
        }

        // Filled from either source and applied later by initDueTextView, which is what sets
        // mDueDate.
        var dueDate: Date? = null
        var taskTitle: String? = null

        // Recreation path: fields come only from the bundle written by onSaveInstanceState, and
        // intent extras are not read again. List fields may come back null, and every later use
        // reaches them through safe calls or orEmpty.
        if (savedInstanceState != null) {
            dueDate = savedInstanceState.getSerializable("due_date") as? Date
            mSelectedClass = savedInstanceState.getString("selected_class")
            mClassNameList = savedInstanceState.getStringArrayList("class_name_list")
            isPlannerTaskCreation = savedInstanceState.getBoolean("is_planner_task_creation", false)
            mClassMap = savedInstanceState.getSerializable("class_map") as HashMap<String, GenericClass>?
            mTaskClass = savedInstanceState.getParcelable("task_class")
            mSelectedCategory = savedInstanceState.getString("category")
            mDescription = savedInstanceState.getString("description")
            mMediaAttachments = savedInstanceState.getParcelableArrayList("media_attachments")
            mExistingMediaAttachments = savedInstanceState.getParcelableArrayList("existing_media_attachments")
            mNonMediaAttachments = savedInstanceState.getParcelableArrayList("attachments")
            mDueDateQuickOptions = savedInstanceState.getParcelableArrayList("due_date_quick_options")
        } else {
            // First launch: fields come from the extras set by the createIntent overloads.
            dueDate = intent.getSerializableExtra("due_date") as? Date
            isPlannerTaskCreation = intent.getBooleanExtra("is_planner_task_creation", false)

            mTimelineItem = intent.getParcelableExtra("timeline_item")
            (mTimelineItem?.content)?.let { timelineItemContent ->
                if (timelineItemContent is Task) {
                    val task = timelineItemContent
                    mTaskId = task.id
                    taskTitle = task.title
                    dueDate = task.dueDate
                    mTaskClass = task.taskClass
                    // Lowercased with a fixed English locale, so a value like "Quiz" matches the
                    // lowercase mCategoryMap keys whatever the device locale.
                    mSelectedCategory = task.category?.toLowerCase(Locale.ENGLISH)
                    mDescription = task.description

                    // The edited task's attachments are split: non-media into
                    // mNonMediaAttachments, and media into mExistingMediaAttachments, which keeps
                    // them apart from new local uploads in mMediaAttachments.
                    mTimelineItem?.attachments?.let { attachmentsInfo ->
                        mNonMediaAttachments?.addAll(attachmentsInfo.nonMediaAttachments)
                        attachmentsInfo.mediaAttachments?.let { mediaAttachments ->
                            mExistingMediaAttachments?.addAll(attachmentsInfo.mediaAttachments ?: emptyList())
                        }
                    }
                }
            }

            if (!Check.isNullOrEmpty(taskTitle)) {
                this.binding.editTextTaskTitle.setText(taskTitle)
            }

            val groups = intent.getParcelableArrayListExtra<Group>("groups")
            // Group names from a shared message are loaded and matched to classes in the
            // background by loadAndSelectClassTask.
            if (!groups.isNullOrEmpty()) {
                loadAndSelectClass(groups.mapNotNull { it?.name })
            }

            // A shared message's description replaces one taken from a task, but only when it is
            // non-empty.
            val description = intent.getStringExtra("description")
            if (!description.isNullOrEmpty()) {
                mDescription = description
            }

            // A present link extra is always added as a non-media attachment;
            // createIntent(Message) always puts one.
            if (intent.hasExtra("link")) {
                val link = intent.getParcelableExtra<Link>("link")
                mNonMediaAttachments?.add(link)
            }

            // Quick options are computed only here; on recreation the saved list is used.
            initQuicklySelectDueDate()
        }

        // These calls run in both paths. The attachment view holders are created before their
        // first refresh, and initCategoryTextView builds mCategoryMap before its own lookup, so
        // selection callbacks arriving later can resolve categories.
        initDueTextView(dueDate)
        initClassTextView()
        initCategoryTextView()
        initNotesTextView()

        initMediaAttachmentButton()
        initMediaAttachmentsRecyclerView()
        initNotMediaAttachmentButton()
        initNonMediaAttachmentsRecyclerView()
        initSaveButton()
    }

    /**
     * Copies the editor's text into mDescription first, because otherwise it only changes when the
     * editor is closed with back. Empty editor text keeps the earlier value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("due_date", mDueDate)
        outState.putString("selected_class", mSelectedClass)
        outState.putStringArrayList("class_name_list", mClassNameList)
        outState.putSerializable("class_map", mClassMap)
        outState.putParcelable("task_class", mTaskClass)
        outState.putString("category", mSelectedCategory)
        binding.editTextNotes.text?.let {
            if (it.isNotEmpty()) {
                mDescription = it.toString()
            }
        }
        outState.putString("description", mDescription)
        outState.putParcelableArrayList("media_attachments", mMediaAttachments)
        outState.putParcelableArrayList("existing_media_attachments", mExistingMediaAttachments)
        outState.putParcelableArrayList("attachments", mNonMediaAttachments)
        outState.putParcelableArrayList("due_date_quick_options", mDueDateQuickOptions)
        super.onSaveInstanceState(outState)
    }

    /**
     * Supplies the inflated layout that is accessed as binding throughout.
     */
    override fun createBinding(): ActivityTaskCreationBinding {
        return ActivityTaskCreationBinding.inflate(layoutInflater)
    }

    private fun loadAndSelectClass(selectedClassNames: List<String>) {
        // Hands the group names and this activity to loadAndSelectClassTask through launchIO.
        launchIO(this) { loadAndSelectClassTask(this@TaskCreationActivity, selectedClassNames) }
    }

    /**
     * The selected key wins and the default is the fallback. When neither is in mCategoryMap, the
     * row keeps its current text and icon. For example, ("homework", "task") shows the Task label
     * and icon.
     */
    private fun setupTaskCategory(selectedOption: String?, defaultOption: String?) {
        val categoryPair = selectedOption?.let { mCategoryMap?.get(it) }
                ?: defaultOption?.let { mCategoryMap?.get(it) }

        categoryPair?.let { pair ->
            val (text, icon) = pair

            binding.textViewCategory.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            binding.textViewCategory.text = text
        }
    }

    /**
     * Falls back to the blue class color when the option is not in mClassMap or has no hexColor.
     */
    private fun setupSelectedClass(option: String) {
        mSelectedClass = option

        val classColor = mClassMap?.get(option)?.hexColor?.let { Color.parseColor(it) }
                ?: ContextCompat.getColor(this, R.color.class_color_blue)
        setupClassCircle(classColor)

        binding.textViewClass.text = option
    }

    /**
     * Makes ic_circle the start drawable and tints it with SRC_IN, which keeps the circle's shape
     * but replaces its color. The 8 dp start padding and 8 dp drawable gap are converted to pixels
     * for the screen density.
     */
    private fun setupClassCircle(color: Int) {
        binding.textViewClass.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle, 0, 0, 0)

        // compoundDrawablesRelative holds null for unset sides, hence filterNotNull.
        binding.textViewClass.compoundDrawablesRelative.filterNotNull().forEach { drawable ->
            drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        val paddingRes = UiUtil.convertDpToPx(this, 8)
        binding.textViewClass.setPaddingRelative(paddingRes, binding.textViewClass.paddingTop, binding.textViewClass.paddingEnd,
                binding.textViewClass.paddingBottom)
        binding.textViewClass.compoundDrawablePadding = UiUtil.convertDpToPx(this, 8)
    }

    private fun initDueTextView(dueDate: Date?) {
        binding.textViewDueTime.setOnClickListener { showDueTimeDialog() }
        // The date row opens the quick option dialog rather than the calendar. The calendar picker
        // is reached through that dialog's pick choice.
        binding.textViewDueDate.setOnClickListener { showAddDueDateDialog() }

        mDueDate = dueDate
        setDueTextView()
        setDueTimeTextView()
    }

    private fun initClassTextView() {
        // Guarantees non-null collections before they are passed to the class selection intent and
        // used for color lookups.
        if (mClassMap == null) {
            mClassMap = HashMap()
        }

        if (mClassNameList == null) {
            mClassNameList = ArrayList()
        }

        binding.textViewClass.setOnClickListener {
            // The selection screen gets the current names and selection. The chosen class is meant
            // to come back through the three-argument onRadioButtonChecked.
            val intent = PlannerDialogClassSelectionActivity.createIntent(getString(R.string.add_to_a_class), mClassNameList, mSelectedClass)
            ActivityUtil.startActivity(this, intent)
        }

        // Three cases: a class name already selected (restored or chosen), no class at all, or the
        // class of an edited task.
        if (!mSelectedClass.isNullOrEmpty()) {
            // A non-empty name list means mClassMap holds the classes, so the color comes from
            // there. Otherwise the edited task's own TaskClass color is used, and 0 stands for no
            // color found, which leaves the circle out.
            val finalColor = if (!mClassNameList.isNullOrEmpty()) {
                mClassMap?.get(mSelectedClass ?: "")?.let { Color.parseColor(it.hexColor) } ?: 0
            } else {
                mTaskClass?.let { Color.parseColor(it.hexColor) } ?: 0
            }

            if (finalColor != 0) {
                setupClassCircle(finalColor)
            }
            binding.textViewClass.text = mSelectedClass
            binding.textViewClass.setTextColor(binding.textViewClass.getColor(R.color.black))
            binding.textViewClass.setBackgroundResource(R.drawable.bg_gray8_rounded)
        } else if (mTaskClass?.className == null) {
            binding.textViewClass.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.add_gray, 0, 0, 0)
            binding.textViewClass.setText(R.string.add_to_a_class)
            binding.textViewClass.setTextColor(binding.textViewClass.getColor(R.color.secondary_text))
            binding.textViewClass.setBackgroundColor(binding.textViewClass.getColor(R.color.white))
        } else {
            // Editing a task with a class but no stored selection makes the task's class the
            // selection.
            mSelectedClass = mTaskClass?.className
            setupClassCircle(Color.parseColor(mTaskClass?.hexColor!!))
            binding.textViewClass.text = mSelectedClass
            binding.textViewClass.setTextColor(binding.textViewClass.getColor(R.color.black))
            binding.textViewClass.setBackgroundResource(R.drawable.bg_gray8_rounded)
        }
    }

    private fun initCategoryTextView() {
        binding.textViewCategory.setTextColor(binding.textViewCategory.getColor(R.color.black))
        binding.textViewCategory.setBackgroundResource(R.drawable.bg_gray8_rounded)

        // mutableMapOf keeps insertion order, so categories are offered as task, assignment, quiz,
        // event.
        mCategoryMap = mutableMapOf("task" to Pair(getString(R.string.task), R.drawable.ic_gray_task),
                "assignment" to Pair(getString(R.string.assignment), R.drawable.ic_gray_assignment),
                "quiz" to Pair(getString(R.string.quiz), R.drawable.ic_gray_quiz),
                "event" to Pair(getString(R.string.event), R.drawable.ic_gray_event))

        binding.textViewCategory.setOnClickListener {
            val dialogTitle = getString(R.string.add_category)
            // Keys and labels come from the same map in the same order, so index i of categoryList
            // and iconTextList describe the same category.
            val categoryList = ArrayList(mCategoryMap.orEmpty().keys)
            val iconTextList = ArrayList(mCategoryMap.orEmpty().values.map { it.first })
            val selectedOption = mSelectedCategory

            val intent = PlannerDialogActivity.createIntent(dialogTitle, categoryList, iconTextList, selectedOption)
            ActivityUtil.startActivity(this, intent)
        }

        // "task" is shown when no category is set or the stored one is not a key.
        setupTaskCategory(mSelectedCategory, "task")
    }

    /**
     * The notes area has three exclusive states: the add-notes placeholder, a preview of saved
     * text, and the editor. The shared click listener moves from either of the first two into the
     * editor.
     */
    private fun initNotesTextView() {
        binding.textViewNotes.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.add_gray, 0, 0, 0)
        binding.textViewNotes.setText(R.string.add_notes)
        binding.textViewNotes.setTextColor(binding.textViewNotes.getColor(R.color.secondary_text))
        binding.textViewNotes.setBackgroundColor(binding.textViewNotes.getColor(R.color.white))

        binding.editTextNotes.setEdmodoEditTextListener(this)

        val listener = View.OnClickListener {
            binding.editTextNotes.visibility = View.VISIBLE
            binding.textViewNotes.visibility = View.GONE
            binding.notesContainer.visibility = View.GONE

            // The editor takes focus before the soft keyboard is requested for it with
            // SHOW_IMPLICIT.
            binding.editTextNotes.requestFocus()
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(binding.editTextNotes,
                    InputMethodManager.SHOW_IMPLICIT)
        }

        binding.textViewNotes.setOnClickListener(listener)
        binding.notesContainer.setOnClickListener(listener)

        if (mDescription.isNullOrEmpty()) {
            binding.editTextNotes.visibility = View.GONE
            binding.textViewNotes.visibility = View.VISIBLE
            binding.notesContainer.visibility = View.GONE
        } else {
            binding.editTextNotes.visibility = View.GONE
            binding.textViewNotes.visibility = View.GONE
            binding.notesContainer.visibility = View.VISIBLE
            binding.textViewNoteContent.text = mDescription
            // The editor is preloaded so that reopening it continues from the saved text.
            binding.editTextNotes.setText(mDescription)
        }
    }

    private fun initMediaAttachmentButton() {
        binding.buttonAddMediaAttachment.setOnClickListener(MediaAttachmentClickListener(this))
    }

    private fun initMediaAttachmentsRecyclerView() {
        mMediaAttachmentsViewHolder = MediaAttachmentsViewHolder(binding.taskCreationContainer, this, true, true)
        mMediaAttachmentsViewHolder?.setFileDeletionAllowed(true)

        // The holder is refreshed only when either media list has entries.
        if (!mExistingMediaAttachments.isNullOrEmpty() || !mMediaAttachments.isNullOrEmpty()) {
            onAttachmentChange(true)
        }
    }

    private fun initNotMediaAttachmentButton() {
        binding.buttonAddNonMediaAttachment.setOnClickListener {
            val addFileFromLibraryString = LibraryUserType.libraryOrBackpackRes(R.string.from_my_library)
            val addFileFromDeviceString = R.string.from_my_device

            // Option ids are the companion constants that onBottomSheetOptionSelected routes to
            // the attachment manager.
            val inputList = arrayListOf(
                    BottomSheetOption(SHEET_ID_ADD_FILE_LIBRARY, getString(addFileFromLibraryString)),
                    BottomSheetOption(SHEET_ID_ADD_FILE_DEVICE, getString(addFileFromDeviceString)),
            )

            ListSelectionBottomSheetFragment.newInstance(getString(R.string.add), inputList).showOnResume(this)
        }
    }

    private fun initNonMediaAttachmentsRecyclerView() {
        mNonMediaAttachmentsViewHolder = NonMediaAttachmentsViewHolder(binding.taskCreationContainer, this, true)
        if (!mNonMediaAttachments.isNullOrEmpty()) onAttachmentChange(false)
    }

    private fun initSaveButton() {
        binding.textViewSave.setOnClickListener(SaveClickListener(this))
    }

    /* Allows users to view attachments within a Bottom Sheet Dialog */
    internal fun showMediaGallery() {
        // Only local files with a uri are shown, so existing server media stay out of the gallery.
        // onMediaGalleryClosed rebuilds mMediaAttachments from the uris it gets back.
        val uris = mMediaAttachments.orEmpty().mapNotNull { (it as? LocalFile)?.uri }
        MediaGalleryBottomSheetFragment.newInstance(uris).showOnResume(this)
    }

    private fun initQuicklySelectDueDate() {
        // Dates are the current time plus fixed offsets, so they keep the current time of day. At
        // 14:00, Tomorrow is 14:00 the next day (now + 86,400,000 ms) and In a week is now +
        // 604,800,000 ms. The No due date option carries no date.
        mDueDateQuickOptions = arrayListOf()
        val now = System.currentTimeMillis()
        mDueDateQuickOptions?.apply {
            add(DueDateOption(getString(R.string.no_due_date)))
            add(DueDateOption(getString(R.string.tomorrow), Date(now + DAY_IN_MILLIS)))
            add(DueDateOption(getString(R.string.in_2_days), Date(now + 2 * DAY_IN_MILLIS)))
            add(DueDateOption(getString(R.string.in_a_week), Date(now + WEEK_IN_MILLIS)))
        }
    }

    private fun showAddDueDateDialog() {
        // The user's choice returns through onDueDateOptionClick.
        AlertDialogFactory.showAddDueDateDialog(this, mDueDate, mDueDateQuickOptions, this)
    }

    private fun showDatePicker() {
        // The picker starts at the current due date, or today. Calendar.MONTH is zero-based, as
        // DatePickerDialog expects, so no adjustment is needed.
        val calendar = Calendar.getInstance().apply {
            time = mDueDate ?: Date()
        }
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        // The stored reference lets onDateSet and the cancel listener dismiss this dialog.
        mDatePickerDialog = DatePickerDialog(this, THEME_ID, this, year, month, day).apply {
            setOnCancelListener {
                mDatePickerDialog?.dismiss()
            }
        }
        mDatePickerDialog?.show()
    }

    private fun showDueTimeDialog() {
        val calendar = Calendar.getInstance().apply {
            time = mDueDate ?: Date()
        }
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        // false selects 12-hour display. The picker starts at the due time, or at the current
        // time.
        mTimePickerDialog = TimePickerDialog(this, this, hour, minute, false).apply {
            setOnCancelListener {
                mTimePickerDialog?.dismiss()
            }
        }
        mTimePickerDialog?.show()
    }

    private fun setDueTextView() {
        // With a due date the row shows "due on" plus the formatted date, a clock icon and
        // selected styling; without one it shows the add-due-date placeholder. setDueTimeTextView
        // mirrors this for the time.
        if (mDueDate != null) {
            binding.textViewDueDate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_task_clock, 0, 0, 0)
            binding.textViewDueDate.text = getString(R.string.due_on_x, DateUtil.getDateForPlanner(mDueDate).toString())
            binding.textViewDueDate.setTextColor(binding.textViewDueDate.getColor(R.color.black))
            binding.textViewDueDate.setBackgroundResource(R.drawable.bg_gray8_rounded)
        } else {
            binding.textViewDueDate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.add_gray, 0, 0, 0)
            binding.textViewDueDate.setText(R.string.add_due_date)
            binding.textViewDueDate.setTextColor(binding.textViewDueDate.getColor(R.color.secondary_text))
            binding.textViewDueDate.setBackgroundColor(binding.textViewDueDate.getColor(R.color.white))
        }
    }

    private fun setDueTimeTextView() {
        if (mDueDate != null) {
            binding.textViewDueTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            binding.textViewDueTime.text = DateUtil.getHourForPlanner(mDueDate)
            binding.textViewDueTime.setTextColor(binding.textViewDueTime.getColor(R.color.black))
            binding.textViewDueTime.setBackgroundResource(R.drawable.bg_gray8_rounded)
        } else {
            binding.textViewDueTime.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.add_gray, 0, 0, 0)
            binding.textViewDueTime.setText(R.string.select_time)
            binding.textViewDueTime.setTextColor(binding.textViewDueTime.getColor(R.color.secondary_text))
            binding.textViewDueTime.setBackgroundColor(binding.textViewDueTime.getColor(R.color.white))
        }
    }

    /**
     * Applies a quick option's date while keeping a time of day the user already has. For example,
     * a due time of 09:15 with Tomorrow picked at 14:00 gives 09:15 on the next day. A null option
     * date returns null, clearing the due date, and without a current due date the option's own
     * time is kept.
     */
    private fun recoverSelectedTime(date: Date?): Date? {
        var newDate: Date = date ?: return null
        if (this.mDueDate == null) {
            return newDate
        } else {
            val calendar = Calendar.getInstance().apply {
                timeZone = TimeZone.getDefault()
                time = this@TaskCreationActivity.mDueDate ?: Date()
            }
            val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            newDate = DateUtil.setTime(newDate, hourOfDay, minute)
        }

        return newDate
    }

    /**
     * Entry point after every list change: true redraws media, false redraws non-media.
     */
    private fun onAttachmentChange(isMediaAttachmentChange: Boolean) {
        if (isMediaAttachmentChange) {
            onMediaAttachmentChange()
        } else {
            onNonMediaAttachmentChange()
        }
    }

    private fun onMediaAttachmentChange() {
        // Existing files come first, then new local media. listOfNotNull drops a list that came
        // back null from the bundle.
        mMediaAttachmentsViewHolder?.setAttachments(listOfNotNull(mExistingMediaAttachments, mMediaAttachments).flatten())
    }

    private fun onNonMediaAttachmentChange() {
        mNonMediaAttachmentsViewHolder?.setNonMediaAttachments(this.mNonMediaAttachments.orEmpty())
    }

    override fun onLocalFileCreated(localFile: LocalFile) {
        // Only files with a uri are handled. The upload starts first, then the file joins the
        // media or non-media list by its extension, and that list is redrawn so upload progress
        // can appear.
        localFile.uri?.let {
            mAttachmentManager?.uploadLocalFile(localFile)
            val mediaType = FileUtil.getMediaTypeFromFileExtension(localFile.uri?.path)
            // Types 3 and 5 are shown as media (photo / video)
            val isMedia = mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO

            if (isMedia) {
                mMediaAttachments?.add(localFile)
            } else {
                mNonMediaAttachments?.add(localFile)
            }

            onAttachmentChange(isMedia)
        }
    }

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        // Membership is tested with contains on the non-media list. Any file not found there is
        // treated as media.
        if (this.mNonMediaAttachments?.contains(localFile) == true) {
            mNonMediaAttachmentsViewHolder?.onMonMediaAttachmentsUploadPercentageUpdated(localFile)
        } else {
            mMediaAttachmentsViewHolder?.onMediaAttachmentUploadPercentageUpdated(localFile)
        }
    }

    /**
     * Marks the file uploaded in place, then redraws the list chosen by the same extension test as
     * onLocalFileCreated.
     */
    override fun onS3UploadSuccess(localFile: LocalFile) {
        localFile.uri ?: return

        val mediaType: Int = FileUtil.getMediaTypeFromFileExtension(localFile.uri?.path)
        localFile.isUploaded = true

        onAttachmentChange(mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO)
    }

    /**
     * The list is chosen by extension, its entries accepted by S3UploadFailureFilter(localFile)
     * are removed, and that list is redrawn.
     */
    override fun onS3UploadFailure(localFile: LocalFile) {
        localFile.uri ?: return

        val mediaType = FileUtil.getMediaTypeFromFileExtension(localFile.uri?.path)
        val isUploadError = mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO
        val attachments = if (isUploadError) mMediaAttachments else mNonMediaAttachments
        attachments?.removeAll(S3UploadFailureFilter(localFile))
        onAttachmentChange(isUploadError)
    }

    override fun onNonMediaAttachmentAdded(attachable: Attachable) {
        mNonMediaAttachments?.add(attachable)
        onAttachmentChange(false)
    }

    /**
     * Worksheet attachments get no delete icon; all others do.
     */
    override fun onNeedShowDeleteIcon(attachment: Attachable): Boolean {
        return attachment !is Worksheet
    }

    /**
     * Only non-media attachments are removed through this path.
     */
    override fun onRemoveAttachment(rootView: View, attachment: Attachable) {
        mNonMediaAttachments?.remove(attachment)
        onAttachmentChange(false)
    }

    /**
     * Opens the image preview at the tapped position; returning true reports the tap as handled
     * here.
     */
    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        ActivityUtil.startActivity(this, ImagePreviewActivity.createIntent(attachments, position, 0))
        return true
    }

    override fun onMediaItemRemoved(localFile: LocalFile?) {
        // Removes a new local media file, redrawing only when the list actually contained it.
        if (localFile != null && mMediaAttachments?.remove(localFile) == true) {
            onAttachmentChange(true)
        }
    }

    override fun onMediaItemRemoved(file: File?) {
        // Same rule for media that were already attached to the edited task.
        if (file != null && mExistingMediaAttachments?.remove(file) == true) {
            onAttachmentChange(true)
        }
    }

    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        // Asks the manager by file id, and reports false when there is no manager.
        return mAttachmentManager?.isAttachmentUploading(localFile?.id) ?: false
    }

    override fun onOpenImageGalleryClick() {
        // Gallery and capture choices are handed straight to the attachment manager.
        mAttachmentManager?.onOpenImageGalleryClick()
    }

    override fun onOpenVideoGalleryClick() {
        mAttachmentManager?.onOpenVideoGalleryClick()
    }

    override fun onTakeNewPhotoClick() {
        mAttachmentManager?.onTakePhotoClick()
    }

    override fun onTakeNewVideoClick() {
        mAttachmentManager?.onTakeVideoClick()
    }

    // Files, links and sketches are offered by this screen's own option sheet, not through these.
    override fun onAddFileFromLibraryClick() {}

    override fun onAddFileFromDeviceClick() {}

    override fun onAddLinkClick() {}

    override fun onDrawSketchClick() {}

    /**
     * Reconciles the gallery result with mMediaAttachments: kept uris reuse their LocalFile,
     * unknown uris become new local files, and missing ones are dropped. For example, with local A
     * and B and a result of B and C, the list becomes B, A is dropped, and C goes through
     * onLocalFileCreated. A uri listed twice is matched once and its second copy is treated as
     * new.
     */
    override fun onMediaGalleryClosed(galleryAttachmentUris: List<Uri?>) {
        // Converts list of local media attachments into a map keyed by uri
        // and maps to attachment object value
        val currentUriToAttachmentMap = mMediaAttachments.orEmpty().filterIsInstance<LocalFile>()
                .map { it.uri to it }.toMap().toMutableMap()

        val newMediaGalleryUris = mutableListOf<Uri>()
        // Cleared so the list is rebuilt in the order the gallery returned.
        mMediaAttachments?.clear()

        for (uri in galleryAttachmentUris.orEmpty()) {
            if (currentUriToAttachmentMap.containsKey(uri)) {
                currentUriToAttachmentMap.remove(uri)?.let {
                    mMediaAttachments?.add(it)
                }
            } else if (uri != null) {
                newMediaGalleryUris += uri
            }
        }

        // New files refresh the view through onLocalFileCreated. Otherwise a refresh is needed
        // only when some local file was dropped.
        if (newMediaGalleryUris.isNotEmpty()) {
            for (newUri in newMediaGalleryUris) {
                onLocalFileCreated(AttachmentsUtil.createLocalFile(this, newUri, true))
            }
        } else if (currentUriToAttachmentMap.isNotEmpty()) {
            onAttachmentChange(true)
        }
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // Ids other than the two sheet constants are ignored.
        when (option.id) {
            SHEET_ID_ADD_FILE_LIBRARY -> mAttachmentManager?.onAddFileFromLibraryClick()
            SHEET_ID_ADD_FILE_DEVICE -> mAttachmentManager?.onAddFileFromDeviceClick()
        }
    }

    override fun onDueDateOptionClick(pick: Boolean, date: Date?) {
        // When pick is false, the quick option's date is applied through recoverSelectedTime. When
        // it is true, the date picker opens and its result lands later in onDateSet. The time row
        // is redrawn in both cases.
        if (!pick) {
            mDueDate = recoverSelectedTime(date)
            setDueTextView()
        } else {
            showDatePicker()
        }
        setDueTimeTextView()
    }

    companion object {
        /**
         * Theme used only for the date picker dialog.
         */
        private const val THEME_ID = R.style.EdmodoBaseTheme_Dialog_Theme_Material

        /**
         * Ids of the add-file sheet options, matched in onBottomSheetOptionSelected.
         */
        private const val SHEET_ID_ADD_FILE_LIBRARY = 0
        private const val SHEET_ID_ADD_FILE_DEVICE = 1

        /**
         * Each overload sets the extras that onCreate reads on first launch; this one presets the
         * due date.
         */
        fun createIntent(dueDate: Date?): Intent {
            return Intent(Edmodo.getInstance(), TaskCreationActivity::class.java).apply {
                putExtra("due_date", dueDate)
            }
        }

        fun createIntent(isPlannerTaskCreation: Boolean): Intent {
            return Intent(Edmodo.getInstance(), TaskCreationActivity::class.java).apply {
                putExtra("is_planner_task_creation", isPlannerTaskCreation)
            }
        }

        @JvmStatic
        fun createIntent(timelineItem: TimelineItem?): Intent {
            return Intent(Edmodo.getInstance(), TaskCreationActivity::class.java).apply {
                putExtra("timeline_item", timelineItem)
            }
        }

        /**
         * Turns a shared message into extras: recipient groups for class matching, the content
         * text as notes, and always a Link. The link's title depends on whether the message has
         * attachments, and its url is null when no share link is found.
         */
        fun createIntent(message: Message?): Intent {
            return Intent(Edmodo.getInstance(), TaskCreationActivity::class.java).apply {
                message?.recipients?.groups?.let {
                    putParcelableArrayListExtra("groups", ArrayList(it))
                }
                putExtra("description", message?.contentText)

                val linkTitle = if (message?.attachments?.hasAttachments() == true) {
                    Edmodo.getStringById(R.string.view_attachments)
                } else {
                    Edmodo.getStringById(R.string.view_original_post)
                }
                putExtra("link", Link(linkTitle, AttachmentsUtil.getShareLink(message)?.linkUrl, message?.creator?.smallAvatar, true))
            }
        }

        @JvmStatic
        fun createIntent(): Intent = Intent(Edmodo.getInstance(), TaskCreationActivity::class.java)
    }
}
