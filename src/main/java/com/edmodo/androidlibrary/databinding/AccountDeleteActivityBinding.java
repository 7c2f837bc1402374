/*
 * Binds the account_delete_activity layout to typed fields. inflate turns the layout into a view
 * tree and hands it to bind. bind looks up two FragmentContainerView children by ID and wraps them
 * together with the ConstraintLayout root. The binding keeps no state beyond these view
 * references.
 */
package com.edmodo.androidlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.edmodo.androidlibrary.R;

public final class AccountDeleteActivityBinding implements ViewBinding {
    public final FragmentContainerView contentFrame;
    public final FragmentContainerView navHostFragment;
    private final ConstraintLayout rootView;

    private AccountDeleteActivityBinding(ConstraintLayout rootView, FragmentContainerView contentFrame, FragmentContainerView navHostFragment) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.navHostFragment = navHostFragment;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static AccountDeleteActivityBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater is told not to attach, so the explicit addView attaches the view only when
     * attachToParent is true. A null viewGroup with attachToParent true fails at addView with a
     * NullPointerException.
     */
    public static AccountDeleteActivityBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.account_delete_activity, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public static AccountDeleteActivityBinding bind(View view) {
        // id always holds the ID of the latest lookup, so the exception at the end names the first
        // child that came back null.
        int id = R.id.contentFrame;
        FragmentContainerView contentFrame = (FragmentContainerView) view.findViewById(id);
        if (contentFrame != null) {
            id = R.id.nav_host_fragment;
            FragmentContainerView navHostFragment = (FragmentContainerView) view.findViewById(id);
            if (navHostFragment != null) {
                // Casting the root assumes the layout's top element is a ConstraintLayout; any
                // other type throws ClassCastException instead of the NullPointerException below.
                return new AccountDeleteActivityBinding((ConstraintLayout) view, contentFrame, navHostFragment);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
