/*
 * Lets the user switch a chat group between private and public. The start method passes the group
 * id and initial type as arguments, and onCreateView reads them, shows the icon for the current
 * type and registers a messenger listener that onDestroyView removes. Tapping the panel of the
 * other type calls updateGroupProperty, which sends the change and opens a waiting dialog. A later
 * modify event for the same group is queued as a GroupTypeEventAction, which calls
 * handlePropertyResult to close the dialog and then either re-read the type from the group or show
 * an error toast.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.ZoomMessengerUI;
import com.belrozo.videobox.ptapp.mm.GroupAction;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.util.EventTaskManager;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.widget.WaitingDialog;
import us.zoom.videomeetings.R;

public class ChangeChannelTypeFragment extends ZMDialogFragment implements View.OnClickListener {

    /**
     * Argument keys written by start and read back in onCreateView.
     */
    public final static String ARG_GROUP_ID = "group_id";
    public final static String ARG_PUBLIC_CHANNEL = "public_channel";

    ImageView privateGroupIcon;
    ImageView publicGroupIcon;

    /**
     * Type currently shown. It starts from ARG_PUBLIC_CHANNEL and is overwritten from the group
     * property after a refresh; the panel click handlers compare against it, so tapping the type
     * already shown does nothing.
     */
    boolean isPublic ;
    String groupId;

    /**
     * Dialog open while a change is pending; used as the fallback when no fragment is found under
     * the "WaitingDialog" tag, and set to null once dismissed.
     */
    ZMDialogFragment waitingDialog;

    // zoom messenger UI event listener
    private ZoomMessengerUI.IZoomMessengerUIListener zoomMessengerListener =  new ZoomMessengerUI.SimpleZoomMessengerUIListener() {

        // Reaches this fragment only between addListener in onCreateView and removeListener in
        // onDestroyView; the handler argument is not passed on.
        @Override
        public void onGroupAction(int action, GroupAction groupAction, String handler) {
            handleGroupAction(action, groupAction);
        }
    };

    public ChangeChannelTypeFragment() {

    }

    private void handleGroupAction(final int action, final GroupAction groupAction) {
        // Only property changes of this group are taken; other actions and other groups are
        // dropped, so they cannot be taken for the type-change result.
        if (groupAction.getActionType() != GroupAction.ACTION_MODIFY_OPTION
                || !ZmStringUtils.isSameString(groupAction.getGroupId(), groupId)) {
            return;
        }

        // Without a messenger or a current user the event is dropped, and any waiting dialog stays
        // open.
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }

        if (zoomMessenger.getMyself() == null) {
            return;
        }

        EventTaskManager eventTaskManager = getEventTaskManager();
        if (eventTaskManager != null) {
            // The action code travels as the event's propertyResult, so handlePropertyResult
            // treats action 0 as success and any other value as an error code. With no task
            // manager the event is lost.
            eventTaskManager.pushLater("ZMChannelTypeFragment",
                    new GroupTypeEventAction(this, "GroupAction.GROUP_TYPE", action, groupAction));
        }
    }

    // handle property result
    void handlePropertyResult(int result) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // The dialog registered under the tag is preferred over the field, and the field is
            // cleared in either case.
            ZMDialogFragment zmDialog = (ZMDialogFragment)fragmentManager.findFragmentByTag("WaitingDialog");
            if (zmDialog != null) {
                zmDialog.dismissAllowingStateLoss();
            } else if (waitingDialog != null) {
                try {
                    waitingDialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            waitingDialog = null;
        }

        // On success the type is re-read from the group rather than taken from the request; if the
        // property is null, isPublic keeps its old value but the icons are still redrawn from it.
        if (result == 0) {
            if (!ZmStringUtils.isEmptyOrNull(groupId)) {
                ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
                if (zoomMessenger != null) {
                    ZoomGroup sessionGroup = zoomMessenger.getGroupById(groupId);
                    if (sessionGroup != null) {
                        IMProtos.zGroupProperty zGroupProperty = sessionGroup.getGroupProperty();
                        if (zGroupProperty != null) {
                            isPublic = zGroupProperty.getIsPublic();
                        }
                        // Exactly one icon is visible; INVISIBLE keeps the hidden one's layout
                        // space.
                        privateGroupIcon.setVisibility(isPublic ? View.INVISIBLE : View.VISIBLE);
                        publicGroupIcon.setVisibility(isPublic ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        } else {
            showError(result);
        }
    }

    /**
     * Same redraw as the success branch of handlePropertyResult; a missing group id, messenger or
     * group leaves the icons untouched.
     */
    private void refreshVisibility() {
        if (ZmStringUtils.isEmptyOrNull(groupId)) {
            return;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomGroup group = zoomMessenger.getGroupById(groupId);
        if (group == null) {
            return;
        }
        IMProtos.zGroupProperty groupProperty = group.getGroupProperty();
        if (groupProperty != null) {
            isPublic = groupProperty.getIsPublic();
        }
        privateGroupIcon.setVisibility(isPublic ? View.INVISIBLE : View.VISIBLE);
        publicGroupIcon.setVisibility(isPublic ? View.VISIBLE : View.INVISIBLE);
    }

    final void showError(int result) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        // Code 10 gives the disconnected message; every other code, for example 1 from
        // updateGroupProperty, gives the generic save-failure message.
        if (result == 10) {
            showDisconnectedToast();
        } else {
            Toast.makeText(context,
                    context.getString(R.string.zm_mm_description_save_failure_msg_108993),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showDisconnectedToast() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        Toast.makeText(fragmentActivity,
                R.string.zm_msg_disconnected_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_change_channel_type, null);
        Bundle args = getArguments();
        // Without arguments isPublic stays false and groupId null, so updateGroupProperty returns
        // at its first check.
        if (args != null) {
            isPublic = args.getBoolean(ARG_PUBLIC_CHANNEL);
            groupId = args.getString(ARG_GROUP_ID);
        }
        privateGroupIcon = (ImageView) view.findViewById(R.id.imgPrivateGroupType);
        publicGroupIcon = (ImageView) view.findViewById(R.id.imgPublicGroupType);
        View privateGroupPandel = view.findViewById(R.id.panelPrivateGroup);
        View publicGroupPandel = view.findViewById(R.id.panelPublicGroup);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        // Only the panel of the other type starts a change: while public, a tap here returns at
        // once.
        publicGroupPandel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPublic) {
                    return;
                }
                updateGroupProperty();
            }
        });

        privateGroupPandel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPublic) {
                    return;
                }
                updateGroupProperty();
            }
        });
        ZoomMessengerUI.getInstance().addListener(zoomMessengerListener);
        privateGroupIcon.setVisibility(isPublic ? View.INVISIBLE : View.VISIBLE);
        publicGroupIcon.setVisibility(isPublic ? View.VISIBLE : View.INVISIBLE);
        // Replaces the listener set on btnBack above; both end in finishFragment(true).
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
        return view;
    }

    /**
     * isPublic is only the initial display value; after a successful change the group's own
     * property decides.
     */
    public static void  start(Fragment fragment, final String groupId, final boolean isPublic) {
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        args.putBoolean(ARG_PUBLIC_CHANNEL, isPublic);
        SimpleActivity.show(fragment, ChangeChannelTypeFragment.class.getName(), args, 0, true, false, 0);
    }

    /**
     * Each missing piece (group id, messenger, group) ends the call silently, with no dialog and
     * no toast.
     */
    private void updateGroupProperty() {
        if (ZmStringUtils.isEmptyOrNull(groupId)) {
            return;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomGroup group = zoomMessenger.getGroupById(groupId);
        if (group == null) {
            return;
        }
        IMProtos.zGroupProperty zGroupProperty = group.getGroupProperty();
        if (zGroupProperty != null) {
            boolean isOrg = zGroupProperty.getIsRestrictSameOrg();
            // a channel becoming public is restricted to the same org unless external contacts are allowed
            if (!isPublic && !zoomMessenger.isAllowAddExternalContactToPublicRoom()) {
                isOrg = true;
            }
            // Flips the public flag to !isPublic and copies name, description and every other
            // property from the group, so only the type and possibly the same-org restriction
            // change. The waiting dialog opens only when the call returns true; false shows
            // nothing.
            if (zoomMessenger.modifyGroupProperty(groupId, group.getGroupName(), group.getGroupDesc(),
                    !isPublic,isOrg,
                    zGroupProperty.getIsNewMemberCanSeeMessageHistory(), zGroupProperty.getIsMuc(),
                    zGroupProperty.getIsExternalUsersCanAddExternalUsers(), zGroupProperty.getAnnounceType(),
                    zGroupProperty.getAnnouncersList())) {
                showWaitingDialog();
            }
        } else {
            // A group without a property reports the generic save failure through code 1.
            showError(1);
        }
    }

    private void showWaitingDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager == null) {
            return;
        }
        waitingDialog = WaitingDialog.newInstance(R.string.zm_msg_waiting);
        // Being cancelable, the dialog can be closed before the result comes; handlePropertyResult
        // then finds nothing under the tag and tries the field instance inside a try block.
        waitingDialog.setCancelable(true);
        waitingDialog.show(fragmentManager, "WaitingDialog");
    }

    private void dismissWaitingDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager == null) {
            return;
        }
        // Prefers the dialog registered under the tag, falling back to the field, and clears the
        // field either way.
        ZMDialogFragment dialog  = (ZMDialogFragment)fragmentManager.findFragmentByTag("WaitingDialog");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        } else if (waitingDialog != null) {
            try {
                waitingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        waitingDialog = null;
    }

    @Override
    public void  onDestroyView() {
        super.onDestroyView();
        // Matches the addListener in onCreateView, so no events reach the fragment after its view
        // is gone.
        ZoomMessengerUI.getInstance().removeListener(zoomMessengerListener);
    }

    @Override
    public void onClick(View v) {
        // Only btnBack is handled; any other id is ignored.
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnBack) {
            finishFragment(true);
        }
    }
    private void closeFragment() {
        finishFragment(true);
    }
}
