/*
 * A base for bottom sheets whose subclasses supply only a layout. After the view is created it
 * posts a step that sets the sheet's opening height to the content's measured height. Showing goes
 * through ShowOnResumeDialogFragment, with the host activity's or fragment's manager.
 */
package com.edmodo.app.widget.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.base.ShowOnResumeDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet built from a layout and shown once its host is resumed, like
 * [ShowOnResumeDialogFragment]. It opens tall enough to show all of its content.
 */
abstract class ShowOnResumeBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Inflated by onCreateView for every subclass.
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after super.onViewCreated, once the view exists, because setupPeekHeight posts
        // on it.
        setupPeekHeight()
    }

    /**
     * Sets the height the sheet opens with, once the content is laid out: by default the whole
     * content.
     */
    protected open fun setupPeekHeight() {
        // Posted so that it runs after layout, when the content's height is known. Reading it now
        // would give 0.
        view?.post {
            val content = view ?: return@post
            // The content's parent is the sheet view, whose CoordinatorLayout params carry the
            // BottomSheetBehavior.
            val sheet = content.parent as? View ?: return@post
            val behavior = (sheet.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<*>
            // Setting the peek height to the content's full height makes the sheet open fully
            // instead of half-collapsed.
            behavior?.peekHeight = content.height
        }
    }

    /**
     * A null activity shows nothing. The tag defaults to the runtime class name, so showing
     * another sheet of the same class uses the same tag.
     */
    @JvmOverloads
    fun showOnResume(activity: FragmentActivity?, tag: String = javaClass.name) {
        activity ?: return
        ShowOnResumeDialogFragment.showOnResume(this, activity, activity.supportFragmentManager, tag)
    }

    @JvmOverloads
    fun showOnResume(fragment: Fragment?, tag: String = javaClass.name) {
        fragment ?: return
        ShowOnResumeDialogFragment.showOnResume(this, fragment, fragment.childFragmentManager, tag)
    }
}
