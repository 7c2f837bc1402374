/*
 * Shared base for the enterprise group sub-menu screens: it reads the group and membership from
 * the intent cache, fills the toolbar title and subtitle, and loads the group cover image into a
 * header drawn under a transparent status bar. Subclasses supply the main title through
 * getMainTitle. Fragments that become visible are handed the floating action menu to populate.
 */
package com.edmodo.app.page.group.enterprise

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.FragmentVisibleToUserListener
import com.edmodo.app.bindingbridge.EnterpriseSubMenuBindingBridge
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.fragment.GroupInitFABListener
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.util.cache.CacheHelper

abstract class BaseEnterpriseSubMenuActivity : BaseActivity<EnterpriseSubMenuBindingBridge>(), FragmentVisibleToUserListener {

    var groupMembership: GroupMembership? = null
    var group:Group? = null
    var groupName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The group data is read before super.onCreate, and every binding access comes after it.
        groupMembership = CacheHelper.getParcelCache(intent, "group_membership") as GroupMembership?
        group = CacheHelper.getParcelCache(intent, "group") as Group?
        groupName = group?.name ?: groupMembership?.groupName ?: ""
        super.onCreate(savedInstanceState)

        // Top padding equals the status bar height because setStatusBarStyle lets the layout draw
        // beneath the status bar.
        binding.toolbar.root.setPadding(0,StatusBarCompat.getStatusBarHeight(this),0,0)

        ActivityExtension.showBackButton(this)
        title = ""
        binding.toolbar.mainTitle.text = getMainTitle()

        binding.toolbar.subTitle.text = groupName
        binding.toolbar.subTitle.visibility = if (groupName.isBlank()) View.GONE else View.VISIBLE
        // The cover URL likewise prefers the group, then the membership's group.
        val headImage = group?.let { it.headerImage } ?: groupMembership?.group?.headerImage
        loadHeadImage(headImage)
    }

    private fun loadHeadImage(url:String?) {
        // A null or empty URL shows the bundled default header; otherwise the URL loads with a
        // gray placeholder.
        if(url.isNullOrEmpty()) {
            binding.ivGroupCoverImage.apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(R.drawable.default_group_header)
            }
        } else {

            ImageUtil.loadImage(this,
                url,
                R.drawable.default_image_preview_gray,
                ImageView.ScaleType.CENTER_CROP,
                binding.ivGroupCoverImage
            )
        }
    }

    open fun getMainTitle(): String? {
        return null
    }


    override fun onFragmentVisibleToUser(fragment: Fragment) {
        if (binding.floatingActionMenu != null) {
            // Every visible fragment turns on close-on-outside-touch, but only a
            // GroupInitFABListener fragment also inflates the menu's items.
            binding.floatingActionMenu.let {
                it?.setClosedOnTouchOutside(true)
                (fragment as? GroupInitFABListener)?.inflateFAB(binding.floatingActionMenu)
            }
        }
    }

    override fun setStatusBarStyle() {
        // On M and newer the status bar gets color 0 (transparent) and the content root stops
        // fitting system windows, so the cover image extends under it; older versions set
        // fullscreen layout flags and the transparent color directly on the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarStyle(this,0,false)
            (window.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0).fitsSystemWindows = false
        }else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0
        }
    }

}
