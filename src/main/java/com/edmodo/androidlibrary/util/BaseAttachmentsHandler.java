package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;

import com.edmodo.androidlibrary.BaseFragment;
import com.edmodo.androidlibrary.SketchpadActivity;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.app.util.CameraUtil;
import com.edmodo.app.util.ActivityUtil;

import java.io.File;

/**
 * Base for app-specific attachment handling; subclasses supply creating, picking and showing
 * attachments, while sketch and camera launching are shared.
 */
public abstract class BaseAttachmentsHandler  {
    // Application name
    private String mAppName;

    protected BaseAttachmentsHandler(String appName) {
        mAppName = appName;
    }

    /** Functions that all clients can implement without having to implement the body again. **/
    public void startDrawSketchActivity(
            BaseFragment baseFragment,
            int requestCode,
            String imagePath) {

        Intent intent = SketchpadActivity.createIntent(baseFragment.getContext(), imagePath);
        ActivityUtil.startActivityForResult(baseFragment, intent, requestCode);
    }

    /**
     * The camera result comes back to the fragment under REQUEST_CODE_CAMERA, so onActivityResult
     * must check for that code.
     */
    public void openCameraAppForResult(Fragment fragment, File outputFile) {
        Intent intent = CameraUtil.INSTANCE.createImageCaptureIntent(fragment.getActivity(), outputFile);
        ActivityUtil.startActivityForResult(fragment, intent, REQUEST_CODE_CAMERA);
    }

    /**
     * From user selected URI to a LocalFile object.
     * Subclass in respective apps should add "scaleDownForUPload" if necessary.
     **/
    public abstract LocalFile createLocalFile(Context context, Uri uri, boolean shouldScaleDownForUpload);


    /**
     * Opens an Activity to let users select an attachment from Library.
     * Subclass directly for the key part.
     **/
    public abstract void startAttachFromLibraryActivity(BaseFragment baseFragment, int requestCode);

    /**
     * Shows an attachment's detail, either from library or existing post content.
     * Subclass directly for the key part.
     **/
    public abstract void show(Context context, Attachable attachable, int requestCode);



    private static final int REQUEST_CODE_CAMERA = 804;



}
