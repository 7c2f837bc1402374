/*
 * Every error the player reports gets the general error text; because the when must be exhaustive,
 * a new error value will not compile here until it is mapped.
 */
package com.edmodo.app.page.common.video.mapper

import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.videoplayer.constants.EdmErrorMsgMapper
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError

/**
 * The app's messages for the errors the video player shows.
 */
class EdmodoVideoErrorMsgMapper : EdmErrorMsgMapper {
    override fun mapError(error: EdmPlayerError): Int = when (error) {
        EdmPlayerError.NOT_SUPPORT -> R.string.error_general
    }
}
