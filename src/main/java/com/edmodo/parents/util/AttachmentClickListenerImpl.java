/*
 * Handles attachment taps in the parents app by handing every attachable to the shared
 * AttachmentsHandler.
 */
package com.edmodo.parents.util;

import android.content.Context;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.stream.AttachmentClickListener;

public class AttachmentClickListenerImpl extends AttachmentClickListener {

    /**********************************************************************************************
     * Public methods
     **********************************************************************************************/

    @Override
    public void onAttachmentClick(Context context, Attachable attachable,
            int origin, AttachmentLoadingCallback callback) {

        // The origin and callback arguments are ignored, and a fixed origin of 2 is passed
        // instead.
        BaseEdmodoContext.getInstance().getAttachmentsHandler()
                .show(context, attachable, 2);
    }
}
