/*
 * Extensions that shorten common view work: inflating into a parent, resizing or replacing a
 * ViewGroup's children, swapping a view in place, resolving colors against the view's theme and
 * installing debounced or suspending click handlers. The only state kept is a per-view lookup
 * cache stored in a tag.
 */
package com.edmodo.library.core.kotlin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import com.edmodo.library.core.R

/**
 * 使用当前 ViewGroup 的 context 加载布局
 */
fun ViewGroup.inflate(resource: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(resource, this, attachToRoot)
}

/**
 * 将 ViewGroup 的子 View 数量调整到指定大小，多余的移除，不足的 inflate 补齐
 */
inline fun ViewGroup.inflateToSize(@LayoutRes resId: Int, size: Int) {
    // Trims from the end, then inflates attached copies at the end; with 5 children and size 3 the
    // last two are removed, and a negative size acts like 0.
    while (childCount > size) {
        removeViewAt(childCount - 1)
    }

    while (childCount < size) {
        inflate(resId, true)
    }
}

/**
 * 替换全部子 View，添加前先把 view 从原父布局中移除
 */
fun ViewGroup.setChildren(vararg views: View) {
    if (childCount > 0) {
        removeAllViews()
    }

    views.forEach { view ->
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view)
    }
}

fun View.getColor(@ColorRes colorRes: Int): Int {
    return ResourcesCompat.getColor(resources, colorRes, context.theme)
}

/**
 * 用 anotherView 替换当前 View 在父布局中的位置
 */
fun View.replaceWith(anotherView: View) {
    (anotherView.parent as? ViewGroup)?.removeView(anotherView)
    val parent = parent as? ViewGroup
    // The index is read after anotherView is detached, so removing it from this same parent cannot
    // leave the index stale; without a parent nothing changes.
    val index = parent?.indexOfChild(this) ?: 0
    parent?.removeViewAt(index)
    parent?.addView(anotherView, index, this.layoutParams)
}

/* 设置防抖点击监听，listener 为 null 时清除监听 */
fun View.setOnClickListener(
    milliSeconds: Long = 2000,
    listener: ((view: View) -> Unit)?
) {
    if (listener != null) {
        setOnClickListener(AntiShakeClickListener(milliSeconds, listener))
    } else {
        // The cast selects View's own setOnClickListener overload instead of this extension.
        setOnClickListener(null as View.OnClickListener?)
    }
}

fun View.setSuspendOnClickListener(
    lifecycleOwner: LifecycleOwner? = null,
    listener: (suspend (view: View) -> Unit)?
) {
    if (listener == null) {
        setOnClickListener(null as View.OnClickListener?)
    } else {
        setOnClickListener(OnSuspendClickListener(lifecycleOwner, listener))
    }
}

/**
 * 将 findViewById 的结果缓存在 View 的 tag 中
 */
fun View.findAndCacheViewById(id: Int): View? {
    val cache = getTag(R.id.findViewCache) as? MutableMap<Int, View?>
        ?: LinkedHashMap<Int, View?>().also { setTag(R.id.findViewCache, it) }
    // A null result is cached too, so a view with that id added later is not found by this method.
    return if (cache.containsKey(id)) cache[id] else findViewById<View>(id).also { view -> cache[id] = view }
}

fun View.setBackgroundColorResource(@ColorRes colorRes: Int) {
    setBackgroundColor(ResourcesCompat.getColor(resources, colorRes, context.theme))
}

fun TextView.setTextColorResource(@ColorRes colorRes: Int) {
    setTextColor(ResourcesCompat.getColor(resources, colorRes, context.theme))
}
