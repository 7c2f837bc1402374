/*
 * Keeps the render units of one render group on an Android surface, along with the pan and zoom
 * state of a shared-screen unit. Callers add, update and remove preview, active, attendee and
 * share units. Each unit is stored in a field and is pushed to SdkVideoStateManager only after the
 * surface has reported a size with both dimensions positive and the group's renderer is running.
 * Otherwise renderAllUnits replays it once onSurfaceSizeChanged first reaches that state. Gesture
 * entry points change scale and the contentX/contentY offsets, which clampContent keeps in bounds
 * and applyLayout sends to the renderer and the share callback. Conference callbacks arrive
 * through a bridge listener added when the renderer starts and a meeting-event listener added in
 * the constructor; destroy removes both.
 */
package us.zoom.sdk;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.belrozo.nydus.VideoSize;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.SDKMeetingEventSinkUI;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.sdk.SdkVideoStateManager;
import com.belrozo.videobox.sdk.ShareRenderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import us.zoom.androidlib.utils.ZmUIUtils;

final class ShareVideoViewController extends SdkConfUIBridge.SimpleSDKConfUIListener implements MobileRTCVideoViewManager {
    private static final String TAG = MobileRTCVideoView.class.getSimpleName();

    /**
     * Upper bound on zoom levels; getZoomLevelCount returns 1, 2 or this value.
     */
    private static final int MAX_LEVELS = 3;

    /**
     * Cap on fling velocity along the dominant axis, given to ZmUIUtils.dip2px in onFling before
     * it is applied.
     */
    private static final int FLING_MAX_DIP = 1500;
    /**
     * These codes are passed as the first argument of onSubscribeUserFail, mapped from the error
     * code in meetingEventListener.
     */
    int TYPE_NONE = 0;
    int TYPE_PREVIEW = 1;
    int TYPE_ACTIVE = 2;
    int TYPE_SHARE = 3;
    int TYPE_ATTENDEE = 4;
    int TYPE_SUBSCRIBE_VIDEO = 5;
    int TYPE_SUBSCRIBE_SHARE = 6;
    int TYPE_RECEIVING = 7;
    /**
     * Supplies groupIndex once at construction, is told to start rendering at its FPS when the
     * renderer starts, and is released in destroy.
     */
    private MobileRTCVideoView.VideoViewHost renderHost;
    private ShareRenderCallback shareCallback;
    /**
     * Last surface size in pixels, zero until onSurfaceSizeChanged; every unit rectangle and
     * render-area percentage is computed against these.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Identifies this view's renderer group; every SdkVideoStateManager call from this class
     * passes it.
     */
    private int groupIndex = 0;
    /**
     * Becomes true only when a reported size has both dimensions positive; it decides whether work
     * runs at once or is stored or queued.
     */
    private boolean surfaceReady = false;
    // share user id.
    private long shareUserId = 0;
    // share renderer data.
    private MobileRTCRenderInfo shareRenderInfo;
    /**
     * Last rectangle from computeShareUnitInfo, in view pixels; contentX/contentY and the
     * coordinate conversions are relative to its left/top.
     */
    private RendererUnitInfo shareUnitInfo;
    /**
     * Null or zero-sized until onShareSizeChanged gets a valid resolution; removing the share unit
     * or all units sets it back to null.
     */
    private VideoSize shareSize; // source data size

    /**
     * At most one preview and one active unit are held; the add methods refuse a second until the
     * current one is removed.
     */
    private MobileRTCVideoUnitRenderInfo previewUnit;
    private MobileRTCVideoUnitRenderInfo activeUnit;
    /**
     * One render info per user id; addAttendeeVideoUnit rejects a user id that is already present.
     */
    private Map<Long, MobileRTCVideoUnitRenderInfo> attendeeUnits = new HashMap<>();

    /**
     * Runnables from onUserStatusChanged that arrived before the surface was ready; they run in
     * insertion order, then the list is cleared.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Receives subscribe-failure notifications from meetingEventListener.
     */
    private List<ICustomizedVideoSink> sinks = new ArrayList<>();

    /**
     * Screen pixels per source pixel of the share; it starts at 0, which isAtFitScale treats as
     * fit, until resetToFit or zoomToScale sets it.
     */
    private double scale = 0f;
    /**
     * Offset of the scaled content's top-left from the share unit's top-left; after clampContent
     * it is non-positive on any axis where the content is larger than the unit.
     */
    private float contentX = 0f;
    private float contentY = 0f;

    /**
     * Destination size sent by applyLayout; in fit mode it equals the unit size, otherwise scale
     * times the source size.
     */
    private float scaledWidth = 0;
    private float scaledHeight = 0;
    /**
     * Mirrors the share user's receiving flag from updateReceivingStatus; onScroll and onFling do
     * nothing to the layout while it is false.
     */
    private boolean isReceiving = false;
    /**
     * True when scale equals the level-0 base scale within 0.01; computeRenderRect then
     * letterboxes the source instead of using scale.
     */
    private boolean fitMode = true;
    /**
     * Produces fling positions; handler posts each step from continueFling.
     */
    private Scroller scroller;
    private Handler handler = new Handler();
    /**
     * onScroll sets this and onFling clears it; a posted fling step does nothing while it is true,
     * which ends the fling chain.
     */
    private boolean dragging = false;
    private boolean scrollStarted;
    private boolean flingRequested;
    /**
     * When set, the next onScroll call is swallowed and the flag cleared.
     */
    private boolean ignoreNextScroll;
    /**
     * Forwards subscribe failures only for users this view renders, after mapping the error code
     * to one of the TYPE_ values.
     */
    SDKMeetingEventSinkUI.SimpleSDKMeetingEventSinkUIListener meetingEventListener = new SDKMeetingEventSinkUI.SimpleSDKMeetingEventSinkUIListener() {
        @Override
        public void onCustomizedUISubscribeFailNotification(int error, int type, long uUserId) {
            // Accepts the share user or any user that has an attendee unit; all other users are
            // ignored.
            if (uUserId != shareUserId
                    && attendeeUnits.get(uUserId) == null) {
                return;
            }
            ///subscribe fail
            final int mType;
            // For example, error 7 becomes TYPE_SHARE (3); any code not listed here returns
            // without notifying a sink.
            switch (error) {
                case 1:
                    mType = TYPE_PREVIEW;
                    break;
                case 2:
                    mType = TYPE_ACTIVE;
                    break;
                case 7:
                    mType = TYPE_SHARE;
                    break;
                case 8:
                    mType = TYPE_ATTENDEE;
                    break;
                case 9:
                    mType = TYPE_SUBSCRIBE_VIDEO;
                    break;
                case 10:
                    mType = TYPE_SUBSCRIBE_SHARE;
                    break;
                case 13:
                    mType = TYPE_RECEIVING;
                    break;
                default:
                    return;
            }
            // Each sink gets the mapped type, the raw type argument and the user id.
            Iterator iterator = sinks.iterator();
            while (iterator.hasNext()) {
                ICustomizedVideoSink sink = (ICustomizedVideoSink) iterator.next();
                sink.onSubscribeUserFail(mType, type, uUserId);
            }
        }
    };

    /**
     * The scroller uses the application context and a decelerate interpolator with factor 1.0; the
     * group index is read from the host once here. The bridge listener is not added here but in
     * ensureRendererStarted, and if the meeting-event instance is null, subscribe failures are
     * never forwarded.
     */
    public ShareVideoViewController(final MobileRTCVideoView.VideoViewHost host, final ShareRenderCallback callback) {
        DecelerateInterpolator decInterp = new DecelerateInterpolator(1.0f);
        this.scroller = new Scroller(VideoBoxApplication.getInstance(), decInterp);
        SDKMeetingEventSinkUI meetingEventInstance = SDKMeetingEventSinkUI.getInstance();
        renderHost = host;
        groupIndex = host.getGroupIndex();
        shareCallback = callback;
        if (meetingEventInstance != null) {
            meetingEventInstance.addListener(meetingEventListener);
        }
    }

    /**
     * Called when the surface first becomes ready, it pushes every stored unit. When nothing is
     * stored it returns before starting the renderer, so an empty view starts no renderer. If the
     * renderer cannot start, the units stay stored but are not pushed.
     */
    private void renderAllUnits() {
        if (previewUnit == null && activeUnit == null
                && shareRenderInfo == null
                && attendeeUnits.size() == 0) {
            return;
        }
        boolean isStarted = ensureRendererStarted();
        if (!isStarted) {
            return;
        }
        if (previewUnit != null) {
            SdkVideoStateManager.getInstance().addPreviewUnit(previewUnit, viewWidth, viewHeight, groupIndex);
        }
        if (activeUnit != null) {
            SdkVideoStateManager.getInstance().addActiveUnit(activeUnit, viewWidth, viewHeight, groupIndex);
        }
        Iterator iterator = attendeeUnits.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, MobileRTCVideoUnitRenderInfo> entry = (Map.Entry) iterator.next();
            long userId = ((Long) entry.getKey()).longValue();
            MobileRTCVideoUnitRenderInfo unitInfo = (MobileRTCVideoUnitRenderInfo) entry.getValue();
            SdkVideoStateManager.getInstance().addAttendeeUnit(unitInfo, viewWidth, viewHeight, groupIndex, userId);
        }

        // The share unit goes last through createShareUnit, which also fires the share callbacks.
        if (shareRenderInfo != null) {
            createShareUnit(shareUserId, shareRenderInfo);
        }
    }

    /**
     * After a surface resize, re-sends every stored unit with the new view size so the manager can
     * recompute positions.
     */
    private void updateAllUnits() {
        if (previewUnit != null) {
            SdkVideoStateManager.getInstance().updatePreviewUnit(previewUnit, viewWidth, viewHeight, groupIndex);
        }
        if (activeUnit != null) {
            SdkVideoStateManager.getInstance().updateActiveUnit(activeUnit, viewWidth, viewHeight, groupIndex);
        }
        Iterator iterator = attendeeUnits.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, MobileRTCVideoUnitRenderInfo> entry = (Map.Entry) iterator.next();
            long userId = ((Long) entry.getKey()).longValue();
            MobileRTCVideoUnitRenderInfo unitInfo = (MobileRTCVideoUnitRenderInfo) entry.getValue();
            SdkVideoStateManager.getInstance().updateAttendeeUnit(unitInfo, viewWidth, viewHeight, groupIndex, userId);
        }

        if (shareRenderInfo != null) {
            // The share rectangle is recomputed rather than reused, because the render area and
            // the letterbox depend on viewWidth/viewHeight.
            RendererUnitInfo shareUnit = computeShareUnitInfo();
            SdkVideoStateManager.getInstance().updateShareUnit(shareUnit, viewWidth, viewHeight, groupIndex);
        }
    }

    /**
     * Returns true once the unit is stored, even when the surface is not ready yet; renderAllUnits
     * pushes it later. It returns false for null or when a preview already exists, so a caller
     * must remove before adding again.
     */
    @Override
    public boolean addPreviewVideoUnit(MobileRTCVideoUnitRenderInfo unitRenderInfo) {
        if (unitRenderInfo == null) {
            return false;
        }
        if (previewUnit != null) {
            return false;
        }
        previewUnit = unitRenderInfo;
        if (isSurfaceReady() && ensureRendererStarted()) {
            SdkVideoStateManager.getInstance().addPreviewUnit(previewUnit, viewWidth, viewHeight, groupIndex);
        }
        return true;
    }

    /**
     * Ignored unless a preview unit was added first; it replaces the stored info and pushes only
     * when the renderer is available.
     */
    @Override
    public void updatePreviewVideoUnit(MobileRTCVideoUnitRenderInfo unitRenderInfo) {
        if (unitRenderInfo == null) {
            return;
        }
        if (previewUnit == null) {
            return;
        }
        previewUnit = unitRenderInfo;
        if (isSurfaceReady() && ensureRendererStarted()) {
            SdkVideoStateManager.getInstance().updatePreviewUnit(previewUnit, viewWidth, viewHeight, groupIndex);
        }
    }

    /**
     * The manager is called only when a unit was stored; the field is cleared either way.
     */
    @Override
    public void removePreviewVideoUnit() {
        if (previewUnit != null) {
            SdkVideoStateManager.getInstance().removePreviewUnit(groupIndex);
        }
        previewUnit = null;
    }

    /**
     * SdkStateGuard.isVideoUnitAllowed(false) is checked before anything else, so a refused call
     * leaves activeUnit untouched.
     */
    @Override
    public boolean addActiveVideoUnit(MobileRTCVideoUnitRenderInfo unitRenderInfo) {
        if (!SdkStateGuard.isVideoUnitAllowed(false)) {
            return false;
        }
        if (unitRenderInfo == null) {
            return false;
        }
        if (activeUnit != null) {
            return false;
        }
        activeUnit = unitRenderInfo;
        if (isSurfaceReady() && ensureRendererStarted()) {
            SdkVideoStateManager.getInstance().addActiveUnit(activeUnit, viewWidth, viewHeight, groupIndex);
        }
        return true;
    }

    @Override
    public void updateActiveVideoUnit(MobileRTCVideoUnitRenderInfo unitRenderInfo) {
        if (!SdkStateGuard.isVideoUnitAllowed(false)) {
            return;
        }
        if (unitRenderInfo == null) {
            return;
        }
        if (activeUnit == null) {
            return;
        }
        activeUnit = unitRenderInfo;
        if (isSurfaceReady() && ensureRendererStarted()) {
            SdkVideoStateManager.getInstance().updateActiveUnit(unitRenderInfo, viewWidth, viewHeight, groupIndex);
        }
    }

    @Override
    public void removeActiveVideoUnit() {
        if (activeUnit != null) {
            SdkVideoStateManager.getInstance().removeActiveUnit(groupIndex);
        }
        activeUnit = null;
    }

    /**
     * Needs both isVideoUnitAllowed(true) and attendee video not being disabled; a duplicate user
     * id or null info returns false without changing the map.
     */
    @Override
    public boolean addAttendeeVideoUnit(long userID, MobileRTCVideoUnitRenderInfo unitRenderInfo) {
        if (SdkStateGuard.isVideoUnitAllowed(true) && !SdkStateGuard.isAttendeeVideoDisabled()) {
            if (unitRenderInfo == null) {
                return false;
            }

            if (attendeeUnits.containsKey(userID)) {
                return false;
            }
            attendeeUnits.put(userID, unitRenderInfo);
            if (isSurfaceReady() && ensureRendererStarted()) {
                SdkVideoStateManager.getInstance().addAttendeeUnit(unitRenderInfo, viewWidth, viewHeight, groupIndex, userID);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only an existing entry is replaced; the manager is updated when the surface is ready.
     */
    @Override
    public void updateAttendeeVideoUnit(long userID, MobileRTCVideoUnitRenderInfo unitRenderInfo) {
        if (!SdkStateGuard.isVideoUnitAllowed(true)) {
            return;
        }
        if (unitRenderInfo == null) {
            return;
        }

        if (!attendeeUnits.containsKey(userID)) {
            return;
        }
        attendeeUnits.put(userID, unitRenderInfo);
        if (isSurfaceReady()) {
            SdkVideoStateManager.getInstance().updateAttendeeUnit(unitRenderInfo, viewWidth, viewHeight, groupIndex, userID);
        }
    }

    /**
     * Does nothing for a user id that has no attendee unit.
     */
    @Override
    public void removeAttendeeVideoUnit(long userID) {
        if (attendeeUnits.containsKey(userID)) {
            SdkVideoStateManager.getInstance().removeAttendeeUnit(userID, groupIndex);
            attendeeUnits.remove(userID);
        }
    }

    /**
     * The manager is told to remove attendee units for the group even when the map is already
     * empty.
     */
    @Override
    public void removeAllAttendeeVideoUnit() {
        SdkVideoStateManager.getInstance().removeAllAttendeeUnits(groupIndex);
        attendeeUnits.clear();
    }

    @Override
    public boolean onJoinConf_ConfirmUnreliableVanityURL() {
        return false;
    }

    @Override
    public void onUserDeleteAnswers(List<String> answers) {
    }

    @Override
    public void onUserDeleteQuestions(List<String> questions) {
    }

    /**
     * Only one share unit is held; the user id and render info are stored and true is returned
     * even when creation waits for the surface.
     */
    @Override
    public boolean addShareVideoUnit(long userID, MobileRTCRenderInfo renderInfo) {
        if (SdkStateGuard.isShareUnitDisabled()) {
            return false;
        }
        if (renderInfo == null) {
            return false;
        }
        if (shareRenderInfo != null) {
            return false;
        }
        this.shareRenderInfo = renderInfo;
        this.shareUserId = userID;
        if (isSurfaceReady() && ensureRendererStarted()) {
            createShareUnit(userID, renderInfo);
        }
        return true;
    }

    /**
     * The rectangle is computed from the current size and scale. A user id of 0 or a null
     * rectangle creates nothing, and a handle of -1 from the manager means no callbacks fire.
     * Otherwise the created callback comes first, then the rectangle and handle.
     */
    private void createShareUnit(long userID, MobileRTCRenderInfo renderInfo) {
        if (renderInfo == null) {
            return;
        }
        RendererUnitInfo shareUnit = computeShareUnitInfo();
        if (shareUnit != null &&
                userID != 0) {
            long nativeHandle = SdkVideoStateManager.getInstance().addShareUnit(shareUnit, viewWidth, viewHeight, groupIndex, userID);
            if (nativeHandle == -1) {
                return;
            }
            shareCallback.onShareUnitCreated(userID);
            // shareUnitInfo is the field that computeShareUnitInfo just set, so it matches the
            // rectangle given to addShareUnit.
            shareCallback.onUpdateUnitShare(shareUnitInfo, nativeHandle);
        }
    }

    /**
     * Replaces the stored percentages; updateShareUnit recomputes the rectangle from them and
     * tells the callback.
     */
    @Override
    public void updateShareVideoUnit(MobileRTCRenderInfo renderInfo) {
        if (renderInfo == null) {
            return;
        }
        if (shareRenderInfo == null) {
            return;
        }
        this.shareRenderInfo = renderInfo;
        if (isSurfaceReady() && ensureRendererStarted()) {
            updateShareUnit();
        }
    }

    /**
     * Falls back to a 16:9 source when no valid resolution is known yet, so the unit can be laid
     * out before the first frame size arrives. The result is also stored in shareUnitInfo, which
     * the gesture and coordinate methods read.
     */
    private RendererUnitInfo computeShareUnitInfo() {
        VideoSize srcSize;
        if (shareSize == null || shareSize.width == 0
                || shareSize.height == 0) {
            srcSize = new VideoSize(16, 9);
        } else {
            srcSize = shareSize;
        }
        shareUnitInfo = computeRenderRect(srcSize);
        return shareUnitInfo;
    }

    /**
     * The render area is widthPercent/heightPercent of the view. In fit mode at base scale the
     * source is letterboxed inside it. Otherwise the scaled source is capped at the area and
     * centred on any axis where it is smaller, and the result is finally shifted by
     * xPercent/yPercent.
     */
    private RendererUnitInfo computeRenderRect(VideoSize srcSize) {
        int sourceWidth = srcSize.width;
        int sourceHeight = srcSize.height;

        if (sourceWidth == 0
                || sourceHeight == 0) {
            return null;
        }

        int unitX;
        int unitY;
        int unitWidth;
        int unitHeight;

        int maxRenderWidth = getMaxRenderWidth();
        int maxRenderHeight = getMaxRenderHeight();
        if (fitMode && Math.abs(scale - getBaseScale()) < 0.01) {
            // Example: area 1000x500, source 1920x1080. 1000*1080=1,080,000 exceeds
            // 500*1920=960,000, so the area is wider: height 500, width 500*1920/1080=888 by
            // integer division, x=(1000-888)/2=56, y=0.
            if (maxRenderWidth * sourceHeight > maxRenderHeight * sourceWidth) {
                unitHeight = maxRenderHeight;
                unitWidth = maxRenderHeight * sourceWidth / sourceHeight;
                unitX = (maxRenderWidth - unitWidth) / 2;
                unitY = 0;
            } else {
                // The area is taller than the source aspect, so the width fills it and the unit is
                // centred vertically.
                unitHeight = maxRenderWidth * sourceHeight / sourceWidth;
                unitWidth = maxRenderWidth;

                unitX = 0;
                unitY = (maxRenderHeight - unitHeight) / 2;
            }
        } else {
            // Zoomed path. Example: scale 1, source 1920x1080, area 1000x500; both axes exceed, so
            // the unit becomes the whole area at 0,0 and the larger content pans inside it through
            // contentX/contentY.
            float scaledWidth = (float) (sourceWidth * scale);
            float scaledHeight = (float) (sourceHeight * scale);
            if (scaledWidth > maxRenderWidth) {
                unitWidth = maxRenderWidth;
                unitX = 0;
            } else {
                unitWidth = (int) scaledWidth;
                unitX = (maxRenderWidth - unitWidth) / 2;
            }
            if (scaledHeight > maxRenderHeight) {
                unitY = 0;
                unitHeight = maxRenderHeight;
            } else {
                unitHeight = (int) scaledHeight;
                unitY = (maxRenderHeight - unitHeight) / 2;
            }
        }

        // left, top, width, height are in pixel
        unitX = unitX + shareRenderInfo.xPercent * viewWidth / 100;
        // Both offsets are percentages of the full view, not of the render area; for example
        // yPercent 10 on a 720-pixel-high view adds 72 to unitY.
        unitY = unitY + shareRenderInfo.yPercent * viewHeight / 100;

        return new RendererUnitInfo(unitX, unitY, unitWidth, unitHeight);
    }

    /**
     * The manager is told to remove the share unit unconditionally, but the destroyed callback
     * fires only when a share unit was stored. Clearing shareSize makes the next size report count
     * as the first, which resets zoom to fit.
     */
    @Override
    public void removeShareVideoUnit() {
        SdkVideoStateManager.getInstance().removeShareUnit(groupIndex);

        if (shareRenderInfo != null) {
            shareCallback.onShareUnitDestoryed();
            shareRenderInfo = null;
        }
        shareSize = null;
    }

    /**
     * Removes every unit of the group in the manager and clears all local unit state, notifying
     * the share callback only if a share unit existed.
     */
    @Override
    public void removeAllVideoUnits() {
        SdkVideoStateManager.getInstance().removeAllUnits(groupIndex);

        activeUnit = null;
        previewUnit = null;

        if (shareRenderInfo != null) {
            shareCallback.onShareUnitDestoryed();
            shareRenderInfo = null;
        }

        attendeeUnits.clear();
        shareSize = null;
    }

    /**
     * On the first successful start it also registers this object for conference callbacks and
     * starts the host at its FPS, using the current view size. It returns false when the manager
     * cannot start, and callers then skip pushing the unit.
     */
    private boolean ensureRendererStarted() {
        // Starts the renderer of this group if it is not running yet.
        if (SdkVideoStateManager.getInstance().isRendererStarted(groupIndex)) {
            return true;
        }
        if (SdkVideoStateManager.getInstance().startRenderer(viewWidth, viewHeight, groupIndex)) {
            // Conference callbacks begin only here, so a controller whose renderer never starts
            // never receives onConfStatusChanged2 or onUserStatusChanged.
            SdkConfUIBridge.getInstance().addListener(this);
            if (renderHost != null) {
                renderHost.startRenderer(renderHost.getProperFPS());
            }
            return true;
        }

        return false;
    }

    /**
     * Status 1 tears the controller down through destroy, status 39 drops all units but keeps
     * listening, and every status returns true.
     */
    @Override
    public boolean onConfStatusChanged2(int status, long param) {
        if (status == 1) {
            destroy();

        } else if (status == 39) {
            removeAllVideoUnits();
        }

        return true;
    }

    /**
     * Statuses 5 and 11 refresh the given user's units and status 7 refreshes the whole group;
     * these wait in pendingTasks until the surface is ready, with userId captured in the runnable.
     * Statuses 64 and 62 touch only share state and run at once.
     */
    @Override
    public boolean onUserStatusChanged(int status, long userId, int userStatus) {
        switch (status) {
            case 5:
                runOrDefer(new Runnable() {
                    @Override
                    public void run() {
                        SdkVideoStateManager.getInstance().refreshUserUnits(userId, groupIndex);
                    }
                });
                break;
            case 7:
                runOrDefer(new Runnable() {
                    @Override
                    public void run() {
                        SdkVideoStateManager.getInstance().refreshGroup(groupIndex);
                    }
                });

                break;
            case 11:
                runOrDefer(new Runnable() {
                    @Override
                    public void run() {
                        SdkVideoStateManager.getInstance().refreshUserUnits(userId, groupIndex);
                    }
                });
                break;
            case 64:
                onShareSizeChanged(userId);
                break;
            case 62:
                updateReceivingStatus(userId);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Ignored when no share unit is stored, no share manager exists or the reported resolution is
     * invalid. On the first valid size, or while in fit mode, the view resets to fit. Otherwise
     * the current zoom is kept, the rectangle is recomputed, the offsets are clamped and the
     * layout is re-sent.
     */
    private void onShareSizeChanged(long userId) {
        if (shareRenderInfo == null) {
            return;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return;
        }
        boolean firstShareSize = false;
        // Computed before shareSize is overwritten below, so it describes the state before this
        // report.
        if (shareSize == null || shareSize.width == 0 || shareSize.height == 0) {
            // first receive share size
            firstShareSize = true;
        }

        VideoSize size = shareMgr.getShareDataResolution(userId);
        if (size == null || size.width == 0 || size.height == 0) {
            return;
        }

        shareSize = size;
        // The callback learns the new source size before the layout is recomputed.
        shareCallback.onShareSourceDataSizeChanged(shareSize.width, shareSize.height);

        if (shareSize == null || shareSize.width == 0
                || shareSize.height == 0) {
            return;
        }

        if (!firstShareSize && !fitMode) {
            int currentLevel = getCurrentZoomLevel();
            int totalLevels = getZoomLevelCount();
            if (currentLevel >= totalLevels) {
                scale = getScaleForLevel(totalLevels - 1);
            }
            // The base scale depends on the source size, so a size change can move the current
            // scale into or out of fit.
            fitMode = isAtFitScale();

            updateShareUnit();

            clampContent();

            // In fit mode the destination fills the unit exactly; otherwise it is the source size
            // times scale, for example 1920x1080 at scale 0.5 gives 960x540.
            if (fitMode) {
                if (shareUnitInfo != null) {
                    scaledWidth = shareUnitInfo.width;
                    scaledHeight = shareUnitInfo.height;
                }
            } else {
                scaledWidth = (float) (scale * shareSize.width);
                scaledHeight = (float) (scale * shareSize.height);
            }
            applyLayout();
        } else {
            resetToFit();
        }
    }

    /**
     * The receiving callback fires whenever the user and its share status are found, before the
     * flag is updated. Turning on receiving is treated as a size change so the layout picks up the
     * current resolution.
     */
    private void updateReceivingStatus(long userId) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        if (user == null) {
            return;
        }
        ConfAppProtos.CmmShareStatus shareStatusObj = user.getShareStatusObj();
        if (shareStatusObj == null) {
            return;
        }

        shareCallback.onShareUserReceivingStatus(userId);

        boolean isReceiving = shareStatusObj.getIsReceiving();
        if (isReceiving) {
            this.isReceiving = true;
            // onShareSizeChanged itself returns early unless a share unit is stored.
            onShareSizeChanged(userId);
        } else {
            this.isReceiving = false;
        }
    }

    /**
     * Recomputes the share rectangle and passes it, with the handle the manager returns, to the
     * callback.
     */
    private void updateShareUnit() {
        RendererUnitInfo shareUnit = computeShareUnitInfo();
        if (shareUnit != null) {
            long handle = SdkVideoStateManager.getInstance().updateShareUnit(shareUnit, viewWidth, viewHeight, groupIndex);
            shareCallback.onUpdateUnitShare(shareUnit, handle);
        }
    }

    /**
     * Stops the group's renderer, notifies the share callback if a share unit is stored,
     * unregisters both listeners and releases the host.
     */
    public final void destroy() {
        SdkVideoStateManager.getInstance().stopRenderer(groupIndex);

        if (shareRenderInfo != null) {
            shareCallback.onShareUnitDestoryed();
        }
        // stop listen conf status
        SdkConfUIBridge.getInstance().removeListener(this);
        if (renderHost != null) {
            renderHost.release();
        }
        SDKMeetingEventSinkUI meetingEventInstance = SDKMeetingEventSinkUI.getInstance();
        if (meetingEventInstance != null) {
            meetingEventInstance.removeListener(meetingEventListener);
        }
    }

    /**
     * Forwards the flag to the manager's enableSurface for this group only.
     */
    public void setReceiveEnabled(boolean enableSurface) {
        SdkVideoStateManager.getInstance().enableSurface(groupIndex, enableSurface);
    }

    private boolean isSurfaceReady() {
        return surfaceReady;
    }

    /**
     * Returns to the not-ready state so the next positive size runs the init path again, which
     * runs queued tasks and pushes every still-stored unit.
     */
    public void resetSurface() {
        viewWidth = 0;
        viewHeight = 0;
        surfaceReady = false;
    }

    /**
     * The first positive size marks the surface ready, runs queued tasks, then pushes units; later
     * sizes update the manager's surface and re-send all units.
     */
    public void onSurfaceSizeChanged(final int width, final int height) {
        if (!surfaceReady) {
            // init

            viewWidth = width;
            viewHeight = height;
            // A call with a zero dimension stores the size but leaves surfaceReady false.
            // Tasks and units wait until a later call reports both dimensions.
            if (width > 0 && height > 0) {
                surfaceReady = true;
                runPendingTasks();
                renderAllUnits();
            }
        } else {
            // surface size changed
            viewWidth = width;
            viewHeight = height;
            // The manager must have the new surface size before updateAllUnits sends rectangles
            // computed from it.
            SdkVideoStateManager.getInstance().updateSurfaceSize(viewWidth, viewHeight, groupIndex);
            updateAllUnits();
        }
    }

    /**
     * Runs the work at once when the surface is ready; otherwise it queues it for runPendingTasks.
     */
    private void runOrDefer(Runnable runnable) {
        if (isSurfaceReady()) {
            runnable.run();
        } else {
            enqueue(runnable);
        }
    }

    private void enqueue(Runnable runnable) {
        pendingTasks.add(runnable);
    }

    /**
     * Runs after surfaceReady is already true, so any runOrDefer call made by a task runs directly
     * instead of adding to the list during iteration.
     */
    private void runPendingTasks() {
        Iterator iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            Runnable task = (Runnable) iterator.next();
            task.run();
        }
        pendingTasks.clear();
    }

    /**
     * A positive dx decreases contentX, moving the content left. Even when not receiving, dragging
     * is set, which stops any fling step still pending.
     */
    public void onScroll(float dx, float dy) {
        if (ignoreNextScroll) {
            ignoreNextScroll = false;
            return;
        }
        scrollStarted = true;
        dragging = true;

        if (!isReceiving) {
            return;
        }

        contentX -= dx;
        contentY -= dy;

        clampContent();
        applyLayout();
    }

    /**
     * Velocities are capped along the dominant axis while keeping the ratio between axes. The
     * fling itself is unbounded, and advanceFling clamps at the content edges. Nothing happens
     * without receiving, a ready surface, a unit rectangle and a source size.
     */
    public void onFling(float vX, float vY) {
        flingRequested = true;

        if (!isReceiving || !surfaceReady || shareUnitInfo == null || shareSize == null) {
            return;
        }

        if (vX > 0) {
            scroller.setFinalX(0);
        } else {
            float scaledWidth = (float) (scale * shareSize.width);
            int finalX = (int) (shareUnitInfo.width - scaledWidth);
            scroller.setFinalX(finalX);
        }
        if (vY > 0) {
            scroller.setFinalY(0);
        } else {
            float scaledHeight = (float) (scale * shareSize.height);
            int finalY = (int) (shareUnitInfo.height - scaledHeight);
            scroller.setFinalY(finalY);
        }

        // Example with maxXY 3000: vX 5000 and vY 1000 give a ratio of 0.2, vX is capped to 3000
        // and vY becomes 600, so the direction is unchanged.
        int maxXY = ZmUIUtils.dip2px(VideoBoxApplication.getInstance(), FLING_MAX_DIP);
        if (Math.abs(vX) > Math.abs(vY)) {
            if (vX == 0) {
                vX = 0.1f;
            }
            float times = vY / vX;
            if (vX > maxXY) {
                vX = maxXY;
            } else if (vX < -maxXY) {
                vX = -maxXY;
            }
            vY = vX * times;
        } else {
            // When both velocities are zero, vY becomes 0.1 so the ratio divides by a nonzero
            // value, and vX stays 0.
            if (vY == 0) {
                vY = 0.1f;
            }
            float times = vX / vY;
            if (vY > maxXY) {
                vY = maxXY;
            } else if (vY < -maxXY) {
                vY = -maxXY;
            }
            vX = vY * times;
        }

        // Integer extremes as bounds keep the scroller from clamping; advanceFling enforces the
        // real edges each step.
        scroller.fling(
                (int) contentX,
                (int) contentY,
                (int) vX,
                (int) vY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        dragging = false;

        continueFling();
    }

    /**
     * Posts one fling step every 40 ms on the handler created with this controller. The chain ends
     * when dragging is set or advanceFling returns false.
     */
    private void continueFling() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dragging) {
                    boolean next = advanceFling();
                    if (next) {
                        continueFling();
                    }
                }
            }
        }, 40);
    }

    /**
     * Valid offsets satisfy contentX <= 0 and contentX + scaledWidth >= unit width, and the same
     * for y. Example: unit width 1000 and scaled width 1500 allow [-500, 0], so a scroller
     * position of -620 is pinned to -500 and the fling ends.
     */
    private boolean advanceFling() {
        if (shareRenderInfo == null || shareSize == null) {
            return false;
        }
        if (scroller.computeScrollOffset()) {
            boolean exceedX = false;
            boolean exceedY = false;
            contentX = scroller.getCurrX();

            if (contentX > 0) {
                contentX = 0;
                exceedX = true;
            } else {
                float scaledWidth = (float) (scale * shareSize.width);
                if (contentX + scaledWidth < shareUnitInfo.width) {
                    contentX = shareUnitInfo.width - scaledWidth;
                    exceedX = true;
                }
            }

            contentY = scroller.getCurrY();
            if (contentY > 0) {
                contentY = 0;
                exceedY = true;
            } else {
                float scaledHeight = (float) (scale * shareSize.height);
                if (contentY + scaledHeight < shareUnitInfo.height) {
                    contentY = shareUnitInfo.height - scaledHeight;
                    exceedY = true;
                }
            }
            applyLayout();

            // keep flinging only while neither edge has been reached
            return !exceedX && !exceedY;
        }
        return false;
    }

    /**
     * Cycles the zoom levels, wrapping from the last back to 0 through resetToFit; with three
     * levels the order is 0, 1, 2, 0. With a single level, nextLevel equals currentLevel and
     * nothing happens.
     */
    public void onDoubleTapZoom(MotionEvent event) {
        if (shareSize == null || shareSize.width == 0
                || shareSize.height == 0) {
            return;
        }
        int totalLevels = getZoomLevelCount();
        int currentLevel = getCurrentZoomLevel();

        int nextLevel = (currentLevel + 1) % totalLevels;
        if (nextLevel == currentLevel) {
            return;
        }

        if (nextLevel == 0) {
            resetToFit();
            return;
        }

        float x = event.getX();
        float y = event.getY();
        zoomToLevel(nextLevel, x, y);
    }

    /**
     * Counts levels by whether the source fits the render area at the density scale, then at the
     * medium scale. Example: density 2 gives 2.667; a 640x360 source becomes 1707x960 and exceeds
     * a 1000x500 area. Base scale 500/360=1.389 gives a medium of (1.389+2.667)*0.4=1.622, and 640
     * at 1.622 is 1038 > 1000, so there are three levels.
     */
    private int getZoomLevelCount() {
        if (shareSize == null || shareSize.width == 0
                || shareSize.height == 0) {
            return MAX_LEVELS;
        }

        double acTualScale = getDensityScale();
        float actualWidth = (float) (shareSize.width * acTualScale);
        float actualHeight = (float) (shareSize.height * acTualScale);
        if (actualWidth <= getMaxRenderWidth() && actualHeight < getMaxRenderHeight()) {
            return 1;
        }

        final double baseScale = getBaseScale();
        double mediumScale = (baseScale + acTualScale) * 2 / 5;
        float mediumWidth = (float) (shareSize.width * mediumScale);
        float mediumHeight = (float) (mediumScale * shareSize.height);
        if (mediumWidth <= getMaxRenderWidth() && mediumHeight < getMaxRenderHeight()) {
            return 2;
        }

        return MAX_LEVELS;
    }

    /**
     * Finds i with scales[i] <= scale < scales[i+1] and falls back to the last level otherwise.
     * Example: scales [1.389, 1.622, 2.667] with scale 1.5 give 0, and scale 2.667 gives 2; a
     * scale below level 0 also gives the last level.
     */
    private int getCurrentZoomLevel() {
        final int totalLevels = getZoomLevelCount();
        double[] scales = new double[totalLevels];
        for (int i = 0; i < totalLevels; i++) {
            scales[i] = getScaleForLevel(i);
        }
        for (int i = 0; i < totalLevels - 1; i++) {
            if (scale >= scales[i] && scale < scales[i + 1]) {
                return i;
            }
        }
        return totalLevels - 1;
    }

    private void zoomToLevel(int level, float x, float y) {
        double targetScale = getScaleForLevel(level);
        zoomToScale(targetScale, x, y);
    }

    /**
     * The tapped point is converted to source coordinates with the old scale and the old unit
     * origin, before updateShareUnit may move the unit. The new offset then centres that source
     * point in the unit instead of keeping it under the finger.
     */
    private void zoomToScale(double targetScale, float x, float y) {
        double oldScale = scale;
        scale = targetScale;
        fitMode = isAtFitScale();

        float unitX = viewToUnitX(x);
        float unitY = viewToUnitY(y);
        float cx = unitX - contentX;
        float cy = unitY - contentY;
        PointF contentPoint = new PointF((float) (cx / oldScale), (float) (cy / oldScale));

        updateShareUnit();

        if (shareSize == null || shareSize.width == 0) {
            return;
        }

        float shareContentX = contentPoint.x;
        float shareContentY = contentPoint.y;

        scaledWidth = (float) (shareSize.width * scale);
        scaledHeight = (float) (shareSize.height * scale);

        if (shareUnitInfo != null) {
            // Example: unit width 1000, source point x 300 and new scale 2 give contentX = 500 -
            // 600 = -100, which clampContent then checks against the edges.
            contentX = shareUnitInfo.width / 2 - (float) (shareContentX * scale);
            contentY = shareUnitInfo.height / 2 - (float) (shareContentY * scale);
            clampContent();
            applyLayout();
        }
    }

    /**
     * x and y are source-pixel coordinates; the resulting offset centres that point in the unit,
     * then it is clamped and applied.
     */
    private void centerOn(float x, float y) {
        if (shareUnitInfo == null) {
            return;
        }
        contentX = shareUnitInfo.width / 2 - (float) (x * scale);
        contentY = shareUnitInfo.height / 2 - (float) (y * scale);
        clampContent();
        applyLayout();
    }

    /**
     * A scale below 0.01, including the initial 0, counts as fit.
     */
    private boolean isAtFitScale() {
        if (scale < 0.01) {
            return true;
        }

        double baseScale = getScaleForLevel(0);
        return Math.abs(scale - baseScale) < 0.01;
    }

    /**
     * Display density times 160/120; for example, density 1.5 gives 2.0 and density 3 gives 4.0.
     */
    private static double getDensityScale() {
        return VideoBoxApplication.getInstance().getResources().getDisplayMetrics().density * 160 / 120;
    }

    /**
     * Scale at which the source fills the render area along its limiting axis. Example: a 640x360
     * source in a 1000x500 area is height-limited, so unitWidth = 500*640/360 = 888.9 and the base
     * scale is 1.389. It returns 0 when no source size is known.
     */
    private double getBaseScale() {
        if (shareSize == null) {
            return 0f;
        }

        int renderWidth = getMaxRenderWidth();
        int renderHeight = getMaxRenderHeight();

        double unitWidth;
        if (renderWidth * shareSize.height > renderHeight * shareSize.width) {
            unitWidth = (double) renderHeight * shareSize.width / shareSize.height;
        } else {
            unitWidth = renderWidth;
        }

        double baseScale = unitWidth / shareSize.width;
        return baseScale;
    }

    /**
     * Converts a point relative to the unit origin into source coordinates at the given scale; the
     * locals shadow the contentX/contentY fields.
     */
    private PointF toContentPoint(float x, float y, double scale) {
        float cx = x - contentX;
        float cy = y - contentY;

        float contentX = (float) (cx / scale);
        float contentY = (float) (cy / scale);

        PointF point = new PointF(contentX, contentY);
        return point;
    }

    /**
     * Sends offsets and size truncated to ints to the manager and the float values to the
     * callback. It does nothing until a valid source size and unit rectangle exist.
     */
    private void applyLayout() {
        if (shareSize == null || shareSize.width == 0
                || shareSize.height == 0 || shareUnitInfo == null) {
            return;
        }

        SdkVideoStateManager.getInstance().setShareDestArea((int) contentX, (int) contentY, (int) scaledWidth, (int) scaledHeight, groupIndex);
        shareCallback.onDestAreaChangedChanged(contentX, contentY, scaledWidth, scaledHeight);
    }

    /**
     * Needs a unit rectangle already computed. It takes the level-0 scale, zeroes the offsets and
     * recomputes the unit; in fit mode the unit already has the source aspect, so the destination
     * equals the unit.
     */
    private void resetToFit() {
        if (shareUnitInfo == null) {
            return;
        }

        scale = getScaleForLevel(0);
        fitMode = isAtFitScale();
        contentX = 0;
        contentY = 0;
        updateShareUnit();

        scaledWidth = shareUnitInfo.width;
        scaledHeight = shareUnitInfo.height;

        applyLayout();
    }

    /**
     * Inverse of shareContentToViewX. Example: left 56, contentX -100, scale 2 and viewX 456 give
     * (456 - 56 + 100) / 2 = 250. Without a unit rectangle the input is returned unchanged.
     */
    @Override
    public float viewToShareContentX(float viewX) {
        if (shareUnitInfo == null) {
            return viewX;
        }
        float x = (float) ((viewX - shareUnitInfo.left - contentX) / scale);
        return x;
    }

    @Override
    public float viewToShareContentY(float viewY) {
        if (shareUnitInfo == null) {
            return viewY;
        }
        float y = (float) ((viewY - shareUnitInfo.top - contentY) / scale);
        return y;
    }

    /**
     * Example with the same values: 250*2 + 56 - 100 = 456, which undoes viewToShareContentX.
     */
    @Override
    public float shareContentToViewX(float shareX) {
        if (shareUnitInfo == null) {
            return shareX;
        }
        float x = (float) (shareX * scale + shareUnitInfo.left + contentX);
        return x;
    }

    @Override
    public float shareContentToViewY(float shareY) {
        if (shareUnitInfo == null) {
            return shareY;
        }
        float y = (float) (shareY * scale + shareUnitInfo.top + contentY);
        return y;
    }

    /**
     * Makes a view coordinate relative to the unit's left edge, the frame in which contentX is
     * measured.
     */
    private float viewToUnitX(float viewX) {
        if (shareUnitInfo == null) {
            return viewX;
        }
        return viewX - shareUnitInfo.left;
    }

    private float viewToUnitY(float viewY) {
        if (shareUnitInfo == null) {
            return viewY;
        }
        return viewY - shareUnitInfo.top;
    }

    /**
     * Returns 1 while no valid source size is known. With a single level the result is baseScale
     * whichever of the two scales is larger. With two levels, level 0 is base and any other level
     * is the density scale; with three, level 1 is the medium scale.
     */
    private double getScaleForLevel(int level) {
        if (shareSize == null || shareSize.width == 0) {
            return 1.f;
        }
        double baseScale = getBaseScale();
        double actualScale = getDensityScale();
        double mediumScale = (baseScale + actualScale) * 2 / 5;

        int totalLevels = getZoomLevelCount();
        if (totalLevels == 1) {
            if (baseScale > actualScale) {
                return baseScale;
            } else {
                return Math.min(baseScale, actualScale);
            }
        } else if (totalLevels == 2) {
            switch (level) {
                case 0:
                    return baseScale;
            }
            return actualScale;
        } else if (totalLevels >= MAX_LEVELS) {
            switch (level) {
                case 0:
                    return baseScale;
                case 1:
                    return mediumScale;
            }
            return actualScale;
        }
        return 0;
    }

    /**
     * Where the scaled content is at least as large as the unit, the offset is kept in [unit -
     * scaled, 0]. Where it is smaller, a positive offset is kept inside the unit and a negative
     * one snaps to 0. Example: unit 1000 and scaled 1500 turn -700 into -500 and 30 into 0; scaled
     * 800 turns 300 into 200 and -50 into 0.
     */
    private void clampContent() {
        if (shareUnitInfo == null || shareSize == null) {
            return;
        }

        float scaledWidth = (float) (scale * shareSize.width);
        float scaledHeight = (float) (scale * shareSize.height);
        if (contentX > 0) {
            if (scaledWidth >= shareUnitInfo.width) {
                contentX = 0;
            } else if (contentX + scaledWidth > shareUnitInfo.width) {
                contentX = shareUnitInfo.width - scaledWidth;
            }
        } else {
            if (scaledWidth >= shareUnitInfo.width && contentX + scaledWidth < shareUnitInfo.width) {
                contentX = shareUnitInfo.width - scaledWidth;
            } else if (scaledWidth <= shareUnitInfo.width) {
                contentX = 0;
            }
        }
        if (contentY > 0) {
            if (scaledHeight >= shareUnitInfo.height) {
                contentY = 0;
            } else if (contentY + scaledHeight > shareUnitInfo.height) {
                contentY = shareUnitInfo.height - scaledHeight;
            }
        } else {
            if (scaledHeight >= shareUnitInfo.height && contentY + scaledHeight < shareUnitInfo.height) {
                contentY = shareUnitInfo.height - scaledHeight;
            } else if (scaledHeight <= shareUnitInfo.height) {
                contentY = 0;
            }
        }
    }

    /**
     * Integer percentage of the view width, for example 80 percent of 1080 gives 864;
     * shareRenderInfo must be set before this is called.
     */
    private int getMaxRenderWidth() {
        return shareRenderInfo.widthPercent * viewWidth / 100;
    }

    private int getMaxRenderHeight() {
        return shareRenderInfo.heightPercent * viewHeight / 100;
    }

    /**
     * Duplicates are allowed, so a sink added twice is notified twice; removeListener removes one
     * occurrence per call.
     */
    @Override
    public void addListener(ICustomizedVideoSink sink) {
        sinks.add(sink);
    }

    @Override
    public void removeListener(ICustomizedVideoSink sink) {
        sinks.remove(sink);
    }
}
