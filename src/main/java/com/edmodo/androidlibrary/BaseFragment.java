/*
 * Base fragment that hands common chores to its host activity. On resume it sends its title and
 * beta-tag flag to a BaseActivity. Its helpers for the wait indicator, menu refresh, results,
 * finishing, permission callbacks and local broadcasts each check isAdded() first, and when the
 * fragment is detached they do nothing or only log. Subclasses change behaviour by overriding
 * getTitle(), isRetained() and showBetaTagInToolbar(). They can also put child fragments in their
 * own containers through the add, replace and find helpers.
 */
package com.edmodo.androidlibrary;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.edmodo.library.core.LogUtil;
import com.edmodo.app.base.PermissionCallback;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFragment extends Fragment {

    /**
     * Tag passed to LogUtil for the warnings and errors logged by the helpers below.
     */
    private static final Class CLASS = BaseFragment.class;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining fragment by default.
        if (isRetained()) {
            // setRetainInstance keeps this instance across configuration changes, so its fields
            // survive rotation; a subclass that holds views or activity references can opt out by
            // returning false from isRetained().
            setRetainInstance(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // The cast is made without an instanceof check, so the host of any fragment that
            // reaches onResume must be a BaseActivity. The wait-indicator helpers below check the
            // type instead.
            final BaseActivity activity = BaseActivity.class.cast(getActivity());
            final String newTitle = getTitle();
            // With the default getTitle(), which returns null, the activity keeps its current
            // title.
            if (newTitle != null) {
                activity.setTitle(newTitle);
            }
            // Called on every resume so the toolbar shows the flag of the fragment now in front;
            // the default false hides the tag.
            activity.showBetaTagInToolbar(showBetaTagInToolbar());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showWaitIndicator(boolean isCancelable) {
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity.class.cast(activity).showWaitIndicator(isCancelable);
            } else {
                LogUtil.e(CLASS, "Cannot run showWaitIndicator() host-activity is not a BaseActivity.");
            }
        } else {
            LogUtil.w(CLASS, "You cannot call showWaitIndicator() while the fragment is detached.");
        }
    }

    public void hideWaitIndicator() {
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity.class.cast(activity).hideWaitIndicator();
            } else {
                LogUtil.e(CLASS, "Cannot run hideWaitIndicator() host-activity is not a BaseActivity.");
            }
        } else {
            LogUtil.w(CLASS, "You cannot call hideWaitIndicator() while the fragment is detached.");
        }
    }

    public void invalidateOptionsMenu() {
        if (isAdded()) {
            // Uses the support variant, so the host rebuilds its menu and onCreateOptionsMenu runs
            // again.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void setResult(int result) {
        // A null Intent takes the one-argument setResult path, so no data Intent is attached to
        // the result.
        setResult(result, null);
    }

    public void setResult(int result, Intent data) {
        if (isAdded()) {
            if (data != null) {
                getActivity().setResult(result, data);
            } else {
                getActivity().setResult(result);
            }
        }
    }

    public void finish() {
        if (isAdded()) {
            getActivity().finish();
        }
    }

    protected String getTitle() {
        return null;
    }

    protected boolean isRetained() {
        return true;
    }

    protected String getStringArgument(String key) {
        Bundle bundle = getArguments();
        // Returns null both when no arguments Bundle was set and when the key is absent from it.
        if (bundle == null) return null;
        return bundle.getString(key);
    }

    /**
     * Shows a {@link Fragment} in the child fragment manager.
     *
     * @param viewId   Container ID where the {@link Fragment} will be added.
     * @param fragment {@link Fragment} that will be added.
     */
    protected void addFragment(@IdRes int viewId, Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(viewId, fragment);
        // commit() only schedules the transaction, so findFragment(viewId) may not see the new
        // fragment until the transaction has run.
        transaction.commit();
    }

    /**
     * Shows a {@link Fragment} in the child fragment manager, replacing the current one.
     *
     * @param viewId   Container ID where the {@link Fragment} will be added.
     * @param fragment {@link Fragment} that will be added.
     */
    protected void replaceFragment(@IdRes int viewId, Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(viewId, fragment);
        transaction.commit();
    }

    /**
     * Finds a {@link Fragment} that has been added to this {@link Fragment}.
     *
     * @param viewId Container ID where the {@link Fragment} is located.
     */
    protected Fragment findFragment(@IdRes int viewId) {
        // Looks only in this fragment's child manager, so fragments added directly to the
        // activity's containers are not found.
        return getChildFragmentManager().findFragmentById(viewId);
    }

    /**
     * Registers/unregisters {@link PermissionCallback}.
     *
     * @param permissionCallback Instance of {@link PermissionCallback}.
     *                           Or null when you want to unregister.
     */
    protected void setPermissionCallback(PermissionCallback permissionCallback) {
        FragmentActivity activity = BaseFragment.this.getActivity();
        // When the fragment is detached or the host is not a BaseActivity, nothing is registered.
        // Passing null to unregister is skipped under the same conditions.
        if (isAdded() && activity instanceof BaseActivity) {
            BaseActivity.class.cast(activity).setPermissionCallback(permissionCallback);
        }
    }

    protected void registerLocalReceiver(@NotNull BroadcastReceiver receiver, IntentFilter filter) {
        if (isAdded()) {
            // Pair each call with unregisterLocalReceiver while the fragment is still attached,
            // because the detached path of that method does nothing and leaves the receiver
            // registered.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    protected void unregisterLocalReceiver(@NotNull BroadcastReceiver receiver) {
        if (isAdded()) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    protected boolean showBetaTagInToolbar() {
        return false;
    }
}
