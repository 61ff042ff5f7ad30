/* Stand-in for the monetisation SDK's rate prompt: its settings in SharedPreferences, and a plain dialog. */
package rating

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import config.PrefStore

class RateSettings(context: Context) {
    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("rate", Context.MODE_PRIVATE)

    @JvmField
    val config = PrefStore(preferences)

    enum class Mode { VALIDATE_INTENT, ALL, NONE }

    companion object {
        /** Asks for a rating; onDone runs once the dialog is gone, whatever the answer. */
        @JvmStatic
        fun showRateDialog(activity: Activity, onDone: () -> Unit) {
            AlertDialog.Builder(activity)
                .setTitle("Rate the app")
                .setMessage("Do you like it? A rating helps.")
                .setPositiveButton("Rate", null)
                .setNegativeButton("Later", null)
                .setOnDismissListener { onDone() }
                .show()
        }
    }
}
