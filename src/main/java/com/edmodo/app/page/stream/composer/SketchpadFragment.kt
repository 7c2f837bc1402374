package com.edmodo.app.page.stream.composer

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.stream.composer.view.DrawingView
import com.edmodo.app.page.stream.composer.view.LineThicknessButton
import com.edmodo.app.page.stream.composer.view.PenTypeButton
import com.edmodo.app.page.stream.composer.view.SketchpadColorButton
import com.edmodo.app.page.stream.composer.view.SketchpadToolPanelButton
import com.edmodo.app.track.TrackSketch
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.UiUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Fragment that shows a sketchpad for drawing.
 */
class SketchpadFragment : BaseFragment(), DrawingView.DrawingViewListener {

    private val mPenTypeButtons: MutableMap<String, PenTypeButton> = LinkedHashMap()
    private val mLineThicknessButtons: MutableMap<String, LineThicknessButton> = LinkedHashMap()
    private val mColorButtons: MutableList<SketchpadColorButton> = ArrayList()
    private var mDefaultColorButton: SketchpadColorButton? = null
    private var mToolPanelBottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var mUndoMenuItem: MenuItem? = null
    private var mRedoMenuItem: MenuItem? = null

    /** [Boolean] - Returns whether or not there is any drawing on canvas. */
    val isDrawingEmpty: Boolean
        get() = drawingView?.isDrawHistoryEmpty == true

    /** The drawing canvas in the layout. */
    private val drawingView: DrawingView?
        get() = requireView().findViewById(R.id.drawingView)

    /**
     * @see DrawingView.DrawingViewListener.updateOptions
     */
    override fun updateOptions() {
        // Invalidating the menu makes onPrepareOptionsMenu run again and re-evaluate the undo and
        // redo states.
        activity?.invalidateOptionsMenu()
    }

    /**
     * @see DrawingView.DrawingViewListener.onCanvasTouched
     */
    override fun onCanvasTouched() {
        mToolPanelBottomSheetBehavior?.run {
            // Touching the canvas only collapses an expanded panel; other states such as dragging
            // or settling are left alone.
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /** [Int] - Returns the layout id associated with this fragment. */
    override fun getLayoutId(): Int {
        return R.layout.fragment_sketchpad
    }

    /**
     * @see Fragment.onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The attachment is stored as a Parcelable by newInstance; only a File whose fileCategory
        // is "image" is loaded as the canvas background, anything else leaves the canvas blank.
        val attachment = arguments?.getParcelable<Parcelable>("attachment") as Attachable?
        if (attachment?.fileCategory == "image" && attachment is File) {
            Glide.with(fragment)
                    .asBitmap()
                    .load(attachment.downloadUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            fragment.launchUI {
                                val bitmap = withIO {
                                    // A copy of the loaded bitmap is made off the main thread
                                    // before handing it to the canvas.
                                    Bitmap.createBitmap(resource)
                                }

                                setBackgroundImage(bitmap)
                            }
                        }
                    })
        }
        // The canvas must report history changes here so that updateOptions can refresh the undo
        // and redo items; the view is required to exist in the layout.
        drawingView!!.setOptionsListener(this)

        // The bottom sheet behavior must be created before the expanded menu and defaults are
        // applied, because the background button and the final collapse both go through
        // mToolPanelBottomSheetBehavior.
        initBottomSheetToolPanel()
        initExpandedMenuViews()
        // Defaults run after the buttons are collected, since they look buttons up in
        // mPenTypeButtons, mLineThicknessButtons and mDefaultColorButton.
        applyDefaultOptions()

        // Starting collapsed leaves only the peek height of the tool panel visible.
        mToolPanelBottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    /**
     * @see Fragment.onCreateOptionsMenu
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_draw_sketch_fragment, menu)
        mUndoMenuItem = menu.findItem(R.id.actionUndo)
        mRedoMenuItem = menu.findItem(R.id.actionRedo)
    }

    /**
     * @see Fragment.onPrepareOptionsMenu
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // An empty draw history means nothing to undo, so the undo item is disabled and its icon
        // dimmed to alpha 130 out of 255.
        val isDrawHistoryEmpty = drawingView?.isDrawHistoryEmpty == true
        if (isDrawHistoryEmpty) {
            mUndoMenuItem?.let {
                it.isEnabled = false
                it.icon?.alpha = 130
            }
        } else {
            mUndoMenuItem?.let {
                it.isEnabled = true
                it.icon?.alpha = 255
            }
        }

        val isRedoStepsEmpty = drawingView?.isRedoStepsEmpty == true
        if (isRedoStepsEmpty) {
            mRedoMenuItem?.let {
                it.isEnabled = false
                it.icon?.alpha = 130
            }
        } else {
            mRedoMenuItem?.let {
                it.isEnabled = true
                it.icon?.alpha = 255
            }
        }
    }

    /**
     * @see Fragment.onOptionsItemSelected
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                true
            }
            R.id.actionSave -> {
                // A null file means the drawing could not be written; the screen stays open so the
                // drawing is not lost.
                val outputFile: java.io.File? = drawingView?.saveDrawingToFile()
                if (outputFile == null) {
                    ToastUtil.showShort(getString(R.string.sketchpad_file_save_error))
                } else {
                    // The saved file is returned as an intent with a file uri so the caller can
                    // attach it.
                    setResult(
                            Activity.RESULT_OK,
                            FileUtil.getSafeIntentWithFileUri(context, outputFile)
                    )
                    finish()
                }
                true
            }
            R.id.actionClear -> {
                showStartOverOptions()
                true
            }
            R.id.actionUndo -> {
                // Undo the last drawing step.
                drawingView?.undo()
                true
            }
            R.id.actionRedo -> {
                drawingView?.redo()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /** Sets the image that should appear on the background. */
    fun setBackgroundImage(bitmap: Bitmap) {
        drawingView?.setBackgroundImage(bitmap)
    }

    /** Removes the image that is currently set on the background. */
    fun clearBackground() {
        drawingView?.clearBackground()
    }

    /** Sets all the views and values to its original state. */
    fun startOver() {
        drawingView?.startOver()
    }

    /** Initializes all the views in the layout that exist in the expanded tool panel state. */
    private fun initExpandedMenuViews() {
        initPenTypeButtons()
        initLineThicknessButtons()
        initBackgroundImportButton()
        initColorButtons()
    }

    /** Initializes the pen type buttons. */
    private fun initPenTypeButtons() {
        requireView().run {
            // Save a reference to the buttons.
            mPenTypeButtons[TOOL_PEN] = findViewById(R.id.buttonPen)
            mPenTypeButtons[TOOL_HIGHLIGHTER] = findViewById(R.id.buttonHighlighter)
            mPenTypeButtons[TOOL_ERASER] = findViewById(R.id.buttonEraser)

            // Define actions when they are clicked.
            mPenTypeButtons.values.forEach { penTypeButton ->
                penTypeButton.setOnClickListener {
                    setSelectedPenType(penTypeButton)
                }
            }
        }
    }

    /** Initializes the line thickness buttons. */
    private fun initLineThicknessButtons() {
        requireView().run {
            // Save a reference to the buttons.
            mLineThicknessButtons[LINE_THIN] = findViewById(R.id.buttonThinLine)
            mLineThicknessButtons[LINE_MEDIUM] = findViewById(R.id.buttonMediumLine)
            mLineThicknessButtons[LINE_THICK] = findViewById(R.id.buttonThickLine)

            // Define actions when they are clicked.
            mLineThicknessButtons.values.forEach { lineThicknessButton ->
                lineThicknessButton.setOnClickListener {
                    setSelectedLineThickness(lineThicknessButton)
                }
            }
        }
    }

    /** Initializes the background import button. */
    private fun initBackgroundImportButton() {
        // Build the list of options that will appear.
        val options = mutableListOf<BottomSheetOption>()
        // The ids identify each option to whoever handles the bottom sheet selection.
        val takePhotoOption = BottomSheetOption(
                Code.ATTACHMENT_NEW_PHOTO, getString(R.string.option_take_photo)
        )
        options.add(takePhotoOption)
        val cameraRollOption = BottomSheetOption(
                Code.ATTACHMENT_GALLERY_IMAGE, getString(R.string.picture_from_camera_roll)
        )
        options.add(cameraRollOption)
        val clearBackgroundOption = BottomSheetOption(
                Code.ATTACHMENT_CLEAR_BACKGROUND, getString(R.string.option_clear_background)
        )

        requireView().run {
            val buttonAddBackground = findViewById<SketchpadToolPanelButton>(R.id.buttonAddBackground)
            buttonAddBackground?.setOnClickListener {
                // The canvas is looked up on each click rather than captured, since drawingView is
                // a getter over the current view.
                val drawingView = drawingView

                when {
                    // If the sketchpad canvas currently has a background image, then add the option to remove it.
                    drawingView != null && drawingView.isBackgroundSet && !options.contains(clearBackgroundOption) -> {
                        options.add(clearBackgroundOption)
                    }
                    // If the background is no longer set, then remove the option to clear the background.
                    drawingView != null && !drawingView.isBackgroundSet -> {
                        options.remove(clearBackgroundOption)
                    }
                }

                ListSelectionBottomSheetFragment
                        .newInstance(
                                getString(R.string.title_set_background),
                                options
                        )
                        .showOnResume(this@SketchpadFragment)

                // Hide the tool panel bottom sheet.
                mToolPanelBottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    /** Initializes the color buttons. */
    private fun initColorButtons() {
        requireView().run {
            // Store references to the views.
            mColorButtons.add(findViewById(R.id.yellow))
            mColorButtons.add(findViewById(R.id.blue))
            mColorButtons.add(findViewById(R.id.green))
            mColorButtons.add(findViewById(R.id.red))
            mColorButtons.add(findViewById(R.id.black))

            // Save a reference for the default color.
            mDefaultColorButton = findViewById(R.id.red)

            // Set the actions to be performed when they are clicked.
            mColorButtons.forEach { colorButton ->
                colorButton.setOnClickListener {
                    setSelectedColor(colorButton)
                }
            }
        }
    }

    /** Sets the selected pen type. */
    private fun setSelectedPenType(selectedPenButton: PenTypeButton) {
        // Set the paint opacity.
        drawingView?.setPaintAlpha(
                selectedPenButton.opacity
        )

        // Set the porter duff if it is an eraser.
        drawingView!!.setPorterDuffXfermode(
                selectedPenButton == mPenTypeButtons[TOOL_ERASER]
        )

        // Update the selection UI in the tool panel.
        mPenTypeButtons.values.forEach { button -> button.isSelected = selectedPenButton === button }

        // Update the selected pen type image shown in the collapsed toolbar.
        requireView().findViewById<ImageView>(R.id.imageviewSelectedPenType)?.setImageDrawable(
                selectedPenButton.selectedImageDrawable
        )
    }

    /** Sets the selected line thickness. */
    private fun setSelectedLineThickness(selectedThicknessButton: LineThicknessButton) {
        // Set the line thickness.
        drawingView?.setLineThickness(selectedThicknessButton.lineThicknessDimenResId)

        // Update the selection UI in the tool panel.
        mLineThicknessButtons.values.forEach { button -> button.isSelected = button === selectedThicknessButton }

        // Update the selected line thickness image shown in the collapsed toolbar.
        requireView().findViewById<ImageView>(R.id.imageviewSelectedLineThickness)?.setImageDrawable(
                selectedThicknessButton.selectedImageDrawable
        )
    }

    /** Sets the selected color. */
    private fun setSelectedColor(selectedColorButton: SketchpadColorButton?) {
        // A null button, such as a missing default red view, leaves the color unchanged.
        val context = selectedColorButton?.context ?: return
        val colorResId = selectedColorButton.colorResId

        // Set the paint color.
        drawingView?.setPaintColor(ContextCompat.getColor(context, colorResId))

        // Update the selection UI in the tool panel.
        mColorButtons.forEach { colorButton ->
            colorButton.isSelected = colorButton === selectedColorButton
        }

        // Update the selected color image shown in the collapsed toolbar.
        val color = ContextCompat.getColor(context, colorResId)
        // The swatch is recolored only when its background is a GradientDrawable; any other
        // background is left as is.
        val colorImageview = requireView().findViewById<ImageView>(R.id.imageviewSelectedColor)?.background
        (colorImageview as? GradientDrawable)?.setColor(color)
    }

    /** Applies the default values for the draw options. */
    private fun applyDefaultOptions() {
        // Default Pen Type
        mPenTypeButtons[TOOL_PEN]?.let { defaultPenButton ->
            setSelectedPenType(defaultPenButton)
        }

        // Default Line Thickness
        mLineThicknessButtons[LINE_MEDIUM]?.let {
            setSelectedLineThickness(it)
        }

        // Default Color
        setSelectedColor(mDefaultColorButton)
    }

    /** Initializes the sketch pad's bottom sheet tool panel and listeners. */
    private fun initBottomSheetToolPanel() {
        requireView().run {
            val bottomSheetToolPanel = findViewById<FrameLayout>(R.id.bottomSheetToolPanel)
            // The panel view must be a child of a CoordinatorLayout with a bottom sheet behavior,
            // or BottomSheetBehavior.from throws.
            mToolPanelBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetToolPanel)

            // Set its configuration and behavior.
            mToolPanelBottomSheetBehavior?.isHideable = false

            // Set the peek height which represents when it is in the collapsed state.
            mToolPanelBottomSheetBehavior?.peekHeight = UiUtil.getDimenInPixels(
                    this@SketchpadFragment.context,
                    R.dimen.sketchpad_collapsed_toolpanel_height
            )

            mToolPanelBottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> showCollapsedToolPanelLayout()
                        BottomSheetBehavior.STATE_EXPANDED -> showExpandedToolPanelLayout()
                    }
                }

                // The layouts switch at 15% of the slide, well before the sheet settles, so the
                // expanded menu appears early while dragging up. slideOffset runs from 0 when
                // collapsed to 1 when expanded.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (slideOffset >= 0.15) {
                        showExpandedToolPanelLayout()
                    } else {
                        showCollapsedToolPanelLayout()
                    }
                }

                private fun showCollapsedToolPanelLayout() {
                    requireView().findViewById<LinearLayout>(R.id.sketchpadMenuExpanded)?.visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.sketchpadMenuCollapsed)?.visibility = View.VISIBLE
                }

                private fun showExpandedToolPanelLayout() {
                    requireView().findViewById<LinearLayout>(R.id.sketchpadMenuCollapsed)?.visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.sketchpadMenuExpanded)?.visibility = View.VISIBLE
                }
            })

            // Set the collapsed and expanded views to show the full set of options.
            val menuClickListener = View.OnClickListener {
                // Dragging, settling and other states are ignored by a click, so a tap during an
                // animation does nothing.
                when (mToolPanelBottomSheetBehavior?.state) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        mToolPanelBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        mToolPanelBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            }

            // Attach the listener.
            findViewById<LinearLayout>(R.id.sketchpadMenuCollapsed)?.setOnClickListener(menuClickListener)
            findViewById<ImageView>(R.id.imageviewCollapse)?.setOnClickListener(menuClickListener)
        }
    }

    /** Shows the starting over options. */
    private fun showStartOverOptions() {
        drawingView?.let {
            val isDrawingViewEmpty = isDrawingEmpty
            // The background counts as changed when an image is set or the canvas layout params
            // differ from their defaults.
            val isBackgroundChanged = it.isBackgroundSet || !it.areDefaultLayoutParamsSet()
            when {
                // Both are changed, allow them to select the options inside a popup.
                !isDrawingViewEmpty && isBackgroundChanged -> {
                    BaseAlertDialogFactory.showThreeOptionDialog(
                            activity,
                            R.string.title_confirm_start_over,
                            R.string.message_confirm_start_over_with_options,
                            R.string.option_keep_background,
                            R.string.option_start_over_completely
                    ) { dialogInterface: DialogInterface, which: Int ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> startOver()
                            DialogInterface.BUTTON_NEGATIVE -> drawingView!!.clearSketch()
                            DialogInterface.BUTTON_NEUTRAL -> dialogInterface.cancel()
                        }
                    }
                }

                // Only one of them has changed, show a message that will reset everything back to default.
                !isDrawingViewEmpty || isBackgroundChanged -> {
                    BaseAlertDialogFactory.showConfirmActionDialog(
                            activity,
                            R.string.title_confirm_start_over,
                            R.string.message_confirm_start_over,
                            R.string.action_start_over
                    ) { _, _ ->
                        startOver()
                    }
                }
            }
        }
    }

    /**
     * @see Fragment.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The open event is tracked once per fresh creation, not again after a configuration
        // change restores the fragment.
        if (savedInstanceState == null && arguments != null) {
            TrackSketch.SketchOnPadOpened().send(arguments?.getString("type"))
        }
    }

    companion object {

        /**
         * These keys index the button maps; LinkedHashMap keeps insertion order, so listeners are
         * attached in layout order.
         */
        private const val LINE_MEDIUM = "medium"
        private const val LINE_THIN = "thin"
        private const val LINE_THICK = "thick"
        private const val TOOL_PEN = "pen"
        private const val TOOL_HIGHLIGHTER = "highlighter"
        private const val TOOL_ERASER = "eraser"

        /**
         * @param postType the post's type
         * @param attachment the attachment whose image is used as the background
         * @return [SketchpadFragment]
         */
        fun newInstance(postType: String?, attachment: Attachable?): SketchpadFragment {
            return SketchpadFragment().applyArguments {
                putString("type", postType)
                // The attachment must be Parcelable, otherwise the cast throws; null is stored as
                // null and no background is loaded.
                putParcelable("attachment", attachment as Parcelable?)
            }
        }
    }
}
