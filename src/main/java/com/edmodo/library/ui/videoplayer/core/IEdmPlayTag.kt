package com.edmodo.library.ui.videoplayer.core

import android.view.View

import com.edmodo.library.ui.R
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment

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

    /**
     * The videos a container offers to the player manager, which plays them there; equal when
     * the videos are.
     */
    data class Default(val videoAttachments: List<VideoAttachment>) : IEdmPlayTag {
        /**
         * Playing is the player manager's: this tag only carries the videos.
         */
        override fun playVideo() {}
    }
}

/**
 * Stores the play tag in the view's tag slot under R.id.edmVideoPlayTag; reads yield null when
 * that slot holds another type.
 */
var <T : View> T.playTag: IEdmPlayTag?
    get() = this.getTag(R.id.edmVideoPlayTag) as? IEdmPlayTag
    set(value) = this.setTag(R.id.edmVideoPlayTag, value)
