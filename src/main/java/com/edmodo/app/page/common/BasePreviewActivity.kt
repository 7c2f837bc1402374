/*
 * Base class for activities that preview one attachment and offer menu actions for it: attach it
 * to a new post, save it to the library, or download it to the device. The attachment and a
 * bitmask of allowed actions are read under the keys "attachment" and "type", from the launching
 * intent on first creation and from saved state after recreation. onCreateOptionsMenu trims the
 * inflated menu using that mask, the user's role and whether the attachment is already a local
 * file. onOptionsItemSelected sends each remaining item to a private handler that starts another
 * activity or a download.
 */
package com.edmodo.app.page.common

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.viewbinding.ViewBinding
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.library.SaveToLibraryActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.library.util.cache.CacheHelper

abstract class BasePreviewActivity<Binding : ViewBinding> : BaseActivity<Binding>() {
    protected var mAttachment: Attachable? = null
    /**
     * Bitmask of PreviewAbility flags; with 0 every optional item (attach, save to library, save
     * to device) is removed from the menu.
     */
    protected var mPreviewAbility = 0

    /**
     * Subclasses may supply another menu; removeItem on an id the menu lacks does nothing, so
     * their menus need not contain every item.
     */
    protected open val menuRes: Int = R.menu.preview_menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        if (savedInstanceState != null) {
            this.mAttachment = CacheHelper.getParcelCache(savedInstanceState, "attachment") as Attachable?
            this.mPreviewAbility = savedInstanceState.getInt("type", 0)
            // Returning here makes restored state win over the intent extras, which are read only
            // on first creation.
            return
        }
        val intent = intent
        this.mAttachment = CacheHelper.getParcelCache(intent, "attachment") as Attachable?
        this.mPreviewAbility = intent.getIntExtra("type", 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The attachment goes through the cache helper rather than straight into the bundle;
        // onCreate reads it back with the same helper and key.
        CacheHelper.putParcelCache(outState, this, "attachment", this.mAttachment as Parcelable?)
        outState.putInt("type", this.mPreviewAbility)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(menuRes, menu)
        // Example: a mask with only SAVE_TO_LIBRARY set removes Attach and Save to device and
        // keeps Save to library.
        if (this.mPreviewAbility and PreviewAbility.ATTACH == 0 && menu != null) {
            menu.removeItem(R.id.mnuAttach)
        }
        if (this.mPreviewAbility and PreviewAbility.SAVE_TO_LIBRARY == 0) {
            if (menu != null) {
                menu.removeItem(R.id.mnuSaveToLibrary)
            }
        } else if (Session.isParent()) {
            if (menu != null) {
                menu.removeItem(R.id.mnuSaveToLibrary)
            }
        } else if (Session.isStudent() && menu != null) {
            val saveToLibraryItem = menu.findItem(R.id.mnuSaveToLibrary)
            saveToLibraryItem?.setTitle(R.string.save_to_backpack)
        }
        // A LocalFile is already on the device, so this item is hidden whatever the flag says.
        if (this.mPreviewAbility and PreviewAbility.SAVE_TO_DEVICE == 0 || this.mAttachment is LocalFile) {
            if (menu != null) {
                menu.removeItem(R.id.mnuSaveToDevice)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnuAttach -> {
                attachToMessage()
                true
            }
            R.id.mnuSaveToDevice -> {
                saveToDevice()
                true
            }
            R.id.mnuSaveToLibrary -> {
                saveToLibrary()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The menu is not rebuilt here, so the visible items still reflect the attachment from the
     * last menu creation.
     */
    fun setAttachment(attachment: Attachable?) {
        this.mAttachment = attachment
    }

    /**
     * Students may share only to classes and groups; a null attachment gives an empty list, so the
     * composer opens with nothing attached.
     */
    private fun attachToMessage() {
        startActivity(ComposerActivity.createIntent(ComposerData(
            type = if (Session.isStudent()) ShareType.CLASS_AND_GROUP else ShareType.ALL,
            attachments = listOfNotNull(mAttachment)
        )))
    }

    private fun saveToLibrary() {
        // With no attachment this returns without starting anything.
        startActivity(SaveToLibraryActivity.createIntent(this.mAttachment ?: return))
    }

    private fun saveToDevice() {
        // Repeats the menu rule so that a LocalFile is never downloaded, even if this is reached
        // another way.
        if (this.mAttachment is LocalFile) {
            return
        }
        if (PermissionsUtil.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AttachmentsUtil.downloadFile(ActivityExtension.getActivity(this), this.mAttachment, null)
        } else
        {
            // The callback is set before the request is made; it reads mAttachment when it runs,
            // so it downloads whatever attachment is current at that moment.
            permissionCallback = (object: PermissionCallback {
                override fun onPermissionGranted() {
                    AttachmentsUtil.downloadFile(ActivityExtension.getActivity(this@BasePreviewActivity), mAttachment, null)
                }
            })
        PermissionsUtil.checkAndRequestPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        }
    }
}
