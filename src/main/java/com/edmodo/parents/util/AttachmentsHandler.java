/*
 * Opens attachments for the parents app by type: links with a Google Docs type go to an
 * ACTION_VIEW intent, and files that can't be viewed are downloaded once storage write permission
 * is held. Viewable image files open in the in-app viewer, and everything else opens in a custom
 * tab. show takes the first branch that matches and returns. checkPermission either downloads at
 * once or registers a callback that downloads after permission is granted. Creating local files
 * and attaching from the library do nothing here.
 */
package com.edmodo.parents.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.edmodo.androidlibrary.BaseActivity;
import com.edmodo.androidlibrary.BaseFragment;
import com.edmodo.androidlibrary.AttachmentViewerActivity;
import com.edmodo.androidlibrary.MediaType;
import com.edmodo.app.base.PermissionCallback;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.util.AttachmentsUtil;
import com.edmodo.androidlibrary.util.BaseAttachmentsHandler;
import com.edmodo.androidlibrary.util.BrowserUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.app.util.PermissionsUtil;
import com.edmodo.parents.R;

public class AttachmentsHandler extends BaseAttachmentsHandler {

    public AttachmentsHandler(String userAgent) {
        super(userAgent);
    }

    @Override
    public LocalFile createLocalFile(Context context, Uri uri, boolean isImage) {
        // Not supported here.
        return null;
    }

    @Override
    public void show(Context context, Attachable attachable, int origin) {
        if (attachable instanceof Link) {
            Link link = (Link) attachable;
            // Only links with a non-empty Google Docs type take this path; other links fall
            // through to the custom tab at the end.
            if (!TextUtils.isEmpty(link.getGoogleDocType())) {
                // Native app handling for Google Docs links.
                Intent link_intent = new Intent(Intent.ACTION_VIEW);
                // The system picks the app that handles the url, so an installed docs app can open
                // it.
                link_intent.setData(Uri.parse(link.getUrl()));
                context.startActivity(link_intent);
                return;
            }
        }

        if (attachable instanceof File) {
            File file = ((File) attachable);
            String fileTitle = file.getTitle();

            if (!FileUtil.isFileViewable(fileTitle)) {
                // Download the file instead of launching inside browser since it cannot be viewed.
                checkPermission(context, attachable);
                return;
            }

            // Check file type in order to launch in-app image preview.
            int mediaType = FileUtil.getMediaTypeFromFileExtension(fileTitle);
            // An image opens the in-app attachment viewer. Other viewable files fall through
            // to the custom tab.
            if (mediaType == MediaType.IMAGE) {
                context.startActivity(AttachmentViewerActivity.createIntent(context, file));
                return;
            }
        }

        // All other attachments are opened in a custom tab.
        BrowserUtil.launchParentsCustomTab(context, attachable);
    }

    @Override
    public void startAttachFromLibraryActivity(BaseFragment fragment, int requestCode) {
        // Do nothing.
    }

    /**
     * context must be an Activity, and a FragmentActivity when the permission is missing, since it
     * is cast to both. With permission the download starts at once; without it, the callback is
     * registered before the request so a grant can start the download.
     */
    private void checkPermission(final Context context, final Attachable file) {
        if (PermissionsUtil.hasPermission((Activity) context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AttachmentsUtil.downloadFile(context, file, null);
        } else {

            // If context isn't a BaseActivity, no callback is set, so the permission is still
            // requested but no download follows a grant.
            if (context instanceof BaseActivity){
                BaseActivity baseActivity = ((BaseActivity) context);
                baseActivity.setPermissionCallback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        AttachmentsUtil.downloadFile(context, file, null);
                    }
                });
            }

            PermissionsUtil.checkAndRequestPermissions((FragmentActivity) context,
                    R.string.write_external_storage_permission_message,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }
}
