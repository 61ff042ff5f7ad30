package com.elrorel.miband.feature.install

import android.content.Context

/**
 * Runs when the user closes the install error: after the band refused the key (code 22) the
 * stored key is dropped, so the next install asks for it again.
 */
class ErrorDialogListener(private val activity: InstallActivity, private val errorCode: Int) : () -> Unit {
    override fun invoke() {
        if (errorCode == 22) {
            activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().remove("encryption_key").apply()
        }
    }
}
