/*
 * Shows Appodeal banner and interstitial ads only when one check passes: the app was installed
 * from the market, the click helper allows loading, and RootBeer finds no root. showInterstitial
 * stores a completion callback, then either shows an interstitial that is already loaded or
 * initializes the interstitial type with callbacks that show it once loading finishes. Closing,
 * expiry, or a failure to load or show runs the stored callback once and then clears it. Consent
 * is first read when the helper is built and is passed to each initialize call.
 */
package com.dorderia.watchfaces.android.helper

import android.app.Activity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.InterstitialCallbacks
import com.explorestack.consent.Consent
import com.explorestack.consent.ConsentManager
import com.dorderia.watchfaces.android.App
import com.scottyab.rootbeer.RootBeer
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AdsHelper @Inject constructor(
    private val application: App,
    private val clickHelper: AdsClickHelper
) {
    val rootBeer: RootBeer by lazy { RootBeer(application.applicationContext) }

    /**
     * Starts from the consent status read at construction, but since it is a var, later initialize
     * calls use whatever value it holds then.
     */
    var consent = gConsent()

    private var onDone: (() -> Unit)? = null

    private fun gConsent(): Boolean {
        return ConsentManager.getInstance(application.applicationContext).consentStatus.let {
            // Only the personalized and partly personalized statuses give true; any other status
            // gives false.
            it == Consent.Status.PERSONALIZED || it == Consent.Status.PARTLY_PERSONALIZED
        }
    }

    fun initialize(activity: Activity) {
        if (notAllowed()) return
        Appodeal.initialize(activity, APP_KEY, 0, consent)
        Appodeal.setTesting(false)
    }

    /**
     * Any single failing condition blocks ads, and because || short-circuits, the root checks run
     * only after the install source and click helper both pass.
     */
    private fun notAllowed() = !InstallationHelper.installedFromMarket(application.applicationContext)
            || !clickHelper.canLoadAd() || rootBeer.isRooted || rootBeer.isRootedWithBusyBoxCheck

    private fun loadInterstitial(activity: Activity, showAfterLoad: Boolean = false) {
        Appodeal.initialize(activity, APP_KEY, Appodeal.INTERSTITIAL, consent)
        Appodeal.setInterstitialCallbacks(
            getCallback(
                if (showAfterLoad) activity else null
            )
        )
    }

    fun loadBanner(activity: Activity, viewId: Int) {
        if (notAllowed()) return
        Appodeal.setSmartBanners(true)
        Appodeal.setBannerViewId(viewId)
        Appodeal.initialize(activity, APP_KEY, Appodeal.BANNER, consent)
        Appodeal.show(activity, Appodeal.BANNER_VIEW)
    }

    fun showInterstitial(activity: Activity, onDone: (() -> Unit)? = null) {
        if (notAllowed()) {
            onDone?.invoke()
            return
        }
        // A second call made before the first one completes replaces the earlier callback.
        this.onDone = onDone
        // When nothing is loaded, the loaded callback later calls this method again, which then
        // finds the ad loaded and shows it.
        if (!Appodeal.isLoaded(Appodeal.INTERSTITIAL)) loadInterstitial(activity, true)
        else Appodeal.show(activity, Appodeal.INTERSTITIAL)
    }

    // A non-null activity means the interstitial is shown as soon as it has loaded
    private fun getCallback(activity: Activity? = null): InterstitialCallbacks {
        return object : InterstitialCallbacks {
            override fun onInterstitialLoaded(p0: Boolean) {
                print("Success")
                // Re-entering showInterstitial repeats the notAllowed check, and a callback that
                // has already run is null here, so nothing is shown.
                if (onDone != null && activity != null) showInterstitial(activity, onDone)
            }

            override fun onInterstitialFailedToLoad() {
                print("Failed")
                markDoneCallback()
            }

            override fun onInterstitialShown() {
                print("OnShown")
            }

            override fun onInterstitialShowFailed() {
                print("onFailed")
                markDoneCallback()
            }

            override fun onInterstitialClicked() {
                print("OnClick")
            }

            override fun onInterstitialClosed() {
                markDoneCallback()
            }

            override fun onInterstitialExpired() {
                markDoneCallback()
            }

        }
    }

    private fun markDoneCallback() {
        // Clearing the callback afterwards stops a later close or expiry event from running it a
        // second time.
        onDone?.invoke()
        onDone = null
    }

    companion object {
        private const val APP_KEY = "YOUR_APPODEAL_APP_KEY"
    }
}
