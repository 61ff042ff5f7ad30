/* Stand-in for the monetisation SDK's premium offer screen: a plain dialog; nothing can be bought here. */
package offers

import android.app.Activity
import androidx.appcompat.app.AlertDialog

class OfferScreen {
    object Starter {
        @JvmStatic
        fun start(activity: Activity, source: String, theme: Int) {
            AlertDialog.Builder(activity)
                .setTitle("Premium")
                .setMessage("Premium removes the ads. It can't be bought in this build.")
                .setPositiveButton("Close", null)
                .show()
        }
    }
}
