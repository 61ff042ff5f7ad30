package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import appcore.AppContainer
import com.elrorel.miband.feature.main.activity.MainActivity
import com.zipoapps.permissions.MultiplePermissionsRequester

fun logEvent(name: String) = AppContainer.Holder.get().analytics.logEvent(name)

/** Opens this app's system settings, where storage access is granted. */
fun openStorageSettings(activity: Activity) =
    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))

/** After delayMillis, goes back to the main screen and closes this one. */
fun showDelayedRedirect(activity: Activity, delayMillis: Long) {
    Handler(Looper.getMainLooper()).postDelayed({
        activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        activity.finish()
    }, delayMillis)
}

/** Asks for the requester's permissions and runs onGranted once they are all granted. */
fun requestMultiplePermissions(activity: Activity, requester: MultiplePermissionsRequester, onGranted: () -> Unit) {
    requester.onPermissionGranted = onGranted
    requester.request()
}
