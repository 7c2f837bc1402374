/*
 * Binds the dialog_shutdown_service layout to typed fields under a FrameLayout root: an ImageView,
 * two TextViews, a NestedScrollView, a LinearLayout, a Button, a ProgressTextButton and a nested
 * divider binding. inflate builds the view tree and passes it to bind. bind checks each required
 * child in a fixed order and builds the binding only when every one is present; otherwise it
 * throws a NullPointerException naming the first missing ID. The divider is wrapped in its own
 * DividerLineViewGrayBinding, so its children are resolved by that class rather than here.
 */
package com.edmodo.androidlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.databinding.DividerLineViewGrayBinding;
import com.edmodo.app.widget.ProgressTextButton;

public final class DialogShutdownServiceBinding implements ViewBinding {
    public final ImageView promptDialogClose;
    private final FrameLayout rootView;
    /**
     * Nested binding built from the view found under R.id.shutdownDividerLine, not a plain View
     * reference.
     */
    public final DividerLineViewGrayBinding shutdownDividerLine;
    public final LinearLayout shutdownLlBottomButton;
    public final NestedScrollView shutdownNestedScrollView;
    public final TextView shutdownPromptDialogSubtitle;
    public final TextView shutdownPromptDialogTitle;
    public final Button textViewCancel;
    /**
     * The view with this ID must be a ProgressTextButton, or the cast in bind throws
     * ClassCastException.
     */
    public final ProgressTextButton textViewOk;

    private DialogShutdownServiceBinding(FrameLayout rootView, ImageView promptDialogClose, DividerLineViewGrayBinding shutdownDividerLine, LinearLayout shutdownLlBottomButton, NestedScrollView shutdownNestedScrollView, TextView shutdownPromptDialogSubtitle, TextView shutdownPromptDialogTitle, Button textViewCancel, ProgressTextButton textViewOk) {
        this.rootView = rootView;
        this.promptDialogClose = promptDialogClose;
        this.shutdownDividerLine = shutdownDividerLine;
        this.shutdownLlBottomButton = shutdownLlBottomButton;
        this.shutdownNestedScrollView = shutdownNestedScrollView;
        this.shutdownPromptDialogSubtitle = shutdownPromptDialogSubtitle;
        this.shutdownPromptDialogTitle = shutdownPromptDialogTitle;
        this.textViewCancel = textViewCancel;
        this.textViewOk = textViewOk;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static DialogShutdownServiceBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Passing viewGroup with attach set to false still lets the inflater build layout params from
     * the parent. Actual attaching happens only through addView when attachToParent is true.
     */
    public static DialogShutdownServiceBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.dialog_shutdown_service, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public static DialogShutdownServiceBinding bind(View view) {
        int id = R.id.promptDialogClose;
        ImageView promptDialogClose = (ImageView) view.findViewById(id);
        // Holds the raw divider view so that it can be handed to DividerLineViewGrayBinding.bind
        // after its null check.
        View dividerLineView;
        // The assignment inside the condition sets id before the divider lookup, so a missing
        // divider is reported as shutdownDividerLine. If promptDialogClose is null,
        // short-circuiting skips that lookup and id still names promptDialogClose.
        if (promptDialogClose != null && (dividerLineView = view.findViewById((id = R.id.shutdownDividerLine))) != null) {
            DividerLineViewGrayBinding shutdownDividerLine = DividerLineViewGrayBinding.bind(dividerLineView);
            id = R.id.shutdownLlBottomButton;
            LinearLayout shutdownLlBottomButton = (LinearLayout) view.findViewById(id);
            if (shutdownLlBottomButton != null) {
                id = R.id.shutdownNestedScrollView;
                NestedScrollView shutdownNestedScrollView = (NestedScrollView) view.findViewById(id);
                if (shutdownNestedScrollView != null) {
                    id = R.id.shutdownPromptDialogSubtitle;
                    TextView shutdownPromptDialogSubtitle = (TextView) view.findViewById(id);
                    if (shutdownPromptDialogSubtitle != null) {
                        id = R.id.shutdownPromptDialogTitle;
                        TextView shutdownPromptDialogTitle = (TextView) view.findViewById(id);
                        if (shutdownPromptDialogTitle != null) {
                            id = R.id.textViewCancel;
                            Button textViewCancel = (Button) view.findViewById(id);
                            if (textViewCancel != null) {
                                id = R.id.textViewOk;
                                ProgressTextButton textViewOk = (ProgressTextButton) view.findViewById(id);
                                if (textViewOk != null) {
                                    // The root is cast to FrameLayout, so the layout's top element
                                    // must be one, or this throws ClassCastException.
                                    return new DialogShutdownServiceBinding((FrameLayout) view, promptDialogClose, shutdownDividerLine, shutdownLlBottomButton, shutdownNestedScrollView, shutdownPromptDialogSubtitle, shutdownPromptDialogTitle, textViewCancel, textViewOk);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. For example, if only textViewCancel is absent, id
        // was last set to R.id.textViewCancel, and getResourceName turns it into the
        // package:type/name string shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
