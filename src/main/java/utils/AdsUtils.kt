package utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import appcore.AppContainer

object AdsUtils {
    /** Shows the interstitial after delayMillis, unless the screen is closing by then. */
    fun show(activity: Activity, delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing) AppContainer.Holder.get().showInterstitialAd(activity)
        }, delayMillis)
    }

    fun logEvent(name: String) = utils.logEvent(name)
}
