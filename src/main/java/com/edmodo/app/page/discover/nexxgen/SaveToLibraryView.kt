/*
 * A save button with a loading spinner in its place while it adds an embed to the user's library.
 * setState picks the saved or not-saved look from the embed's flag. In the not-saved look, a tap
 * runs saveToLibrary: the spinner replaces the button while the API call runs on the IO
 * dispatcher. On success the listener is told and the view switches to saved, and on a
 * NetworkError it reverts and shows a toast. The init block inflates the layout and looks up both
 * views before setState can use them.
 */
package com.edmodo.app.page.discover.nexxgen

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.core.kotlin.withIO

class SaveToLibraryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null):
        FrameLayout(context, attrs) {
    private var mTvVideoSaveToLibrary: TextView? = null
    private var mPbLoading: ProgressBar? = null

    private var mSaveListener: SaveListener? = null

    private var mNotSavedColorId: Int = 0
    private var mSavedColorId: Int = 0

    /**
     * Disabling the text stops a saved view from starting another save, even if it still holds a
     * click listener from an earlier binding.
     */
    private fun setSavedState() {
        mPbLoading?.visibility = GONE
        mTvVideoSaveToLibrary?.visibility = VISIBLE

        mTvVideoSaveToLibrary?.setText(R.string.saved)
        mTvVideoSaveToLibrary?.setTextColorResource(R.color.gray_sub_text)
        mTvVideoSaveToLibrary?.isEnabled = false
    }

    private fun setNotSavedState() {
        mPbLoading?.visibility = GONE
        mTvVideoSaveToLibrary?.visibility = VISIBLE

        mTvVideoSaveToLibrary?.setText(R.string.save)
        mTvVideoSaveToLibrary?.setTextColorResource(R.color.white)
        mTvVideoSaveToLibrary?.isEnabled = true
    }

    private fun saveToLibrary(embed: Embed) {
        // Hiding the button during the request keeps a second tap from sending a duplicate save.
        mPbLoading?.visibility = VISIBLE
        mTvVideoSaveToLibrary?.visibility = GONE

        launchUI {
            try {
                withIO {
                    OneAPI.getService().createEmbedLibraryItem(embed)
                }
                // The listener is told before the look changes, and only NetworkError is caught
                // here.
                mSaveListener?.onSaveSuccess(embed)
                setSavedState()
            } catch (e: NetworkError) {
                setNotSavedState()
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    fun setState(embed: Embed?, saveListener: SaveListener?) {
        // A null embed changes nothing, so the earlier listener and state are kept.
        embed ?: return
        mSaveListener = saveListener

        if (embed.isSavedToLibrary) {
            setSavedState()
        } else {
            setNotSavedState()
            // The tap handler captures this embed, so a later tap saves the embed bound at this
            // call.
            mTvVideoSaveToLibrary?.setOnClickListener { saveToLibrary(embed)  }
        }
    }


    /**
     * Receives the embed after the API call succeeds.
     */
    interface SaveListener {
        fun onSaveSuccess(embed: Embed?)
    }

    init {
        // The layout is attached to this FrameLayout, which is why the findViewById lookups after
        // it can find the child views.
        inflate(R.layout.save_to_library_view, true)
        mTvVideoSaveToLibrary = findViewById(R.id.ivVideoSave)
        mPbLoading = findViewById(R.id.pbLoading)
    }
}
