/*
 * Implements the shared crop screen: it loads the source image scaled to the screen, shows it, and
 * lays a CropOverlayView over it. Each layout change of the image view recomputes where the image
 * sits on screen and passes that to the overlay. The overlay resets its frame only when that
 * rectangle changes. On "Use", cropImage maps the frame from screen to bitmap pixels, clamps it
 * into the bitmap, and hands the cut part to the subclass. Subclasses give the crop rule and
 * decide what to do with the result.
 */
package com.edmodo.app.page.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.databinding.CropWindowActivityBinding
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.util.BitmapUtil
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Base of the screens that crop an image (a file path or a uri in the intent, "file_path" or
 * "uri"): the image is shown with a frame over it that is moved by dragging its inside and
 * resized by dragging its corners, kept to the aspect ratio of [getAspectRatio] when
 * [fixAspectRatio]. "Use" hands the part inside the frame to [onUseButtonClick]; "Cancel" leaves.
 */
abstract class BaseCropWindowActivity : BaseActivity<CropWindowActivityBinding>(), View.OnClickListener {

    /**
     * Read from the intent in onCreate; subclasses can read it but not change it.
     */
    protected var sourceFilePath: String? = null
        private set

    protected var sourceUri: Uri? = null
        private set

    private var sourceBitmap: Bitmap? = null

    private lateinit var cropOverlay: CropOverlayView

    /** The aspect ratio [width, height] the frame keeps when [fixAspectRatio]; null for none. */
    protected open fun getAspectRatio(): IntArray? = null

    protected abstract fun fixAspectRatio(): Boolean

    protected abstract fun onUseButtonClick(croppedImage: Bitmap)

    override fun createBinding(): CropWindowActivityBinding = CropWindowActivityBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sourceFilePath = intent.getStringExtra("file_path")
        sourceUri = intent.getParcelableExtra("uri")
        // Decoded once; the crop is cut from this scaled bitmap, not from the full-size source.
        sourceBitmap = loadSourceBitmap()
        binding.imageViewSource.setImageBitmap(sourceBitmap)
        // Used only when fixAspectRatio() is true and the array holds two positive values; [4, 3]
        // gives a frame ratio of about 1.33, anything else a free frame.
        val ratio = getAspectRatio()?.takeIf { fixAspectRatio() && it.size == 2 && it[0] > 0 && it[1] > 0 }
        cropOverlay = CropOverlayView(this, ratio?.let { it[0].toFloat() / it[1] })
        binding.cropContainer.addView(cropOverlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        // Runs on every layout pass; setImageBounds ignores unchanged bounds, so the user's frame
        // survives layouts that do not move the image.
        binding.imageViewSource.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> cropOverlay.setImageBounds(imageBounds()) }
        binding.buttonCancel.setOnClickListener(this)
        binding.buttonUse.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            binding.buttonCancel.id -> finish()
            // A null crop, before the image is loaded or laid out, makes "Use" do nothing.
            binding.buttonUse.id -> cropImage()?.let { onUseButtonClick(it) }
        }
    }

    private fun loadSourceBitmap(): Bitmap? {
        val metrics = resources.displayMetrics
        val path = sourceFilePath
        // A non-empty file path wins over the uri; with neither, no bitmap is loaded.
        if (!path.isNullOrEmpty()) {
            return BitmapUtil.scaleImageFromFile(path, metrics.widthPixels, metrics.heightPixels)
        }
        val uri = sourceUri ?: return null
        // A null descriptor from the content resolver gives a null bitmap.
        return contentResolver.openFileDescriptor(uri, "r")?.let {
            BitmapUtil.scaleImageFromFile2Bitmap(it, metrics.widthPixels, metrics.heightPixels)
        }
    }

    /** Where the image is drawn in the image view, which shows it whole and centred. */
    private fun imageBounds(): RectF {
        val bitmap = sourceBitmap ?: return RectF()
        val view = binding.imageViewSource
        // The smaller ratio fits the whole image; a 2000x1000 bitmap in a 1080x1500 view scales by
        // 0.54 to 1080x540.
        val scale = min(view.width.toFloat() / bitmap.width, view.height.toFloat() / bitmap.height)
        val width = bitmap.width * scale
        val height = bitmap.height * scale
        // Centred with the view's own left and top added; in the example above top is view.top +
        // 480.
        val left = view.left + (view.width - width) / 2
        val top = view.top + (view.height - height) / 2
        return RectF(left, top, left + width, top + height)
    }

    private fun cropImage(): Bitmap? {
        val bitmap = sourceBitmap ?: return null
        val bounds = imageBounds()
        // Before layout the view has no size and the bounds are empty, so there is nothing to cut.
        if (bounds.width() <= 0f) {
            return null
        }
        // Screen to bitmap pixels; the image is scaled evenly, so one factor serves both axes, for
        // example 2000 / 1080 ≈ 1.85.
        val scale = bitmap.width / bounds.width()
        val frame = cropOverlay.frame
        // A frame starting 100 px right of the image's left edge maps to x ≈ 185; the clamp keeps
        // x inside the bitmap.
        val x = ((frame.left - bounds.left) * scale).toInt().coerceIn(0, bitmap.width - 1)
        val y = ((frame.top - bounds.top) * scale).toInt().coerceIn(0, bitmap.height - 1)
        // Width is at least 1 and at most what is left of the bitmap after x, so createBitmap
        // never reads past its edge.
        val width = (frame.width() * scale).toInt().coerceIn(1, bitmap.width - x)
        val height = (frame.height() * scale).toInt().coerceIn(1, bitmap.height - y)
        return Bitmap.createBitmap(bitmap, x, y, width, height)
    }

    /**
     * The crop frame drawn over the image; it stays inside the image and keeps [aspectRatio]
     * (width / height) when one is given.
     */
    @SuppressLint("ViewConstructor")
    private class CropOverlayView(context: Context, private val aspectRatio: Float?) : View(context) {

        /**
         * In the overlay's own coordinates; cropImage reads it together with the image bounds.
         */
        val frame = RectF()
        private val bounds = RectF()
        /**
         * Semi-transparent black, drawn outside the frame to dim the rest of the image.
         */
        private val shadePaint = Paint().apply { color = Color.argb(140, 0, 0, 0) }
        private val framePaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 3 * context.resources.displayMetrics.density
        }
        /**
         * A touch within 24 dp of a corner on both axes grabs that corner.
         */
        private val touchSlop = 24 * context.resources.displayMetrics.density
        /**
         * The size a resize aims for at least when the finger comes close to the fixed corner.
         */
        private val minSize = 48 * context.resources.displayMetrics.density

        /** The corner being dragged: 0-3 clockwise from the top left, -1 the whole frame. */
        private var dragged: Int? = null
        private var lastX = 0f
        private var lastY = 0f

        fun setImageBounds(imageBounds: RectF) {
            // Equal bounds keep the frame the user has set.
            if (imageBounds == bounds) {
                return
            }
            bounds.set(imageBounds)
            // The frame starts as large as fits, centred.
            var width = bounds.width()
            var height = bounds.height()
            aspectRatio?.let {
                // For 1080x540 bounds and ratio 1, 1080 / 540 = 2 > 1, so the width becomes 540
                // and the frame is a 540x540 square.
                if (width / height > it) width = height * it else height = width / it
            }
            frame.set(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                bounds.centerX() + width / 2, bounds.centerY() + height / 2)
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // Four rectangles cover the view around the frame (above, below, left, right), so the
            // inside stays undimmed.
            canvas.drawRect(0f, 0f, width.toFloat(), frame.top, shadePaint)
            canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), shadePaint)
            canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shadePaint)
            canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, shadePaint)
            canvas.drawRect(frame, framePaint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // The order here gives the corner indices 0 to 3 that resize expects.
                    val corners = listOf(frame.left to frame.top, frame.right to frame.top,
                        frame.right to frame.bottom, frame.left to frame.bottom)
                    // A corner hit wins over the inside; a touch outside the frame leaves dragged
                    // null, and false is returned so no further events of that gesture arrive.
                    dragged = corners.indexOfFirst { (x, y) -> abs(event.x - x) < touchSlop && abs(event.y - y) < touchSlop }
                        .takeIf { it >= 0 } ?: if (frame.contains(event.x, event.y)) -1 else null
                }
                MotionEvent.ACTION_MOVE -> {
                    val corner = dragged ?: return false
                    if (corner == -1) {
                        // The move is clamped so the frame stays inside the image: with 30 px of
                        // room to the left, a drag of -50 moves it only 30.
                        val dx = (event.x - lastX).coerceIn(bounds.left - frame.left, bounds.right - frame.right)
                        val dy = (event.y - lastY).coerceIn(bounds.top - frame.top, bounds.bottom - frame.bottom)
                        frame.offset(dx, dy)
                    } else {
                        // The finger position is clamped to the image first, so a resize never
                        // leaves it.
                        resize(corner, event.x.coerceIn(bounds.left, bounds.right), event.y.coerceIn(bounds.top, bounds.bottom))
                    }
                    invalidate()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragged = null
            }
            // Updated on every event, including the press, so the first move is measured from
            // where the finger went down.
            lastX = event.x
            lastY = event.y
            // True while dragging, which keeps the move events of this gesture coming to this
            // view.
            return dragged != null
        }

        /** Moves [corner] to (x, y), the opposite corner staying where it is. */
        private fun resize(corner: Int, x: Float, y: Float) {
            // The fixed corner is the one opposite the dragged one: dragging 0 (top left) keeps
            // the bottom right.
            val fixedX = if (corner == 0 || corner == 3) frame.right else frame.left
            val fixedY = if (corner == 0 || corner == 1) frame.bottom else frame.top
            var width = max(abs(x - fixedX), minSize)
            var height = max(abs(y - fixedY), minSize)
            // With a ratio the width leads and the height follows from it.
            aspectRatio?.let { height = width / it }
            // Each side is capped by the room from the fixed corner to the image edge on the
            // finger's side.
            width = min(width, if (x < fixedX) fixedX - bounds.left else bounds.right - fixedX)
            height = min(height, if (y < fixedY) fixedY - bounds.top else bounds.bottom - fixedY)
            // The ratio is applied again after the caps: fixed at (500, 500), finger at (100,
            // 900), bottom at 800 and ratio 1 give 400 by 400, then the height is capped to 300,
            // and both end at 300.
            aspectRatio?.let { width = min(width, height * it); height = width / it }
            // A finger left of or above the fixed corner puts the frame on that side, so the frame
            // can flip across it.
            val left = if (x < fixedX) fixedX - width else fixedX
            val top = if (y < fixedY) fixedY - height else fixedY
            frame.set(left, top, left + width, top + height)
        }
    }
}
