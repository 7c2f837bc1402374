/*
 * Wraps an AppCompat SearchView and restyles its internal child views (text field, plate,
 * magnifier, search and close icons) once in the init block. Setters then adjust those views
 * later. The init block finds the children by AppCompat ids and caches the text field, hint icon
 * and search button; some later methods use the cached views and others look the text field up
 * again. Every method does nothing when the SearchView passed in is null. Mixpanel events are sent
 * on search-icon clicks and, for teachers, when the text field gains focus.
 */
package com.edmodo.app.util

import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.R
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.track.TrackMixPanel

class SearchViewMenuItem @JvmOverloads constructor(
    context: Context?,
    private val searchView: SearchView?,
    searchableComponentName: ComponentName?,
    searchViewMode: SearchViewMode,
    changeSearchIcon: Boolean = true
) {

    /**
     * Stays null when searchView is null or lacks this child, so clearFocus, requestFocus and
     * setHintTextColor then do nothing.
     */
    val searchSrcText: SearchView.SearchAutoComplete?
    private var searchHintIcon: ImageView? = null
    private var searchButton: ImageView? = null

    init {
        searchSrcText = searchView?.findViewById(R.id.search_src_text)
        if (searchView != null) {
            // The passed context takes priority; the SearchView's own context is used only when it
            // is null.
            val context = context ?: searchView.context
            val searchManager =
                context.getSystemService(Context.SEARCH_SERVICE) as? SearchManager
            searchView.setOnSearchClickListener { view: View? -> TrackMixPanel.HomeNavbarSearchClick().send() }
            searchView.setSearchableInfo(searchManager?.getSearchableInfo(searchableComponentName))
            searchView.isFocusable = false
            // Int.MAX_VALUE lifts the default width cap, so the expanded view can take all the
            // space its parent gives it.
            searchView.maxWidth = Int.MAX_VALUE
            searchSrcText?.setHint(com.edmodo.androidlibrary.R.string.search_edmodo)
            searchSrcText?.setHintTextColor(
                ContextCompat.getColor(
                    context,
                    com.edmodo.androidlibrary.R.color.secondary_text
                )
            )
            searchSrcText?.setTextColor(Color.BLACK)
            // getDimension already returns scaled pixels, so the PX unit keeps the size from being
            // scaled a second time.
            searchSrcText?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(com.edmodo.androidlibrary.R.dimen.font_body)
            )
            // Track search activation only for user type 1
            searchSrcText?.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus && Session.getCurrentUserType() == User.TYPE_TEACHER) {
                    TrackMixPanel.SearchSearchActivated().send()
                }
            }
            val searchEditFrame: View? = searchView.findViewById(R.id.search_plate)
            // MULTIPLY with a fully transparent colour zeroes every pixel, hiding the plate's
            // background drawable while the plate keeps its layout.
            searchEditFrame?.background?.setColorFilter(
                Color.TRANSPARENT,
                PorterDuff.Mode.MULTIPLY
            )
            searchHintIcon = searchView.findViewById<ImageView?>(R.id.search_mag_icon)
            searchButton = searchView.findViewById<ImageView?>(R.id.search_button)
            if (changeSearchIcon) {
                searchHintIcon?.setImageResource(com.edmodo.androidlibrary.R.drawable.selector_svg_search)
                searchButton?.setImageResource(com.edmodo.androidlibrary.R.drawable.selector_svg_search)
            }
            val clearButton = searchView.findViewById<ImageView?>(R.id.search_close_btn)
            clearButton?.setImageResource(com.edmodo.androidlibrary.R.drawable.selector_svg_close_black)
            // Collapsed mode leaves SearchView's default iconified behaviour untouched.
            if (searchViewMode == SearchViewMode.SEARCH_VIEW_MODE_EXPANDED) {
                searchView.setIconifiedByDefault(false)
            }
        }
    }

    fun setSearchButton(@DrawableRes resource: Int) {
        // -1 is a sentinel that clears and hides the button; any other value is treated as a
        // drawable id and makes the button visible.
        if (resource == -1) {
            searchButton?.setImageDrawable(null)
            searchButton?.setVisibility(View.GONE)
        } else {
            searchButton?.setImageResource(resource)
            searchButton?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Uses the same -1 convention as setSearchButton, applied to the magnifier icon inside the
     * text plate.
     */
    fun setSearchHintIcon(@DrawableRes resource: Int) {
        if (resource == -1) {
            searchHintIcon?.setImageDrawable(null)
            searchHintIcon?.setVisibility(View.GONE)
        } else {
            searchHintIcon?.setImageResource(resource)
            searchHintIcon?.setVisibility(View.VISIBLE)
        }
    }

    fun setHintTextColor(@ColorRes resId: Int) {
        searchSrcText?.apply {
            setHintTextColor(ContextCompat.getColor(context, resId))
        }
    }

    fun clearFocus() {
        searchSrcText?.clearFocus()
    }

    fun requestFocus() {
        searchSrcText?.requestFocus()
    }

    fun setHint(@StringRes resId: Int) {
        val searchView = searchView ?: return
        val editText = searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        editText.setHint(resId)
    }

    /**
     * A View holds one focus listener, so this replaces the one set in init and stops the teacher
     * search-activation event.
     */
    fun setSearchTextFocusListener(listener: View.OnFocusChangeListener?) {
        val searchViewSearchAutoComplete =
            searchView?.findViewById<SearchView.SearchAutoComplete?>(R.id.search_src_text)
        searchViewSearchAutoComplete?.onFocusChangeListener = listener
    }

    fun setSearchText(queryString: String?) {
        // setQuery is posted and runs later, while clearFocus runs at once; passing false sets the
        // text without submitting the query.
        searchView?.post { searchView.setQuery(queryString, false) }
        searchView?.clearFocus()
    }

    fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener?) {
        searchView?.setOnQueryTextListener(listener)
    }

    fun setOnCloseListener(listener: SearchView.OnCloseListener?) {
        searchView?.setOnCloseListener(listener)
    }

    /**
     * Toggles whether the text field takes input. The close button always gets the white clear
     * icon, whatever the value of clickable.
     */
    fun isClickable(clickable: Boolean) {
        val searchViewSearchAutoComplete =
            searchView?.findViewById<SearchView.SearchAutoComplete?>(R.id.search_src_text)
        searchViewSearchAutoComplete?.isEnabled = clickable
        searchViewSearchAutoComplete?.isFocusable = clickable
        searchViewSearchAutoComplete?.isFocusableInTouchMode = clickable
        searchView
            ?.findViewById<ImageView?>(R.id.search_close_btn)
            ?.apply {
                setImageResource(com.edmodo.androidlibrary.R.drawable.ic_clear_white_24dp)
                setClickable(clickable)
            }
    }

    /**
     * The mode only decides whether init calls setIconifiedByDefault(false).
     */
    enum class SearchViewMode {
        SEARCH_VIEW_MODE_COLLAPSED,
        SEARCH_VIEW_MODE_EXPANDED
    }

}
