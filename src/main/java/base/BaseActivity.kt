/*
 * Each screen built on this class gets its own favourite and download helpers, created along with
 * the activity. A back-press callback registered in onCreate turns every back press into a call to
 * closeScreen(), which subclasses can override.
 */
package base

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import favourites.FavouriteHelper
import helpers.DownloadHelper

/** The screens' base: favourites and downloads, and a back press that goes through closeScreen(). */
open class BaseActivity : AppCompatActivity() {
    @JvmField
    val favHelper = FavouriteHelper(this)

    @JvmField
    val downloadHelper = DownloadHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is enabled from the start and tied to this activity's lifecycle, so the
        // dispatcher removes it when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = closeScreen()
        })
    }

    open fun closeScreen() = finish()

    /**
     * This goes through the dispatcher rather than calling finish(), so a programmatic back ends
     * in closeScreen() just like the system back.
     */
    fun navigateBack() = onBackPressedDispatcher.onBackPressed()
}
