/* Stand-in for the permissions SDK: real checks, and requests through the Activity Result API. */
package com.zipoapps.permissions

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

open class MultiplePermissionsRequester(private val activity: ComponentActivity, private val permissions: Array<String>) {
    var onPermissionGranted: (() -> Unit)? = null
    var onPermissionDenied: (() -> Unit)? = null
    var onPermissionPermanentlyDenied: (() -> Unit)? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        when {
            result.values.all { it } -> onPermissionGranted?.invoke()
            permissions.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> onPermissionPermanentlyDenied?.invoke()
            else -> onPermissionDenied?.invoke()
        }
    }

    fun isPermissionGranted() =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    fun request() = launcher.launch(permissions)
}
