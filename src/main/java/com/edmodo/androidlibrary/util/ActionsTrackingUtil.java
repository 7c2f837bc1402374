/*
 * Turns app events (ad actions, stream scrolling, notification settings, page views and
 * floating-button clicks) into parameter maps and enqueues each as a CreateActionTrackingRequest
 * with fixed category and type strings. The methods share no state and each builds a fresh
 * HashMap, so callers may invoke them in any order.
 */
package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.os.Build;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.network.post.CreateActionTrackingRequest;
import com.edmodo.app.util.DateUtil;
import com.edmodo.app.util.DeviceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActionsTrackingUtil {

    public static void trackAdsAction(String action, String adsUnitPath, String adsSize, String spaceName) {
        Map<String, Object> params = new HashMap<>();

        String[] unitPathParts = adsUnitPath.split("/");
        // adsUnitPath must be non-null since split is called on it. A path with a leading slash
        // such as /x/y/z splits into empty, x, y, z, so index 2 takes the segment y; a path with
        // fewer than three parts, such as x/y or one with no slash, is sent whole.
        String adsUnit = unitPathParts.length > 2 ? unitPathParts[2] : adsUnitPath;

        params.put("p0", adsUnit);
        params.put("p1", adsSize);
        params.put("p2", DateUtil.getHourString(new Date()));
        params.put("p3", spaceName);

        new CreateActionTrackingRequest("dfp", "dfp", action, params).addToQueue();
    }

    public static void trackHomeStreamScrollAction(int position) {
        Map<String, Object> params = new HashMap<>();
        // Converts the zero-based position to a one-based index, so position 0 is reported as 1.
        params.put("stream_index_seen", position+1);

        new CreateActionTrackingRequest("stream", "stream", "display", params)
                .setContext("android_home")
                .addToQueue();
    }

    public static void trackDeviceNotificationSetting(Context context, boolean enabled) {
        String enabledStr = enabled ? "enabled" : "disabled";
        // The device id and formatted install date are computed once and sent twice, under named
        // keys and again as p2 and p3.
        String deviceId = BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getAppInstanceId();
        Date installDate = new Date(DeviceUtil.INSTANCE.getAppInstallDate(context));
        String installDateString = DateUtil.getDueDateString(installDate);

        Map<String, Object> params = new HashMap<>();

        params.put("os", Build.VERSION.RELEASE);
        params.put("device_id", deviceId);
        params.put("app_version", AppUtil.getVersionName());
        params.put("app_install_date", installDateString);
        params.put("p0", "device_notification_setting");
        params.put("p1", enabledStr);
        params.put("p2", deviceId);
        params.put("p3", installDateString);

        // The enabled or disabled string serves both as the action name and as p1.
        new CreateActionTrackingRequest("notifications", "device_setting", enabledStr, params).addToQueue();
    }

    public static void trackPageDisplayedAction(String page) {
        Map<String, Object> params = new HashMap<>();
        params.put("local_hour", DateUtil.getCurrentHour());
        params.put("user_id", Session.getCurrentUserId());

        new CreateActionTrackingRequest("mobile_pages", page, "display", params).addToQueue();
    }

    public static void trackMainStreamFabClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("product_view", "tab_1_stream");

        new CreateActionTrackingRequest("mobile_pages", "fab_button", "click", params).addToQueue();
    }

    public static void trackMainStreamBottomSheetOptionClick(String actionType) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_view", "tab_1_stream");
        params.put("sheet_action_type", actionType);

        new CreateActionTrackingRequest("mobile_pages", "fab_sheet_action", "click", params).addToQueue();
    }
}
