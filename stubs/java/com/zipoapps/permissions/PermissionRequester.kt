/* Stand-in for the permissions SDK's single-permission requester: storage access, for Android 10 and older. */
package com.zipoapps.permissions

import android.Manifest
import androidx.activity.ComponentActivity

class PermissionRequester(activity: ComponentActivity) :
    MultiplePermissionsRequester(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
