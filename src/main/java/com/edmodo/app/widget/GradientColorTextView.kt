/*
 * Draws its text with a linear gradient shader built from XML attributes. The constructor reads
 * the two colors, the angle and the two stop positions once and turns the angle into a start and
 * end point given as fractions of the view size. Each time the view gets a nonzero size,
 * onSizeChanged scales those fractions by the width and height and puts a LinearGradient on the
 * paint. If gradientAngle is missing or is not a multiple of 45, no shader is set and the text
 * draws with its normal color.
 */
package com.edmodo.app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.edmodo.androidlibrary.R

class GradientColorTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mStartColor = 0
    private var mEndColor = 0
    private var mAngle = 0
    private var mAngleMatrix: IntArray? = null
    private var mStartPosition = 0.0f
    private var mEndPosition = 1.0f

    init {
        val theme = context.theme
        val typedArray = theme.obtainStyledAttributes(attrs,
                R.styleable.GradientColorTextView, defStyleAttr, 0)

        // Only attributes that are present in the typed array are visited. An absent color
        // therefore leaves its field at 0, which is fully transparent, and the getColor fallback
        // is not used.
        val n = typedArray.length()
        for (i in 0 until n) {
            val attr = typedArray.getIndex(i)
            if (attr == R.styleable.GradientColorTextView_gradientStartColor) {
                mStartColor = typedArray.getColor(attr, Color.BLACK)
            } else if (attr == R.styleable.GradientColorTextView_gradientEndColor) {
                mEndColor = typedArray.getColor(attr, Color.WHITE)
            } else if (attr == R.styleable.GradientColorTextView_gradientAngle) {
                mAngle = typedArray.getInteger(attr, 0)
                mAngleMatrix = getAngleMatrix(mAngle)
                // Set the text color to black, because we are going to have the gradient
                // text color.
                setTextColor(Color.BLACK)
            } else if (attr == R.styleable.GradientColorTextView_gradientStartPosition) {
                // With a base and parent base of 1, a value such as 30% reads as 0.3.
                mStartPosition = typedArray.getFraction(attr, 1, 1, 0.0f)
            } else if (attr == R.styleable.GradientColorTextView_gradientEndPosition) {
                mEndPosition = typedArray.getFraction(attr, 1, 1, 1.0f)
            }
        }
        typedArray.recycle()
    }

    /**
     * Normalizes the angle into the range 0..359 and maps each multiple of 45 to start x, start y,
     * end x and end y as fractions of the view size. For example, -45 becomes 315 and yields
     * (0,0,1,1), a gradient from the top-left to the bottom-right corner. Any other angle returns
     * null.
     */
    private fun getAngleMatrix(angle: Int): IntArray? {
        var transformedAngle = angle % 360
        if (transformedAngle < 0) {
            transformedAngle += 360
        }

        return when (transformedAngle) {
            0 -> intArrayOf(0, 0, 1, 0)
            45 -> intArrayOf(0, 1, 1, 0)
            90 -> intArrayOf(0, 1, 0, 0)
            135 -> intArrayOf(1, 1, 0, 0)
            180 -> intArrayOf(1, 0, 0, 0)
            225 -> intArrayOf(1, 0, 0, 1)
            270 -> intArrayOf(0, 0, 0, 1)
            315 -> intArrayOf(0, 0, 1, 1)
            else -> null
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val angleMatrix = mAngleMatrix
        if (w > 0 && h > 0 && angleMatrix != null) {
            // Repeating each color keeps the start color solid up to mStartPosition and the end
            // color solid from mEndPosition onward, with the blend between them. CLAMP extends the
            // edge colors beyond the end points.
            val gradient = LinearGradient(w * angleMatrix[0].toFloat(), h * angleMatrix[1].toFloat(),
                    w * angleMatrix[2].toFloat(), h * angleMatrix[3].toFloat(),
                    intArrayOf(mStartColor, mStartColor, mEndColor, mEndColor),
                    floatArrayOf(0.0f, mStartPosition, mEndPosition, 1.0f), Shader.TileMode.CLAMP)
            paint.shader = gradient
        }
    }
}
