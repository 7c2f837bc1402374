/*
 * Wraps the inflated sub menu layout as a ViewBinding that exposes only the header image, the
 * toolbar and the floating menu, so callers reach those views through this type alone.
 * floatingActionMenu is passed through as nullable.
 */
package com.edmodo.app.bindingbridge

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.edmodo.androidlibrary.databinding.EnterpriseSubMenuActivityBinding
import com.edmodo.androidlibrary.databinding.EnterpriseSubMenuToolbarBinding
import com.github.clans.fab.FloatingActionMenu

/**
 * The binding of the enterprise group sub menu screens: group header image, toolbar with title and
 * subtitle, the fragment's frame and the floating action menu the fragments fill.
 */
class EnterpriseSubMenuBindingBridge private constructor(
    private val rootView: View,
    val toolbar: EnterpriseSubMenuToolbarBinding,
    val ivGroupCoverImage: ImageView,
    val floatingActionMenu: FloatingActionMenu?
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun createSubMenuFragmentBinding(inflater: LayoutInflater) =
            EnterpriseSubMenuActivityBinding.inflate(inflater).run {
                EnterpriseSubMenuBindingBridge(root, toolbar, ivGroupCoverImage, floatingActionMenu)
            }
    }
}
