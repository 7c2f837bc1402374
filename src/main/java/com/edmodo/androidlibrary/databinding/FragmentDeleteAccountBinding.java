/*
 * Binds the fragment_delete_account layout to typed fields under a ConstraintLayout root: a
 * TextInputLayout with a TextInputEditText, a Button, several TextViews, an ImageView and a
 * CardView. inflate builds the tree and passes it to bind. bind looks up nine required children in
 * a fixed nested order and constructs the binding only when all are found; otherwise it throws a
 * NullPointerException naming the first missing ID. All fields are final, so a binding never
 * changes after construction.
 */
package com.edmodo.androidlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.edmodo.androidlibrary.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentDeleteAccountBinding implements ViewBinding {
    public final Button buttonUserConfirmation;
    public final TextView deleteLabel;
    /**
     * This view and textInputLayoutPassword are found separately by ID, and bind does not check
     * that one sits inside the other.
     */
    public final TextInputEditText edittextPassword;
    public final ImageView icon;
    public final TextView passwordHint;
    private final ConstraintLayout rootView;
    public final TextInputLayout textInputLayoutPassword;
    public final TextView warningBody;
    /**
     * Typed as the androidx CardView, so the view with this ID must be that class for the cast in
     * bind to succeed.
     */
    public final CardView warningCardView;
    public final TextView warningLabel;

    private FragmentDeleteAccountBinding(ConstraintLayout rootView, Button buttonUserConfirmation, TextView deleteLabel, TextInputEditText edittextPassword, ImageView icon, TextView passwordHint, TextInputLayout textInputLayoutPassword, TextView warningBody, CardView warningCardView, TextView warningLabel) {
        this.rootView = rootView;
        this.buttonUserConfirmation = buttonUserConfirmation;
        this.deleteLabel = deleteLabel;
        this.edittextPassword = edittextPassword;
        this.icon = icon;
        this.passwordHint = passwordHint;
        this.textInputLayoutPassword = textInputLayoutPassword;
        this.warningBody = warningBody;
        this.warningCardView = warningCardView;
        this.warningLabel = warningLabel;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FragmentDeleteAccountBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates without attaching, so the view is added to viewGroup only by the explicit addView
     * when attachToParent is true. viewGroup must then be non-null.
     */
    public static FragmentDeleteAccountBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.fragment_delete_account, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public static FragmentDeleteAccountBinding bind(View view) {
        // id tracks the lookup in progress so that the final exception reports the first missing
        // view.
        int id = R.id.buttonUserConfirmation;
        Button buttonUserConfirmation = (Button) view.findViewById(id);
        if (buttonUserConfirmation != null) {
            // The layout ID uses delete_label with an underscore while the field is deleteLabel,
            // so renaming either one does not rename the other.
            id = R.id.delete_label;
            TextView deleteLabel = (TextView) view.findViewById(id);
            if (deleteLabel != null) {
                id = R.id.edittextPassword;
                TextInputEditText edittextPassword = (TextInputEditText) view.findViewById(id);
                if (edittextPassword != null) {
                    id = R.id.icon;
                    ImageView icon = (ImageView) view.findViewById(id);
                    if (icon != null) {
                        id = R.id.passwordHint;
                        TextView passwordHint = (TextView) view.findViewById(id);
                        if (passwordHint != null) {
                            id = R.id.textInputLayoutPassword;
                            TextInputLayout textInputLayoutPassword = (TextInputLayout) view.findViewById(id);
                            if (textInputLayoutPassword != null) {
                                id = R.id.warningBody;
                                TextView warningBody = (TextView) view.findViewById(id);
                                if (warningBody != null) {
                                    id = R.id.warningCardView;
                                    CardView warningCardView = (CardView) view.findViewById(id);
                                    if (warningCardView != null) {
                                        id = R.id.warningLabel;
                                        TextView warningLabel = (TextView) view.findViewById(id);
                                        if (warningLabel != null) {
                                            // Casting the root to ConstraintLayout throws
                                            // ClassCastException, rather than the
                                            // NullPointerException below, if the layout's top
                                            // element is another type.
                                            return new FragmentDeleteAccountBinding((ConstraintLayout) view, buttonUserConfirmation, deleteLabel, edittextPassword, icon, passwordHint, textInputLayoutPassword, warningBody, warningCardView, warningLabel);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if passwordHint is missing, the lookups stop right after icon. id then holds
        // R.id.passwordHint, and its resource name becomes the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
