/*
 * Hosts recipient selection in one fragment container and reports the chosen recipients back
 * through the activity result. The share type in the launching intent picks the root screen:
 * either the category chooser or a single people, class or group list. Category clicks then push a
 * list fragment seeded with the current selection. List screens report changes through
 * onRecipientsChanged, which copies them into mRecipients and sets an OK result each time. In the
 * compose flow a Continue action ends the screen, and backing out of the root screen replaces the
 * result with a cancel.
 */
package com.edmodo.androidlibrary.recipients;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.edmodo.androidlibrary.BaseAlertDialogFactory;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SingleFragmentActivity;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.recipients.adapters.SelectRecipientsAdapter;
import com.edmodo.androidlibrary.recipients.interfaces.SelectRecipientsListener;

import java.util.ArrayList;
import java.util.List;

public class SelectRecipientsActivity extends SingleFragmentActivity
    implements SelectRecipientsListener, SelectRecipientsAdapter.SelectRecipientsAdapterListener {

    private static final String KEY_SELECTING_BEFORE_COMPOSING = "selecting_before_composing";

    /**
     * A helper method to create an intent with for SelectRecipientsActivity.
     *
     * @param context The context.
     * @param type The type to be used to determine the contents of the list.
     * @param selectedRecipients The selected recipients.
     * @param isSingleSelect Allow only one selected recipient when this flag is set.
     * @param selectingBeforeComposing Flag determines if we are selecting recipients to go to the
     *                                 compose screen.
     * @return The intent.
     */
    public static Intent createIntent(Context context,
                                      ShareType type,
                                      List<BaseRecipient> selectedRecipients,
                                      boolean isSingleSelect,
                                      boolean selectingBeforeComposing) {

        // These keys must match the ones read in onCreate and createMainContentFragment. The share
        // type must be ALL, CLASS_AND_GROUP, PEOPLE, CLASS or GROUP, or building the root fragment
        // throws.
        Intent intent = new Intent(context, SelectRecipientsActivity.class);

        intent.putExtra("share_type", type);
        intent.putParcelableArrayListExtra("recipients", (ArrayList) selectedRecipients);
        intent.putExtra("single_select", isSingleSelect);
        intent.putExtra(KEY_SELECTING_BEFORE_COMPOSING, selectingBeforeComposing);

        return intent;
    }

    //===============================================================================================
    // Fields
    //===============================================================================================

    private List<BaseRecipient> mRecipients;
    /**
     * Defaults to true when the intent lacks the extra, and is passed unchanged to every list
     * fragment this activity creates.
     */
    private boolean mIsSingleSelect;

    // Flag which determines if we are selecting recipients to go to the compose screen.
    private boolean mSelectingBeforeComposing;

    //===============================================================================================
    // Pseudo Constructors
    //===============================================================================================

    public SelectRecipientsActivity() {
        // onCreate replaces this empty list with the intent or saved list before calling
        // super.onCreate.
        mRecipients = new ArrayList<>();
    }

    //===============================================================================================
    // Callback APIs
    //===============================================================================================

    @Override
    public void onRecipientsChanged(List<BaseRecipient> recipients) {
        // Copying into the activity's own list, instead of keeping the caller's reference, keeps
        // later edits to that list out of the result. Clearing first makes the result mirror only
        // the latest selection: going from three recipients to one leaves exactly one.
        mRecipients.clear();
        mRecipients.addAll(recipients);

        // Setting OK on every change means that leaving by back, outside the root-cancel case,
        // still returns the latest selection.
        setActivityResult();
    }

    @Override
    public void onSelectPeopleItemClick() {
        // Seeds the pushed list screen with the current selection and the single-select flag.
        Fragment fragment = PeopleRecipientsListFragment.newInstance(mRecipients, mIsSingleSelect);
        replaceMainContentFragment(fragment, true);
    }

    @Override
    public void onSelectGroupsItemClick() {
        Fragment fragment = GroupRecipientsListFragment.newInstance(mRecipients, mIsSingleSelect);
        replaceMainContentFragment(fragment, true);
    }

    @Override
    public void onSelectClassesItemClick() {
        Fragment fragment = ClassRecipientsListFragment.newInstance(mRecipients, mIsSingleSelect);
        replaceMainContentFragment(fragment, true);
    }

    //===============================================================================================
    // Lifecycle
    //===============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh launch reads the caller's extras. After recreation the saved list wins, because
        // it holds the changes made since launch.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The caller must supply this extra, as createIntent does, because the list is later
            // cleared, copied and checked for emptiness.
            mRecipients = intent.getParcelableArrayListExtra("recipients");
            mIsSingleSelect = intent.getBooleanExtra("single_select", true);
        } else {
            mRecipients = savedInstanceState.getParcelableArrayList("recipients");
            mIsSingleSelect = savedInstanceState.getBoolean("single_select");
        }

        // Read from the intent even after recreation, since it is not written to the saved state
        // and the launching intent is kept across recreation.
        mSelectingBeforeComposing = getIntent().getBooleanExtra(KEY_SELECTING_BEFORE_COMPOSING, false);

        // The fields are set before super.onCreate, so overrides such as createMainContentFragment
        // find them filled if the base class calls them during creation.
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // Continue is added only in the compose flow. Returning true is what makes the menu show
        // even when the base class had nothing to display.
        if (mSelectingBeforeComposing) {
            getMenuInflater().inflate(R.menu.menu_continue, menu);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_continue) {
            // Continue button only appears when this flag is set.
            if (!mRecipients.isEmpty()) {
                // With recipients chosen, the OK result is set here as well, since a preselection
                // may never have passed through onRecipientsChanged.
                setActivityResult();
                finish();
            } else {
                // With nothing selected the user must confirm first. Only the confirm button is
                // wired here, and it returns OK with an empty list and finishes.
                BaseAlertDialogFactory.showConfirmActionDialog(this, R.string.title_no_recipients_selected,
                        R.string.message_confirm_continue, R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setActivityResult();
                                finish();
                            }
                        });
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // This is an exact class comparison. With share type PEOPLE the root is
        // PeopleRecipientsListFragment, so back there cancels. With ALL, backing out of a pushed
        // group list compares GroupRecipientsListFragment with SelectRecipientsFragment; they
        // don't match, and the earlier OK result stands.
        boolean isSelectingBeforeComposingAndOnRoot =
                 mSelectingBeforeComposing  &&
                 (getMainContentFragment().getClass() == getDefaultMainContentFragmentClass());

        // Leaving from the root fragment cancels the selection.
        if (isSelectingBeforeComposingAndOnRoot) {
            // Replaces any OK result that onRecipientsChanged or Continue had set.
            setResult(RESULT_CANCELED);
        }

        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the selection and the single-select flag are saved; the share type and the compose
        // flag stay in the intent. The same ArrayList cast requirement applies.
        outState.putParcelableArrayList("recipients", (ArrayList) mRecipients);
        outState.putBoolean("single_select", mIsSingleSelect);

        super.onSaveInstanceState(outState);
    }

    //===============================================================================================
    // Utility Methods
    //===============================================================================================

    @Override
    protected Fragment createMainContentFragment() {
        // The intent's share type decides the root. A null type makes the switch throw
        // NullPointerException, and types such as PUBLIC or COMMUNITY reach the default and throw
        // IllegalArgumentException.
        ShareType type = (ShareType) getIntent().getSerializableExtra("share_type");

        switch (type) {
            case ALL:
            case CLASS_AND_GROUP:
                return SelectRecipientsFragment.newInstance(type);

            case PEOPLE:
                // The root list gets a copy, unlike the category-click paths, so its argument list
                // is a separate object from the activity's mRecipients.
                return PeopleRecipientsListFragment.newInstance(
                        new ArrayList<>(mRecipients), mIsSingleSelect);

            case CLASS:
                return ClassRecipientsListFragment.newInstance(
                        new ArrayList<>(mRecipients), mIsSingleSelect);

            case GROUP:
                return GroupRecipientsListFragment.newInstance(
                        new ArrayList<>(mRecipients), mIsSingleSelect);

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private void setActivityResult() {
        // The result code is OK even for an empty list, which the confirm-dialog path depends on.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("recipients", (ArrayList) mRecipients);
        setResult(RESULT_OK, intent);
    }

    private Class getDefaultMainContentFragmentClass() {
        // This must map each share type to the same class that createMainContentFragment builds.
        // Otherwise the root check in onBackPressed stops matching, and back no longer cancels.
        ShareType type = (ShareType) getIntent().getSerializableExtra("share_type");

        switch (type) {
            case ALL:
            case CLASS_AND_GROUP:
                return SelectRecipientsFragment.class;

            case PEOPLE:
                return PeopleRecipientsListFragment.class;

            case CLASS:
                return ClassRecipientsListFragment.class;

            case GROUP:
                return GroupRecipientsListFragment.class;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
}
