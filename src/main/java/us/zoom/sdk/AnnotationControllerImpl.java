/*
 * Connects the public annotation API to the conference's annotation manager and share session. The
 * constructor registers two listeners with process-wide singletons. User-status events record a
 * node id in annotatorNodeId, which canDoAnnotation later passes to the share session to ask
 * whether annotation is allowed. Share-source events fan out annotation-support changes to every
 * registered InMeetingAnnotationListener. Each drawing action first checks meeting readiness and
 * annotation restriction, then turns the manager's boolean into SDKERR_SUCCESS or
 * SDKERR_OTHER_ERROR.
 */
package us.zoom.sdk;

import com.belrozo.annotate.AnnoToolType;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confapp.ZoomShareUI;
import com.belrozo.videobox.sdk.SDKAnnotationManager;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.util.IListener;

final class AnnotationControllerImpl implements InMeetingAnnotationController {

    /**
     * Starts at 0 and changes only when updateAnnotatorNode sees status 61, so canDoAnnotation
     * queries node 0 until such an event arrives.
     */
    private long annotatorNodeId = 0;

    /**
     * The share listener casts every entry to InMeetingAnnotationListener, so only that type may
     * be stored here; addListener's parameter type ensures this.
     */
    private ListenerList listeners = new ListenerList();

    /**
     * Forwards every user status change to updateAnnotatorNode and hands its boolean back to the
     * bridge.
     */
    private SdkConfUIBridge.ISDKConfUIListener userStatusListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {
        @Override
        public boolean onUserStatusChanged(int status, long userId, int params) {
            return updateAnnotatorNode(status, userId);
        }
    };

    /**
     * The user id is cast from long to int before listeners see it, so only its low 32 bits are
     * passed on.
     */
    private ZoomShareUI.IZoomShareUIListener shareSourceListener = new ZoomShareUI.SimpleZoomShareUIListener() {
        @Override
        public void OnShareSourceAnnotationSupportPropertyChanged(long userId, boolean canAnnotate) {
            // getAll may return null, which is treated as having no listeners.
            IListener[] listenerArray = listeners.getAll();
            if (listenerArray != null) {
                for (IListener l : listenerArray) {
                    InMeetingAnnotationListener annotationListener = (InMeetingAnnotationListener) l;
                    annotationListener.onAnnotationSupportChanaged((int) userId, canAnnotate);
                }
            }
        }
    };

    public AnnotationControllerImpl() {
        SdkConfUIBridge.getInstance().addListener(userStatusListener);
        ZoomShareUI.getInstance().addListener(shareSourceListener);
    }

    /**
     * Returns false only when the user is unknown (node -1) and the status is not 61; otherwise it
     * returns true. For example, an unknown user with status 5 gives false, while a known user on
     * node 42 with status 61 sets annotatorNodeId to 42 and gives true.
     */
    private boolean updateAnnotatorNode(int status, long userId) {
        long nodeId = getNodeIdOfUser(userId);
        if (nodeId == -1) {
            if (!(status == 61)) {
                return false;
            }
        }
        // status 61 stores this user's node for the annotation support check
        if (status == 61) {
            annotatorNodeId = nodeId;
        }
        return true;
    }

    /**
     * Returns -1 when ConfMgr has no user with this id, which callers use as the not-found marker.
     */
    private static long getNodeIdOfUser(long userId) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        if (user == null) {
            return -1;
        }
        return user.getNodeId();
    }

    @Override
    public void addListener(InMeetingAnnotationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(InMeetingAnnotationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Both guards return SDKERR_WRONG_USEAGE, so a caller cannot tell a meeting that is not ready
     * from restricted annotation. The same guard pattern is used by every drawing action below.
     */
    @Override
    public MobileRTCSDKError startAnnotation() {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return SDKAnnotationManager.getInstance().startAnnotation()
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public MobileRTCSDKError stopAnnotation() {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return SDKAnnotationManager.getInstance().stopAnnotation()
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    /**
     * The color value goes to the manager unchanged, with no range check here.
     */
    @Override
    public MobileRTCSDKError setToolColor(int color) {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return SDKAnnotationManager.getInstance().setToolColor(color)
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public MobileRTCSDKError setToolType(AnnotationToolType tool) {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        AnnoToolType type = toAnnoToolType(tool);
        return SDKAnnotationManager.getInstance().setToolType(type)
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    /**
     * The width goes to the manager unchanged, with no bounds check here.
     */
    @Override
    public MobileRTCSDKError setToolWidth(int width) {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return SDKAnnotationManager.getInstance().setToolWidth(width)
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    /**
     * Clear, undo and redo differ only in which manager call they make after the shared guards.
     */
    @Override
    public MobileRTCSDKError clear() {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return SDKAnnotationManager.getInstance().clear()
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public MobileRTCSDKError undo() {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return SDKAnnotationManager.getInstance().undo()
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public MobileRTCSDKError redo() {
        if(!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isAnnotationSessionReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return SDKAnnotationManager.getInstance().redo()
                ? MobileRTCSDKError.SDKERR_SUCCESS
                : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    /**
     * Unlike the actions, this skips the readiness checks and asks the manager directly.
     */
    @Override
    public boolean isPresenter() {
        return SDKAnnotationManager.getInstance().isPresenter();
    }

    /**
     * ANNO_TOOL_NONE_DRAWING and ANNO_TOOL_TYPE_PEN both become the multi flat pen, and any value
     * not listed falls back to ANNO_TOOL_TYPE_PEN. A null tool throws NullPointerException when
     * the enum switch runs.
     */
    private static AnnoToolType toAnnoToolType(AnnotationToolType tool) {
        AnnoToolType type = AnnoToolType.ANNO_TOOL_TYPE_PEN;
        switch (tool) {
            case ANNO_TOOL_NONE_DRAWING:
                type = AnnoToolType.ANNO_TOOL_TYPE_MULTI_FLAT_PEN;
                break;
            case ANNO_TOOL_TYPE_PEN:
                type = AnnoToolType.ANNO_TOOL_TYPE_MULTI_FLAT_PEN;
                break;
            case ANNO_TOOL_TYPE_HIGHLIGHTER:
                type = AnnoToolType.ANNO_TOOL_TYPE_HIGHLIGHTER;
                break;
            case ANNO_TOOL_TYPE_SPOTLIGHT:
                type = AnnoToolType.ANNO_TOOL_TYPE_SPOTLIGHT;
                break;
            case ANNO_TOOL_TYPE_ERASER:
                type = AnnoToolType.ANNO_TOOL_TYPE_ERASER;
                break;
            case ANNO_TOOL_TYPE_AUTO_ARROW2:
                type = AnnoToolType.ANNO_TOOL_TYPE_AUTO_ARROW2;
                break;
            default:
                type = AnnoToolType.ANNO_TOOL_TYPE_PEN;
        }
        return type;
    }

    /**
     * True only when the meeting is ready and annotation is not restricted.
     */
    private static boolean isAnnotationSessionReady() {
        if(!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        return !FeatureGate.isAnnotationRestricted();
    }

    /**
     * Requires, in this order, a ready meeting, a local user, a share object, and a share status
     * of exactly 2.
     */
    @Override
    public boolean canDisableViewerAnnotation() {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        if (ConfMgr.getInstance().getMyself() == null) {
            return false;
        }
        ShareSessionMgr shareSessionMgr = ConfMgr.getInstance().getShareObj();
        if (shareSessionMgr == null) {
            return false;
        }

        int status = shareSessionMgr.getShareStatus();
        return status == 2;
    }

    /**
     * The share status must be 1, 2 or 3 before the sender is asked, using the node id stored by
     * the user-status listener.
     */
    @Override
    public boolean canDoAnnotation() {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        ShareSessionMgr shareSessionMgr = ConfMgr.getInstance().getShareObj();
        if (shareSessionMgr == null) {
            return false;
        }

        int status = shareSessionMgr.getShareStatus();
        boolean canAnnotate = status == 3
                || status == 2
                || status == 1;
        if (!canAnnotate) {
            return false;
        }

        // test if annotation is allowed
        return shareSessionMgr.senderSupportAnnotation(annotatorNodeId);
    }

    /**
     * When there is no ready meeting or no share object, this reports annotation as disabled
     * rather than enabled.
     */
    @Override
    public boolean isViewerAnnotationDisabled() {
        if (!FeatureGate.isMeetingReady(true)) {
            return true;
        }
        ShareSessionMgr shareSessionMgr = ConfMgr.getInstance().getShareObj();
        if (shareSessionMgr == null) {
            return true;
        }
        return shareSessionMgr.isAttendeeAnnotationDisabledForMySharedContent();
    }

    @Override
    public MobileRTCSDKError disableViewerAnnotation(boolean disabled) {
        if (!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // The share object is non-null at this point only because canDisableViewerAnnotation
        // checked it, so the two checks must stay in this order.
        if (!canDisableViewerAnnotation()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        ShareSessionMgr shareSessionMgr = ConfMgr.getInstance().getShareObj();
        boolean result = shareSessionMgr.DisableAttendeeAnnotationForMySharedContent(disabled);
        return result ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }
}
