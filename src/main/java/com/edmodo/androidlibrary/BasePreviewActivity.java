/*
 * Preview screen for one attachment whose toolbar menu depends on a preview-ability code. The
 * attachment and the code come from the launching Intent's "attachment" and "type" extras, and are
 * kept across recreation under the same Bundle keys. The menu items either send the attachment to
 * other screens through the ATTACH and SAVE intent actions, or download it to the device once the
 * storage write permission is held.
 */
package com.edmodo.androidlibrary;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.recipients.ShareType;
import com.edmodo.androidlibrary.util.AttachmentsUtil;
import com.edmodo.app.util.PermissionsUtil;
import com.edmodo.app.base.PermissionCallback;

public abstract class BasePreviewActivity extends BaseActivity {

    private static final int MENU_LAYOUT_ID_ATTACH = R.menu.attach_from_preview_menu;
    private static final int MENU_LAYOUT_ID_SAVE_WITH_DOWNLOAD_OPTION = R.menu.save_from_preview_menu_downloadable;
    private static final int MENU_LAYOUT_ID_SAVE_OR_ATTACH = R.menu.save_or_attach_preview_menu;

    // 0: unknown, 1: attachable, 2: downloadable, 3: attachable or downloadable.
    protected int mPreviewAbility = 0;

    protected Attachable mAttachment;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // Any value other than the three PreviewAbility cases, including the default 0, adds no
        // items from this class.
        switch (mPreviewAbility) {
            case PreviewAbility.ATTACH:
                menuInflater.inflate(MENU_LAYOUT_ID_ATTACH, menu);
                break;
            case PreviewAbility.SAVE:
                // Goes through an overridable method so a subclass can supply a different save
                // menu layout.
                inflateSaveMenu(menuInflater, menu);
                break;
            case PreviewAbility.SAVE_OR_ATTACH:
                menuInflater.inflate(MENU_LAYOUT_ID_SAVE_OR_ATTACH, menu);
                break;
            default:
                // do nothing
                break;
        }
        // Returning true shows the menu even when no items were added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.mnu_attach) {
            attachToMessage();
            return true;
        } else if (id == R.id.mnu_save_to_library) {
            saveToLibrary();
            return true;
        } else if (id == R.id.mnu_save_to_device) {
            saveToDevice();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void setAttachment(Attachable attachment) {
        mAttachment = attachment;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);

        // Saved state takes priority over the Intent, so a recreated activity keeps an attachment
        // that was later replaced through setAttachment.
        if (savedInstanceState != null) {
            mAttachment = (Attachable) savedInstanceState.getParcelable("attachment");
            mPreviewAbility = savedInstanceState.getInt("type");
        } else {
            final Intent intent = getIntent();
            if (intent.hasExtra("attachment")) {
                mAttachment = (Attachable) intent.getParcelableExtra("attachment");
            }

            mPreviewAbility = intent.getIntExtra("type", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Writes the same two keys that onCreate reads back after recreation.
        outState.putParcelable("attachment", mAttachment);
        outState.putInt("type", mPreviewAbility);

        super.onSaveInstanceState(outState);
    }

    protected void inflateSaveMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(MENU_LAYOUT_ID_SAVE_WITH_DOWNLOAD_OPTION, menu);
    }

    private void saveToDevice() {
        if (PermissionsUtil.hasPermission(BasePreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When the permission is already held, the download starts at once and no callback is
            // registered.
            AttachmentsUtil.downloadFile(BasePreviewActivity.this, mAttachment, null);
        } else {
            // The callback is registered before the permission request so a later grant can start
            // the download. It reads mAttachment when it runs, not when it is registered.
            setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    // Permission granted.
                    AttachmentsUtil.downloadFile(BasePreviewActivity.this, mAttachment, null);
                }
            });
            PermissionsUtil.checkAndRequestPermissions(BasePreviewActivity.this, R.string.write_external_storage_permission_message, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void attachToMessage() {
        // Implicit Intent: whichever activity declares this action receives the attachment with
        // share type ALL.
        Intent attachIntent = new Intent("com.edmodo.action.ATTACH");
        attachIntent.putExtra("share_type", ShareType.ALL);
        attachIntent.putExtra("attachment", mAttachment);
        startActivity(attachIntent);
    }

    private void saveToLibrary() {
        Intent saveIntent = new Intent("com.edmodo.action.SAVE");
        saveIntent.putExtra("attachment", mAttachment);
        startActivity(saveIntent);
    }
}
