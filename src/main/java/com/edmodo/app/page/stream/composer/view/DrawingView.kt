package com.edmodo.app.page.stream.composer.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.ui.util.UiUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

/**
 * Handles drawing anything on the screen via onTouch
 */
class DrawingView(
  context: Context?,
  attrs: AttributeSet?
) : View(context, attrs) {

  /**
   * One finished stroke, with a private copy of the paint it was drawn with so later paint changes
   * leave it unchanged.
   */
  private class DrawStep constructor(
    mStartX: Float,
    mStartY: Float,
    paint: Paint
  ) {
    
    private val mStartX: Float
    private val mStartY: Float
    private val mPaint: Paint
    private val mPath: Path
    
    init {
      this.mStartX = mStartX
      this.mStartY = mStartY
      mPaint = Paint(paint)
      mPath = Path()
    }
    
    fun addPath(path: Path) {
      mPath.addPath(path)
    }
    
    fun draw(canvas: Canvas) {
      // A tap with no movement leaves the path empty, so the step is drawn as a single dot at its
      // start point.
      if (mPath.isEmpty) {
        canvas.drawPoint(mStartX, mStartY, mPaint)
      } else {
        canvas.drawPath(mPath, mPaint)
      }
    }
  }
  
  /**
   * Steps are nullable because ACTION_UP adds the current step even when no ACTION_DOWN created
   * one.
   */
  private val mDrawHistory: MutableList<DrawStep?> =
    ArrayList(UNDO_LIST_MAX_SIZE + 1)
  private val mRedoSteps: MutableList<DrawStep?> =
    ArrayList(UNDO_LIST_MAX_SIZE + 1)
  private val mCurrentPath: Path
  private val mPaint: Paint
  private val mCanvasPaint: Paint
  private val mEraserXferMode: Xfermode
  private var mCanvasBitmap: Bitmap? = null

  var isBackgroundSet = false
    private set
  
  /**
   * The x-coordinate of the most recent touch event, or -1 if there is none.
   */
  private var mCurrentX: Float
  /**
   * The y-coordinate of the most recent touch event, or -1 if there is none.
   */
  private var mCurrentY: Float
  private var mCurrentStep: DrawStep? = null
  
  private var mViewWidth = 0
  private var mViewHeight = 0
  
  init {
    mCurrentX = -1f
    mCurrentY = -1f
    
    mCurrentPath = Path()
    
    mPaint = Paint()
    mPaint.setAntiAlias(true)
    mPaint.setStyle(Paint.Style.STROKE)
    mPaint.setStrokeWidth(
      UiUtil.getDimenInPixels(
        context,
        R.dimen.sketchpad_line_thickness_thin
      ).toFloat()
    )
    mPaint.setColor(Color.BLACK)
    mPaint.strokeJoin = Paint.Join.ROUND
    mPaint.strokeCap = Paint.Cap.ROUND
    
    mCanvasPaint = Paint(Paint.DITHER_FLAG)
    
    mEraserXferMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    
    // The drawing cache is what saveDrawingToFile writes out.
    isDrawingCacheEnabled = true
  }
  
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val xCoord: Float = event.x
    val yCoord: Float = event.y
    // Only down, move and up are handled; any other action returns false without redrawing.
    when(event.action) {
      MotionEvent.ACTION_DOWN -> {
        if (mListener != null) {
          mListener!!.onCanvasTouched()
        }
        
        // Any new stroke discards the redo stack, since redoing past a fresh stroke would reorder
        // history.
        clearRedoSteps()
        
        mCurrentX = xCoord
        mCurrentY = yCoord
        mCurrentStep = DrawStep(xCoord, yCoord, mPaint)
        mCurrentPath.moveTo(xCoord, yCoord)
      }
      MotionEvent.ACTION_MOVE -> {
        mCurrentX = xCoord
        mCurrentY = yCoord
        mCurrentPath.lineTo(xCoord, yCoord)
      }
      // Redraws before returning, so the finished step and the path reset are shown at once.
      MotionEvent.ACTION_UP -> {
        // Save the last state
        if (mCurrentStep != null) {
          // The path is copied into the step before reset, so the step keeps its own geometry.
          mCurrentStep!!.addPath(mCurrentPath)
        }
        addStepToDrawHistory(mCurrentStep)
        
        mCurrentStep = null
        // Reset the path and current X and Y values.
        mCurrentPath.reset()
        mCurrentX = -1f
        mCurrentY = -1f
        invalidate()
        return true
      }
      else -> return false
    }
    
    invalidate()
    return true
  }
  
  interface DrawingViewListener {
    /**
     * Called when the back canvas is touched allowing you to change the views (disable or enable
     * them, etc).
     */
    fun onCanvasTouched()
    
    /**
     * Called when the undo list switches from empty to non-empty, non-empty to empty, etc, so you
     * can update the views.
     */
    fun updateOptions()
  }
  
  private var mListener: DrawingViewListener? = null
  /**
   * Sets the listener to receive updates on
   *
   * @param listener instance of [DrawingViewListener]
   */
  fun setOptionsListener(listener: DrawingViewListener?) {
    mListener = listener
  }
  
  val isDrawHistoryEmpty: Boolean
    get() = mDrawHistory.isEmpty()
  
  val isRedoStepsEmpty: Boolean
    get() = mRedoSteps.isEmpty()
  
  /**
   * Writes the drawing cache as a lossless PNG to a temp file; returns null on an IOException.
   */
  fun saveDrawingToFile(): File? {
    val sketchBitmap: Bitmap = drawingCache
    try {
      val fileName = generateSketchFileName()
      val file = FileUtil.createTempFile(fileName, ".png")
      val fileOutputStream = FileOutputStream(file)
      sketchBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
      fileOutputStream.flush();
      fileOutputStream.close();
      return file
    } catch (e: IOException) {
      LogUtil.e(e) { "Unable to save drawing to file" };
      return null
    }
  }
  
  /**
   * Clears the current path, the undo/redo steps and the background.
   */
  fun startOver() {
    // The drawing cache is turned off and on again around the reset so it is rebuilt from the
    // cleared state.
    isDrawingCacheEnabled = false
    mCurrentPath.reset()
    clearDrawHistory()
    clearRedoSteps()
    // When a background was set, clearBackground already resets the layout and redraws.
    if (!clearBackground()) // background has not been set
    {
      applyDefaultLayoutParams()
      invalidate()
    }
    isDrawingCacheEnabled = true
  }
  
  fun setPaintColor(color: Int) {
    modifyPaint(color, mPaint.alpha, mPaint.strokeWidth, mPaint.xfermode)
  }
  
  fun setPaintAlpha(alpha: Int) {
    modifyPaint(mPaint.color, alpha, mPaint.strokeWidth, mPaint.xfermode)
  }
  
  fun setLineThickness(lineThicknessDimenResId: Int) {
    modifyPaint(
      mPaint.color, mPaint.alpha,
      UiUtil.getDimenInPixels(context, lineThicknessDimenResId).toFloat(), mPaint.xfermode
    )
  }
  
  fun setPorterDuffXfermode(isEraser: Boolean) {
    modifyPaint(
      mPaint.color, mPaint.alpha, mPaint.strokeWidth,
      if (isEraser) mEraserXferMode else null
    )
  }
  
  /**
   * Sets all the properties of the [Paint] object.
   *
   * @param color int value for the desired color
   * @param alpha int value (from 0-255) for the alpha value
   * @param strokeWidth float value for stroke width (line thickness)
   * @param xfermode [Xfermode] object - Pass in `null` to clear the xfermode
   */
  private fun modifyPaint(
    color: Int,
    alpha: Int,
    strokeWidth: Float,
    xfermode: Xfermode?
  ) {
    // Now is the time to save the current paint state in case and starting a new step.
    if (mCurrentStep != null) {
      if (mCurrentStep != null) {
        mCurrentStep!!.addPath(mCurrentPath)
      }
      addStepToDrawHistory(mCurrentStep)
      mCurrentPath.reset()
      
      // Set the paint and save the paint (in case needing to draw a dot or starting a new step)
      mPaint.color = color
      mPaint.alpha = alpha
      mPaint.strokeWidth = strokeWidth
      mPaint.xfermode = xfermode
      // The step copies mPaint, so the paint fields must all be set before this line.
      mCurrentStep = DrawStep(mCurrentX, mCurrentY, mPaint)
      mCurrentPath.moveTo(mCurrentX, mCurrentY)
      invalidate()
    } else {
      
      // Just set the paint if not in the middle of a step
      mPaint.color = color
      mPaint.alpha = alpha
      mPaint.strokeWidth = strokeWidth
      mPaint.xfermode = xfermode
    }
  }
  
  fun undo() {
    if (mDrawHistory.isEmpty()) {
      return
    }
    mRedoSteps.add(mDrawHistory.removeAt(mDrawHistory.size - 1))
    invalidate()
    // The listener is notified only when redo turns non-empty or history turns empty, matching the
    // enabled-state changes of the options.
    if (mRedoSteps.size == 1 || mDrawHistory.isEmpty()) {
      if (mListener != null) {
        mListener!!.updateOptions()
      }
    }
  }
  
  fun redo() {
    if (mRedoSteps.isEmpty()) {
      return
    }
    mDrawHistory.add(mRedoSteps.removeAt(mRedoSteps.size - 1))
    invalidate()
    // Mirrors undo: notify only when redo empties or history turns non-empty.
    if (mRedoSteps.isEmpty() || mDrawHistory.size == 1) {
      if (mListener != null) {
        mListener!!.updateOptions()
      }
    }
  }
  
  fun setBackgroundImage(bitmap: Bitmap) {
    // Called first so old strokes and redo steps do not sit over the new image.
    startOver() // clear all undo/redo steps
    mCanvasBitmap = getResizedCopyOfBitmap(bitmap)
    // Assumes the view sits in a FrameLayout; the cast throws otherwise. The view is sized to the
    // scaled bitmap.
    val params: ViewGroup.LayoutParams = layoutParams
    (params as FrameLayout.LayoutParams).let {
      it.width = mCanvasBitmap!!.width
      it.height = mCanvasBitmap!!.height
    }
    layoutParams = params
    invalidate()
    isBackgroundSet = true
  }
  
  /**
   * If background is set, clear the related values.
   *
   * @return `true` if the background was set and cleared, `false` otherwise.
   */
  fun clearBackground(): Boolean {
    if (isBackgroundSet) {
      // After recycle, initCanvas sees a recycled bitmap and creates a fresh blank one at the view
      // size.
      mCanvasBitmap?.recycle()
      
      // Re-initialize the canvas if an undo is added and then clear background is called.
      if (!isDrawHistoryEmpty) {
        initCanvas(mViewWidth, mViewHeight)
        invalidate()
        isBackgroundSet = false
        
        return true
      } else {
        applyDefaultLayoutParams()
        initCanvas(mViewWidth, mViewHeight)
        invalidate()
        isBackgroundSet = false
        return true
      }
    }
    return false
  }
  
  fun clearSketch() {
    clearDrawHistory()
    clearRedoSteps()
    invalidate()
  }
  
  fun areDefaultLayoutParamsSet(): Boolean {
    val layoutParams = layoutParams as FrameLayout.LayoutParams
    return layoutParams.width == FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.height == FrameLayout.LayoutParams.MATCH_PARENT
  }
  
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    mViewWidth = w
    mViewHeight = h
    initCanvas(w, h)
  }
  
  override fun onDraw(canvas: Canvas) {
    if (mCanvasBitmap != null) {
      canvas.drawBitmap(mCanvasBitmap!!, 0f, 0f, mCanvasPaint)
    }
    // Strokes go on their own layer so the CLEAR eraser removes stroke pixels only, leaving the
    // background bitmap visible.
    canvas.saveLayer(
      0f, 0f, mViewWidth.toFloat(), mViewHeight.toFloat(),
      mCanvasPaint
    )
    
    // Iterate through the draw history and draw all the steps to the canvas.
    for (step in mDrawHistory) {
      step?.draw(canvas)
    }
    
    // Draw the current path in real time.
    canvas.drawPath(mCurrentPath, mPaint)
    canvas.restore()
  }
  
  private fun initCanvas(w: Int, h: Int) {
    // A new bitmap is made only when none exists or the old one was recycled, so a background
    // survives size changes.
    if (mCanvasBitmap == null || mCanvasBitmap != null && mCanvasBitmap!!
        .isRecycled
    ) {
      mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    }
  }
  
  private fun addStepToDrawHistory(newStep: DrawStep?) {
    mDrawHistory.add(newStep)
    // Notify only on the empty to non-empty change.
    if (mDrawHistory.size == 1) { // History just became non-empty
      if (mListener != null) {
        mListener!!.updateOptions()
      }
    }
  }
  
  private fun clearDrawHistory() {
    val prevSize = mDrawHistory.size
    mDrawHistory.clear()
    
    // Only inform the listener that the options have changed if there were items before.
    if (prevSize > 0) {
      if (mListener != null) {
        mListener!!.updateOptions()
      }
    }
  }
  
  private fun clearRedoSteps() {
    val prevSize = mRedoSteps.size
    mRedoSteps.clear()
    
    // Only inform the listener that the options have changed if there were items before.
    if (prevSize > 0) {
      if (mListener != null) {
        mListener!!.updateOptions()
      }
    }
  }
  
  private fun applyDefaultLayoutParams() {
    val params = layoutParams
    (params as FrameLayout.LayoutParams).let {
      it.width = ViewGroup.LayoutParams.MATCH_PARENT
      it.height = ViewGroup.LayoutParams.MATCH_PARENT
    }
    layoutParams = params
  }
  
  private fun generateSketchFileName(): String {
    return "Sketchpad" + DateUtil.getFileNameTimestampFromDate(Date())
  }
  
  /**
   * Returns a copy of the bitmap scaled to fit inside the parent view, with at least one side
   * (width or height) matching the parent's size. The original bitmap is recycled.
   *
   * @param orig the original bitmap
   * @return a bitmap resized to fit the parent view
   */
  private fun getResizedCopyOfBitmap(orig: Bitmap): Bitmap {
    // The larger side ratio is used so the image fits inside the parent; e.g. 2000x1000 into
    // 1000x1000 gives ratios 2 and 1, scale 2, result 1000x500.
    val origWidth = orig.width
    val origHeight = orig.height
    val destWidth = (parent as View).width
    val destHeight = (parent as View).height
    var scale: Float
    val heightRatio = origHeight.toFloat() / destHeight.toFloat()
    val widthRatio = origWidth.toFloat() / destWidth.toFloat()
    scale = if (heightRatio > widthRatio) {
      heightRatio
    } else {
      widthRatio
    }
    
    val matrix = Matrix()
    matrix.setScale(1.0F / scale, 1.0F / scale)
    var b = Bitmap.createBitmap(
      orig, 0, 0, origWidth, origHeight, matrix,
      false
    )!!
    
    // createBitmap may return the original instance; in that case make a mutable copy
    // before the original is recycled.
    if (b === orig) {
      b = orig.copy(Bitmap.Config.ARGB_8888, true)
    }
    
    // Recycle the original
    orig.recycle()
    return b
  }
  
  companion object {
    /**
     * Only sizes the initial list capacity; no limit on history length is enforced here.
     */
    private const val UNDO_LIST_MAX_SIZE = 10
  }
}
