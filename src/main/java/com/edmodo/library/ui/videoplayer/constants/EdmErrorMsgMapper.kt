/*
 * Turns each player error into a string resource id for display. Apps pass their own
 * implementation to supply the text the library lacks.
 */
package com.edmodo.library.ui.videoplayer.constants

import androidx.annotation.StringRes

/**
 * Gives the message the player shows for an error; 0 shows none.
 */
interface EdmErrorMsgMapper {
    @StringRes
    fun mapError(error: EdmPlayerError): Int

    /**
     * The library has no messages of its own: apps give theirs with their own mapper.
     */
    class Default : EdmErrorMsgMapper {
        override fun mapError(error: EdmPlayerError): Int = 0
    }
}
