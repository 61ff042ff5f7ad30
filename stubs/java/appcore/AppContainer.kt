/* Stand-in for the monetisation SDK's container (analytics, billing, rate settings, exit handler, interstitials): that SDK can't be had here. */
package appcore

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.annotation.VisibleForTesting
import rating.RateSettings

class AppContainer(context: Context) {
    @JvmField
    val analytics = Analytics()

    @JvmField
    val billing = Billing()

    @JvmField
    val rateSettings = RateSettings(context)

    @JvmField
    val exitHandler = ExitHandler()

    /** No ad network here: an unpaid user's interstitial is only logged. */
    fun showInterstitialAd(activity: Activity) {
        if (!billing.hasActivePurchase()) Log.i("Ads", "interstitial on ${activity.localClassName}")
    }

    class Analytics {
        fun logEvent(name: String, vararg params: Bundle) {
            Log.i("Analytics", name + params.joinToString("") { " $it" })
        }
    }

    /** Answers unpaid; only a test's own call sets a purchase. */
    class Billing {
        private var active = false

        fun hasActivePurchase() = active

        @VisibleForTesting
        fun setActivePurchaseForTest(active: Boolean) {
            this.active = active
        }
    }

    /** Lets the user leave at once. */
    class ExitHandler {
        fun handleExit(activity: Activity) = true
    }

    object Holder {
        private lateinit var instance: AppContainer

        @JvmStatic
        fun init(context: Context) {
            instance = AppContainer(context.applicationContext)
        }

        @JvmStatic
        fun get() = instance
    }
}
