/*
 * Binds the fragment_delete_account_confirmation layout to typed fields: one Button and six
 * TextViews under a ConstraintLayout root. inflate builds the view tree and passes it to bind.
 * bind looks up each child in a fixed nested order and constructs the binding only when all seven
 * are found; otherwise it throws a NullPointerException naming the first missing ID. The binding
 * holds nothing but these final view references.
 */
package com.edmodo.androidlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.edmodo.androidlibrary.R;

public final class FragmentDeleteAccountConfirmationBinding implements ViewBinding {
    public final Button buttonDeleteAccountConfirm;
    public final TextView deleteAccountAbort;
    public final TextView deleteAccountWarning1;
    public final TextView deleteAccountWarning2;
    public final TextView deleteAccountWarnings;
    /**
     * Uses the same delete_label ID as FragmentDeleteAccountBinding. Each bind searches only the
     * tree it was given, so the shared ID does not clash.
     */
    public final TextView deleteLabel;
    public final TextView deleteLabelBody;
    private final ConstraintLayout rootView;

    private FragmentDeleteAccountConfirmationBinding(ConstraintLayout rootView, Button buttonDeleteAccountConfirm, TextView deleteAccountAbort, TextView deleteAccountWarning1, TextView deleteAccountWarning2, TextView deleteAccountWarnings, TextView deleteLabel, TextView deleteLabelBody) {
        this.rootView = rootView;
        this.buttonDeleteAccountConfirm = buttonDeleteAccountConfirm;
        this.deleteAccountAbort = deleteAccountAbort;
        this.deleteAccountWarning1 = deleteAccountWarning1;
        this.deleteAccountWarning2 = deleteAccountWarning2;
        this.deleteAccountWarnings = deleteAccountWarnings;
        this.deleteLabel = deleteLabel;
        this.deleteLabelBody = deleteLabelBody;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FragmentDeleteAccountConfirmationBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater never attaches the view itself. Only the explicit addView does, when
     * attachToParent is true, and that call needs a non-null viewGroup.
     */
    public static FragmentDeleteAccountConfirmationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.fragment_delete_account_confirmation, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public static FragmentDeleteAccountConfirmationBinding bind(View view) {
        // id is reassigned before every lookup so that the exception at the end can name whichever
        // view was missing.
        int id = R.id.buttonDeleteAccountConfirm;
        Button buttonDeleteAccountConfirm = (Button) view.findViewById(id);
        if (buttonDeleteAccountConfirm != null) {
            id = R.id.deleteAccountAbort;
            TextView deleteAccountAbort = (TextView) view.findViewById(id);
            if (deleteAccountAbort != null) {
                id = R.id.deleteAccountWarning1;
                TextView deleteAccountWarning1 = (TextView) view.findViewById(id);
                if (deleteAccountWarning1 != null) {
                    id = R.id.deleteAccountWarning2;
                    TextView deleteAccountWarning2 = (TextView) view.findViewById(id);
                    if (deleteAccountWarning2 != null) {
                        id = R.id.deleteAccountWarnings;
                        TextView deleteAccountWarnings = (TextView) view.findViewById(id);
                        if (deleteAccountWarnings != null) {
                            // The XML ID is delete_label with an underscore, unlike the other IDs
                            // in this layout, which are camel case.
                            id = R.id.delete_label;
                            TextView deleteLabel = (TextView) view.findViewById(id);
                            if (deleteLabel != null) {
                                id = R.id.deleteLabelBody;
                                TextView deleteLabelBody = (TextView) view.findViewById(id);
                                if (deleteLabelBody != null) {
                                    // The root must be a ConstraintLayout; otherwise this cast
                                    // throws ClassCastException even though all seven children
                                    // were found.
                                    return new FragmentDeleteAccountConfirmationBinding((ConstraintLayout) view, buttonDeleteAccountConfirm, deleteAccountAbort, deleteAccountWarning1, deleteAccountWarning2, deleteAccountWarnings, deleteLabel, deleteLabelBody);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if deleteAccountWarnings is absent, the first four lookups succeed, id holds
        // R.id.deleteAccountWarnings, and the message reports that name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
