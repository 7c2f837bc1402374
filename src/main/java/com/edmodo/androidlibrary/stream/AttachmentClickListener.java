/*
 * Supplies one lazily created attachment click handler, taken from the first implementation that
 * ServiceLoader finds, and returns null when none is registered; the handler reports progress back
 * through the loading callback.
 */
package com.edmodo.androidlibrary.stream;

import android.content.Context;

import com.edmodo.androidlibrary.datastructure.Attachable;

import java.util.Iterator;
import java.util.ServiceLoader;

public abstract class AttachmentClickListener {

    private static AttachmentClickListener mInstance;

    static AttachmentClickListener getInstance() {
        if (mInstance == null) {
            // The class lock plus the second null check keep concurrent first calls from each
            // loading a provider.
            synchronized (AttachmentClickListener.class) {
                if (mInstance == null) {
                    Iterator<AttachmentClickListener> iterator = ServiceLoader.load(AttachmentClickListener.class).iterator();
                    // With no registered provider, mInstance stays null, so every later call
                    // repeats the lookup.
                    if (iterator.hasNext()) {
                        mInstance = iterator.next();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Implementations use the callback to signal loading start, loading stop or a failed SSO
     * launch.
     */
    public abstract void onAttachmentClick(Context context,
                                           Attachable attachmentToLaunch,
                                           int previewAbility,
                                           AttachmentLoadingCallback callback);


    /**
     * Callback that provides methods to listen to loading events on Attachments
     */
    public interface AttachmentLoadingCallback {
        void startLoading();
        void stopLoading();
        void onSSOLaunchFail();
    }
}
