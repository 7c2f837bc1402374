/*
 * Shows an attachment as a card with a file-type icon, title, optional subtitle, remove button and
 * loading overlay. The fileIcon setter passes its values to setFileType, setTitle and setSubtitle,
 * which update the views and write back into the attachment when it is an Attachment.Default. The
 * flag properties switch visibility, and the remove button stays shown while editing or loading.
 */
package com.edmodo.library.ui.fileicon

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.edmodo.library.ui.R
import com.edmodo.library.ui.attachments.datastructure.Attachment

class EdmFileIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {
    
    companion object {
        /**
         * Corner radius used when edm_cardCornerRadius is absent.
         */
        private val DEFAULT_RADIUS = R.dimen.edm_fileicon_media_corner_radius
        /**
         * Passed to ColorStateList.valueOf when no background colour attribute is given.
         */
        private const val DEFAULT_BACKGROUND_COLOR = -1315857
    }
    
    /**
     * These views are assigned in init before any property setter runs; the setters use them, so
     * they must not be touched earlier.
     */
    private lateinit var loadingContainer: View
    private lateinit var fileTypeImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var subTitleTextView: TextView
    private lateinit var removeImageView: ImageView
    
    var edmFileIconRemoveListener : EdmFileIconRemoveListener? = null
    
    var fileIcon: Attachment? = null
        set(value) {
            field = value
            setFileType(field?.fileCategory)
            setTitle(field?.fileTitle)
            setSubtitle(field?.fileSubtitle)
        }
    
    var showSubtitle = false
        set(value) {
            field = value
            subTitleTextView.visibility = if (field) View.VISIBLE else View.GONE
            // Posted so it runs after layout, giving the loading overlay the card's measured
            // height so that it covers the whole card.
            post {
                loadingContainer.layoutParams.height = measuredHeight
                loadingContainer.requestLayout()
            }
        }
    
    var editMode = false
        set(value) {
            field = value
            removeImageView.visibility = if (field) View.VISIBLE else View.GONE
        }

    var isLoading = false
        set(value) {
            field = value
            loadingContainer.visibility = if (field) View.VISIBLE else View.GONE
            // While loading, the remove button shows even outside edit mode; once loading stops,
            // editMode decides its visibility.
            removeImageView.visibility = if (field || editMode) View.VISIBLE else View.GONE
        }
    
    init {
        init(context, attrs, defStyleAttr)
    }
    
    private fun init(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) {
        View.inflate(context, R.layout.edm_fileicon_layout, this)
        loadingContainer = findViewById(R.id.edmLoadingContainer)
        fileTypeImageView = findViewById(R.id.edmImageviewFileType)
        titleTextView = findViewById(R.id.edmTextviewTitle)
        subTitleTextView = findViewById(R.id.edmTextviewSubtitle)
        removeImageView = findViewById(R.id.edmImageviewRemove)
        // The listener receives the current fileIcon, which may be null.
        removeImageView.setOnClickListener { edmFileIconRemoveListener?.onRemoveFileIcon(fileIcon) }
        // Consumes clicks on the loading overlay
        loadingContainer.setOnClickListener { }

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.EdmFileIconView, defStyle, 0
        )
        
        val fileCategory = FileIconUtil.getFileCategory(
            typedArray.getInt(
                R.styleable.EdmFileIconView_edm_fileIconType,
                0
            )
        )
        
        val title = typedArray.getText(R.styleable.EdmFileIconView_edm_title)?.toString()
        val subTitle = typedArray.getText(R.styleable.EdmFileIconView_edm_subTitle)?.toString()
        setRadius(
            typedArray.getDimension(
                R.styleable.EdmFileIconView_edm_cardCornerRadius,
                context.resources.getDimension(DEFAULT_RADIUS)
            )
        )
        // This is set before fileIcon, so setSubtitle already sees the attribute value.
        showSubtitle = typedArray.getBoolean(R.styleable.EdmFileIconView_edm_showSubtitle, false)
        editMode = typedArray.getBoolean(R.styleable.EdmFileIconView_edm_editMode, false)

        val colorStateList =
            typedArray.getColorStateList(R.styleable.EdmFileIconView_edm_cardBackgroundColor)
        
        typedArray.recycle()
        
        setCardBackgroundColor(
            colorStateList ?: ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR)
        )
        cardElevation = 0f
        
        fileIcon = Attachment.Default(fileCategory, title, subTitle)
    }
    
    /**
     * Only an Attachment.Default is updated; other kinds change only on screen.
     */
    fun setFileType(@FileCategory fileType: String?) {
        (fileIcon as? Attachment.Default)?.fileCategory = fileType
        val resId = FileIconUtil.getIconDrawable(fileType)
        fileTypeImageView.setImageResource(resId)
    }
    
    fun setTitle(title: String?) {
        (fileIcon as? Attachment.Default)?.fileTitle = title
        titleTextView.text = title
        // A null or empty title hides the view.
        titleTextView.visibility = if (title == null || title.isEmpty()) View.GONE else View.VISIBLE
    }
    
    fun setSubtitle(subTitle: String?) {
        (fileIcon as? Attachment.Default)?.fileSubtitle = subTitle
        subTitleTextView.text = subTitle
        // The subtitle is shown only when showSubtitle is on and the text is non-empty.
        subTitleTextView.visibility =
            if (!showSubtitle || subTitle == null || subTitle.isEmpty()) View.GONE else View.VISIBLE
    }

    interface EdmFileIconRemoveListener {
        fun onRemoveFileIcon(fileIcon: Attachment?)
    }
}
