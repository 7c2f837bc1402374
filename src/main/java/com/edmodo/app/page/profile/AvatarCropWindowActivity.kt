/*
 * The base crop activity shows the picture and calls onUseButtonClick with the cropped bitmap. The
 * upload manager then reports back through the two callback methods, and both of them end the
 * modal wait. createIntent supplies the picture either as a file path or as a uri extra.
 */
package com.edmodo.app.page.profile

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.common.BaseCropWindowActivity
import com.edmodo.app.page.profile.helper.UploadAvatarManager
import com.edmodo.app.util.ToastUtil
import java.lang.ref.WeakReference

/**
 * Crops a picture to a square and uploads it as the current user's avatar; the result carries the
 * new avatar's address under "avatar_url".
 */
class AvatarCropWindowActivity : BaseCropWindowActivity(), UploadAvatarManager.Companion.UploadAvatarsCallback {

    /**
     * fixAspectRatio locks this 1:1 ratio, so the crop is always square.
     */
    override fun getAspectRatio() = intArrayOf(1, 1)

    override fun fixAspectRatio(): Boolean = true

    override fun onUseButtonClick(croppedImage: Bitmap) {
        // The wait cannot be cancelled, so the user cannot leave it while the upload runs and a
        // callback is still due.
        ActivityExtension.showWaitIndicator(this, cancelable = false)
        // A WeakReference does not keep the activity alive for the length of the upload.
        UploadAvatarManager.uploadAvatars(croppedImage, WeakReference(this))
    }

    override fun onUploadAvatarsSuccess(largeAvatarUrl: String) {
        ActivityExtension.hideWaitIndicator(this)
        // Only the large avatar URL goes back to the caller.
        setResult(RESULT_OK, Intent().putExtra("avatar_url", largeAvatarUrl))
        finish()
    }

    /** The crop stays open so that the user can try again. */
    override fun onUploadAvatarsError(error: NetworkError, resId: Int) {
        ActivityExtension.hideWaitIndicator(this)
        // The message is the resource the manager picked; error itself is not read here.
        ToastUtil.showShort(resId)
    }

    companion object {
        @JvmStatic
        fun createIntent(filePath: String?): Intent =
            Intent(Edmodo.instance, AvatarCropWindowActivity::class.java).putExtra("file_path", filePath)

        @JvmStatic
        fun createIntent(uri: Uri?): Intent =
            Intent(Edmodo.instance, AvatarCropWindowActivity::class.java).putExtra("uri", uri)
    }
}
