/*
 * Awaits LogoutHelper.clearAll(context), then calls onLogout; if clearAll throws, onLogout is
 * skipped.
 */
package com.vellanix.apptecs.ui.perfil

import android.content.Context
import com.vellanix.apptecs.data.auth.LogoutHelper

internal suspend fun logoutAndNotify(context: Context, onLogout: () -> Unit) {
    LogoutHelper.clearAll(context)
    onLogout()
}
