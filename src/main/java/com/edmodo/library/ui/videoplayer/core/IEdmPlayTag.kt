package com.edmodo.library.ui.videoplayer.core

import android.view.View

import com.edmodo.library.ui.R

interface IEdmPlayTag {

    /**
     * Need fullScreenContainer.
     */
    fun requestChangeRotation(isRotation: Boolean) {

    }

    /**
     * Need fullScreenContainer.
     */
    fun setLock(isLock: Boolean) {

    }

    fun playVideo()
}

/**
 * Stores the play tag in the view's tag slot under R.id.edmVideoPlayTag; reads yield null when
 * that slot holds another type.
 */
var <T : View> T.playTag: IEdmPlayTag?
    get() = this.getTag(R.id.edmVideoPlayTag) as? IEdmPlayTag
    set(value) = this.setTag(R.id.edmVideoPlayTag, value)
