/*
 * Binds the fragment_delete_account_success layout to typed fields: two TextViews and an ImageView
 * under a ConstraintLayout root. inflate builds the tree and passes it to bind. bind finds the
 * three children in order and throws a NullPointerException naming the first missing ID. The root
 * is also exposed as DeleteAccountSuccessContainer, so that field and getRoot return the same
 * object.
 */
package com.edmodo.androidlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.edmodo.androidlibrary.R;

public final class FragmentDeleteAccountSuccessBinding implements ViewBinding {
    /**
     * Holds the same instance as rootView; it is set from the root in bind, not from a child
     * lookup.
     */
    public final ConstraintLayout DeleteAccountSuccessContainer;
    public final TextView accountDeletedTitle;
    public final TextView deleteLabelBody;
    public final ImageView icAcountDeleted;
    private final ConstraintLayout rootView;

    private FragmentDeleteAccountSuccessBinding(ConstraintLayout rootView, ConstraintLayout deleteAccountSuccessContainer, TextView accountDeletedTitle, TextView deleteLabelBody, ImageView icAcountDeleted) {
        this.rootView = rootView;
        this.DeleteAccountSuccessContainer = deleteAccountSuccessContainer;
        this.accountDeletedTitle = accountDeletedTitle;
        this.deleteLabelBody = deleteLabelBody;
        this.icAcountDeleted = icAcountDeleted;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FragmentDeleteAccountSuccessBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates without attaching; addView attaches the view only when attachToParent is true,
     * which requires a non-null viewGroup.
     */
    public static FragmentDeleteAccountSuccessBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.fragment_delete_account_success, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    /**
     * The root is cast before any lookup, so a root that is not a ConstraintLayout throws
     * ClassCastException even when every child exists.
     */
    public static FragmentDeleteAccountSuccessBinding bind(View view) {
        // The root view doubles as the success container.
        ConstraintLayout container = (ConstraintLayout) view;
        // Only three lookups follow because the container needs none. id tracks the current lookup
        // for the exception message.
        int id = R.id.account_deleted_title;
        TextView accountDeletedTitle = (TextView) view.findViewById(id);
        if (accountDeletedTitle != null) {
            id = R.id.deleteLabelBody;
            TextView deleteLabelBody = (TextView) view.findViewById(id);
            if (deleteLabelBody != null) {
                id = R.id.ic_acount_deleted;
                ImageView icAcountDeleted = (ImageView) view.findViewById(id);
                if (icAcountDeleted != null) {
                    return new FragmentDeleteAccountSuccessBinding(container, container, accountDeletedTitle, deleteLabelBody, icAcountDeleted);
                }
            }
        }
        // Example: if ic_acount_deleted is missing, id was last set to R.id.ic_acount_deleted, and
        // the message names that resource exactly as spelled in the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
