/*
 * Base for the app's activities. onCreate inflates the subclass layout, installs a toolbar as the
 * action bar, and finishes when AnonymousUtil starts the login page instead, and every
 * startActivity variant passes through the same AnonymousUtil check first. Runtime permission
 * results are recorded in onRequestPermissionsResult, and the stored PermissionCallback runs only
 * on the next onResume, after which it is cleared. Fragment helpers wrap single FragmentManager
 * transactions, and a tagged dialog serves as a wait indicator. A static chat room ID is shared by
 * all instances and reset to ROOM_ID_NONE on every resume.
 */
package com.edmodo.androidlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.edmodo.androidlibrary.anonymous.AnonymousUtil;
import com.edmodo.app.util.DeviceUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.androidlibrary.widget.ProgressDialogFragment;
import com.edmodo.app.base.PermissionCallback;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Sentinel for "no chat room"; getStaticChatRoomId returns it whenever no screen has set a
     * room since the last resume.
     */
    public static final long ROOM_ID_NONE = -1;

    /**
     * Static, so one value is shared by every BaseActivity instance. onResume resets it, so a
     * subclass that shows a chat room must call setStaticChatRoomId after super.onResume to keep
     * its value.
     */
    private static long sChatRoomId = ROOM_ID_NONE;

    // Static flag to prevent multiple calls to register our LiveUpdateManager
    private static boolean sLiveUpdateManagerRegistered = false;

    /**
     * Set only when every requested permission was granted; it is consumed and cleared in
     * onResume.
     */
    private boolean mPermissionGranted = false;
    /**
     * Runs once in onResume after a full grant and is then nulled. It is also nulled when a
     * request is denied or interrupted, so a stale callback never fires on a later grant.
     */
    protected PermissionCallback mPermissionCallback;
    protected Toolbar mToolbar;

    /**
     * Layout to inflate in onCreate; returning 0 skips setContentView, and the toolbar lookup then
     * finds nothing, leaving mToolbar null.
     */
    protected abstract int getLayoutResource();

    public static boolean isLiveUpdateManagerRegistered() { return sLiveUpdateManagerRegistered; }

    public static void setLiveUpdateManagerRegistered(boolean value) {
        sLiveUpdateManagerRegistered = value;
    }

    /**
     * Returns the chat room ID of the currently running BaseActivity, or ROOM_ID_NONE
     * when none is active.
     */
    public static long getStaticChatRoomId() {
        return sChatRoomId;
    }

    protected static void setStaticChatRoomId(long id) { sChatRoomId = id; }

    /**
     * Resolves the string resource and routes it through the CharSequence overload, so both
     * overloads only touch the support action bar.
     */
    public void setTitle(int resTitleId) { setTitle(getString(resTitleId)); }

    /**
     * When getSupportActionBar returns null, the title is dropped without error.
     */
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Used to make the "Beta" icon visible in the toolbar.
     *
     * @param showBetaTag Whether or not the beta tag should be shown.
     */
    public void showBetaTagInToolbar(boolean showBetaTag) {
        // Looks the toolbar up afresh instead of using mToolbar. A missing toolbar or a missing
        // beta_tag view is only logged, never thrown.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            View tag = toolbar.findViewById(R.id.beta_tag);
            if (tag != null) {
                tag.setVisibility(showBetaTag ? View.VISIBLE : View.GONE);
            } else {
                LogUtil.e(getClass(), "Attempted to show beta tag in toolbar when no beta tag was found in layout");
            }
        } else {
            LogUtil.e(getClass(), "Attempted to show beta tag in toolbar when no toolbar was found in layout");
        }
    }

    public Fragment findFragmentById(int fragmentId) {
        return this.getSupportFragmentManager().findFragmentById(fragmentId);
    }

    protected void addFragment(int containerViewId, Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The fragment is added alongside anything already in the container and is not put on the
        // back stack.
        fragmentTransaction.add(containerViewId, fragment);

        // The commit is asynchronous and throws IllegalStateException if called after the activity
        // state has been saved.
        fragmentTransaction.commit();
    }

    protected void replaceFragmentAddToBackStack(int containerViewId, Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(containerViewId, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // With a null name, the entry can only be popped by position, for example by Back or by
        // the full pop in replaceFragmentClearBackStack.
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    protected void replaceFragment(int containerViewId, Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(containerViewId, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.commit();
    }

    // Pop the whole back stack, then replace with the new fragment
    protected void replaceFragmentClearBackStack(int containerViewId, Fragment fragment) {
        // Clear the back stack
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued and runs
        // before the replace committed next, so the new fragment ends up with an empty back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        replaceFragment(containerViewId, fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int actionBarResId = item.getItemId();

        // The toolbar Up arrow acts as Back; the keyboard is hidden first so it does not stay open
        // over the previous screen.
        if (android.R.id.home == actionBarResId) {
            DeviceUtil.INSTANCE.hideVirtualKeyboard(this);
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers no results; treat it as not granted
        if (0 == grantResults.length) {
            mPermissionCallback = null;
            return;
        }

        // If request is not granted successfully
        for (int result : grantResults) {
            // A single denied entry fails the whole request: results {GRANTED, DENIED} show the
            // denial toast and drop the callback.
            if (PackageManager.PERMISSION_GRANTED != result) {
                ToastUtil.showShort(R.string.permission_denied);

                // Null the callback
                mPermissionCallback = null;
                return;
            }
        }

        // Only the flag is set here; the toast and the callback wait for onResume.
        mPermissionGranted = true;
    }

    public void showWaitIndicator(boolean cancelable) {

        FragmentManager fragManager = getSupportFragmentManager();

        // The fixed "loading_dialog" tag keeps repeated calls from stacking a second dialog;
        // hideWaitIndicator looks the dialog up by the same tag.
        if (null == fragManager.findFragmentByTag("loading_dialog")) {
            BaseAlertDialogFactory.showLoadingDialog(this, fragManager, cancelable);
        }
    }

    public void hideWaitIndicator() {

        FragmentManager fragManager = getSupportFragmentManager();
        ProgressDialogFragment dialog = (ProgressDialogFragment) fragManager.findFragmentByTag(
                "loading_dialog");

        if (null != dialog) {
            // Allowing state loss lets the indicator be dismissed even after onSaveInstanceState,
            // where a plain dismiss would throw.
            dialog.dismissAllowingStateLoss();
        }
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        mPermissionCallback = permissionCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Go to login screen if is anonymous and current page is not allowed in anonymous mode.
        if (AnonymousUtil.startLoginPageIfNeed(getClass())) {
            // finish only marks the activity for closing; the rest of onCreate still runs.
            finish();
        }

        if (0 != this.getLayoutResource()) {
            setContentView(getLayoutResource());
        }

        // Only layouts with a view of id toolbar get it installed as the support action bar;
        // otherwise mToolbar stays null.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != mToolbar) {
            // Use the toolbar from the layout as the action bar.
            this.setSupportActionBar(mToolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show the toast after the user grants the permission and run the pending callback.
        if (mPermissionGranted) {
            ToastUtil.showShort(R.string.permission_granted);

            if (null != mPermissionCallback) {
                mPermissionCallback.onPermissionGranted();
                // Null the callback
                mPermissionCallback = null;
            }

            // Reset flag
            mPermissionGranted = false;
        }

        // Cleared on each resume; see sChatRoomId.
        sChatRoomId = ROOM_ID_NONE;
    }

    protected void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            // All three flags are set together, so the Up arrow and the home area appear, respond
            // and hide as one.
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setHomeButtonEnabled(showHomeAsUp);
            actionBar.setDisplayShowHomeEnabled(showHomeAsUp);
        }
    }

    /**
     * Draws an 'X' instead of an '<-'.
     */
    protected void setClearHomeAsUpIndicator() {
        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            // Unlike setDisplayHomeAsUpEnabled, the show-home flag is left as it is; only the Up
            // indicator icon is swapped.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }
    }

    protected void setToolbarColor(int color) {
        // Requires a toolbar view in the layout, since mToolbar is null otherwise.
        mToolbar.setBackgroundColor(color);
    }

    /**
     * Hide virtual keyboard when touches other area.
     */
    protected void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    DeviceUtil.INSTANCE.hideVirtualKeyboard(BaseActivity.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work after the keyboard is hidden.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recurses depth-first. EditText views get no listener, but the walk still descends
            // into every ViewGroup.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Each launch override below repeats this gate: when AnonymousUtil reports it opened the
        // login page instead, the requested intent is not started at all.
        if (!AnonymousUtil.startLoginPageIfNeed(intent)) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (!AnonymousUtil.startLoginPageIfNeed(intent)) {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!AnonymousUtil.startLoginPageIfNeed(intent)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode) {
        if (!AnonymousUtil.startLoginPageIfNeed(intent)) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode, @Nullable Bundle options) {
        if (!AnonymousUtil.startLoginPageIfNeed(intent)) {
            super.startActivityFromChild(child, intent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (!AnonymousUtil.startLoginPageIfNeed(intent)) {
            super.startActivityFromFragment(fragment, intent, requestCode);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        if (!AnonymousUtil.startLoginPageIfNeed(intent)) {
            super.startActivityFromFragment(fragment, intent, requestCode, options);
        }
    }
}
