/*
 * Changes the signed-in user's password from the settings screen. A wait indicator is shown while
 * the change request runs inside withIO. On success a toast is shown and the hosting
 * SettingsActivity logs out.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun SettingsFragment.saveNewPassword(currentPassword: String, newPassword: String) {
  try {
    showWaitIndicator(false)
    withIO { OneAPI.getService().changePassword(currentPassword = currentPassword, newPassword = newPassword) }
    ToastUtil.showShort(R.string.password_updated)
    (activity as? SettingsActivity)?.logout()
  } catch (e: NetworkError) {
    LogUtil.e { "Failed to update password" }
    ToastUtil.showShort(R.string.error_update_password)
  } finally {
    hideWaitIndicator()
  }
}
