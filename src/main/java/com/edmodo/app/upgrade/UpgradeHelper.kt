/*
 * Decides whether to force an app upgrade by reading a JSON list of upgrade rules and showing a
 * blocking Play Store dialog when a rule matches the installed version code. The rules come from
 * either the apps-metadata API or a remote-config string, and both paths end in checkUpgradeJson.
 * That method parses the list, tests each UpgradeInfo against AppUtil.versionCode and stops at the
 * first match. The activity is held as a WeakReference and checked for null or finishing before UI
 * work, because the network or config result can arrive after the screen is gone.
 */
package com.edmodo.app.upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.edmodo.app.Edmodo
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.RemoteConfigUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.core.type.TypeReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.lang.ref.WeakReference

object UpgradeHelper {

    /**
     * Returns without doing anything if the activity is already collected or finishing; a null
     * metadata response or an empty upgradeVersionInfo also means no upgrade check.
     */
    fun checkForceUpgrade(activityRef: WeakReference<FragmentActivity>) {
        (activityRef.get())?.let { activity ->
            if (!activity.isFinishing) {
                activity.launchUI {
                    // app metadata is fetched off the main thread
                    val appMetadata = withContext(Dispatchers.IO) {
                        OneAPI.service.getAppsMetadata()
                    }
                    val upgradeJson = appMetadata?.upgradeVersionInfo
                    if (!upgradeJson.isNullOrEmpty()) {
                        checkUpgradeJson(activityRef, upgradeJson)
                    }
                }
            }
        }
    }
    /**
     * The remote-config key depends on which app flavor is running, so the classroom and parents
     * apps can carry different upgrade rules.
     */
    fun checkForceUpgradeFromFirebase(activityRef: WeakReference<FragmentActivity>) {
        val key =
            if (Edmodo.isClassroomApp) {
                "Upgrade_Version_Info_Android"
            } else {
                "Upgrade_Version_Info_Android_Parents"
            }
        RemoteConfigUtil.fetchString(
            key = key,
            clearPrefetch = false,
            onDataObserver = { configJson ->
                checkUpgradeJson(activityRef, configJson)
            },
        )
    }

    /**
     * Returns true only when a dialog has been scheduled. It returns false for JSON that is empty
     * or does not parse, when no rule matches, or when a rule matches but the activity is gone.
     */
    private fun checkUpgradeJson(
        activityRef: WeakReference<FragmentActivity>,
        configJson: String
    ): Boolean {
        val upgradeInfoList: List<UpgradeInfo>? =
            JsonUtil.fromJson(configJson, object : TypeReference<List<UpgradeInfo>>() {})
        if (upgradeInfoList.isNullOrEmpty()) {
            return false
        }
        val versionCode = AppUtil.versionCode
        // One UpgradeCondition instance is shared by every rule checked in this pass.
        val upgradeCondition = UpgradeCondition()
        upgradeInfoList.forEach { upgradeInfo ->
            if (upgradeInfo.isUpgradeNeeded(versionCode, upgradeCondition)) {
                val activity = activityRef.get()
                if (activity != null && !activity.isFinishing) {
                    // show Force Upgrade Dialog
                    activity.launchUI {
                        showGooglePlayUpdateDialog(activity, upgradeInfo.downloadUrl)
                    }
                    return true
                }
                // no need to check more after the first one validated.
                return false
            }
        }
        return false
    }

    private fun showGooglePlayUpdateDialog(
        activity: Activity,
        downloadUrl: String?
    ) {
        ModalController.mark("force_update_show")
        AlertDialogFactory.showGooglePlayUpdateDialog(
            activity = activity,
            positiveOnClickListener = { _, _ ->
                try {
                    ActivityUtil.startActivity(
                        activity, AppUtil.getIntentForMarket(activity.packageName)
                    )
                } catch (exception: Exception) {
                    // This fallback runs only when opening the store intent throws. With a null or
                    // empty downloadUrl the button does nothing further.
                    if (!downloadUrl.isNullOrEmpty()) {
                        ActivityUtil.startActivity(
                            activity, Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(downloadUrl)
                            }
                        )
                    }
                }
            },
            negativeOnClickListener = { _, _ ->
                Edmodo.getInstance().exitApp()
            }
        )
    }
}
