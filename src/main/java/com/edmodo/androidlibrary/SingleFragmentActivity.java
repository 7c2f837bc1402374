/*
 * Base for screens made of one fragment in R.id.contentFrame. Subclasses supply the fragment, and
 * the helper methods read or swap what that frame shows through BaseActivity's fragment methods.
 */
package com.edmodo.androidlibrary;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * An activity that shows one main fragment under its toolbar. The fragment is created once; after
 * a recreation the fragment manager restores it.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.single_fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state is non-null and the fragment manager already restores the
        // old fragment. Adding a new one then would put a second copy in the frame.
        if (savedInstanceState == null) {
            addFragment(R.id.contentFrame, createMainContentFragment());
        }
    }

    /**
     * @return The fragment this activity shows.
     */
    protected abstract Fragment createMainContentFragment();

    /**
     * @return The fragment this activity shows, once it is attached.
     */
    protected Fragment getMainContentFragment() {
        // Returns whatever fragment the frame holds now. After replaceMainContentFragment that is
        // the replacement, not the fragment createMainContentFragment gave.
        return findFragmentById(R.id.contentFrame);
    }

    /**
     * Shows another fragment in place of the main one; with addToBackStack, Back returns to the
     * one shown before.
     */
    protected void replaceMainContentFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            replaceFragmentAddToBackStack(R.id.contentFrame, fragment);
        } else {
            replaceFragment(R.id.contentFrame, fragment);
        }
    }
}
