/*
 * Supplies one ImagePreviewFragment per attachment held by the EdmImagePreviewAdapter base. It
 * also provides page titles, using an empty string when the item or its title is null.
 */
package com.edmodo.app.page.common.image

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.library.ui.preview.image.EdmImagePreviewAdapter

class ImagePreviewPagerAdapter(fm: FragmentManager) :
    EdmImagePreviewAdapter<Attachable>(fm) {
    override fun getItem(position: Int): Fragment {
        val attachment = this.get(position)
        return ImagePreviewFragment.newInstance(attachment)
    }

    fun getTitleForItem(position: Int): String {
        val attachment = this[position]
        var title: String? = null
        if (attachment != null) {
            title = attachment.title
        }

        return title ?: ""
    }
}
