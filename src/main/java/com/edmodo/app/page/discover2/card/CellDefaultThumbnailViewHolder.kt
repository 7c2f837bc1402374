/*
 * Fills the fallback thumbnail frame for a discover resource with a type icon and label. The frame
 * is hidden when no resource is bound. Only file and quiz content types set the icon and label;
 * files take both from their file category.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.Check
import com.edmodo.library.ui.fileicon.FileIconUtil

class CellDefaultThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val flDefaultThumbnail: View?
    private val tvResourceType: TextView?
    private val ivResourceIcon: ImageView?

    init {
        flDefaultThumbnail = itemView.findViewById(R.id.flDefaultThumbnail)
        ivResourceIcon = itemView.findViewById(R.id.ivResourceIcon)
        tvResourceType = itemView.findViewById(R.id.tvResourceType)
    }

    fun setItem(singleResource: DiscoverSingleResource?) {
        if (singleResource == null) {
            flDefaultThumbnail?.visibility = View.GONE
            return
        }
        flDefaultThumbnail?.visibility = View.VISIBLE

        // Any other content type shows the frame but leaves the icon and label from the previous
        // binding.
        when (Check.orEmpty(singleResource.contentType)) {
            "file" -> {
                // The same category drives both the icon lookup and the type name, so the two
                // always match.
                val fileCategory = singleResource.fileCategory
                ivResourceIcon?.setImageResource(FileIconUtil.getIconDrawable(fileCategory))
                tvResourceType?.setText(singleResource.getFileTypeName(fileCategory))
            }

            "quiz" -> {
                ivResourceIcon?.setImageResource(R.drawable.ic_quiz)
                tvResourceType?.setText(R.string.edmodo_quiz)
            }
        }
    }
}
