/*
 * Runs the favourites and detail screens under Robolectric, with face files addressed from
 * CatalogServer's base address. Each test first writes liked ids into FavouriteHelper's
 * preferences, then builds an activity from an Intent carrying faces as extras. It then checks
 * views, stored ids, logs, toasts and the next started activity. The download tests use idleUntil
 * to wait until the download has ended before asserting.
 */
package com.elrorel.miband

import android.content.Intent
import android.view.View
import com.elrorel.miband.feature.detail.WatchDetailActivity
import com.elrorel.miband.feature.favourite.FavouriteActivity
import com.elrorel.miband.feature.install.InstallActivity
import com.elrorel.miband.model.WatchFace
import com.google.gson.Gson
import favourites.FavouriteHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FavouriteAndDetailTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The gif, bin and info URLs are all derived from the id, so a face's files are found by id
     * alone.
     */
    private fun face(id: Int, base: String = CatalogServer.base(catalog)) =
        WatchFace(id, "$base/files/$id.gif", "$base/files/$id.bin", "$base/files/$id.txt", "English", "Band 7", "Ana", 1, 2)

    /**
     * With no ids this stores an empty JSON list. commit writes synchronously, so the activity
     * built next already sees the ids.
     */
    private fun favourites(vararg ids: Int) = FavouriteHelper(app).prefs.edit().putString("fav.ids", Gson().toJson(ids.toList())).commit()

    /**
     * The index extra is passed as the string "0".
     */
    private fun detail(face: WatchFace) = Robolectric.buildActivity(WatchDetailActivity::class.java,
        Intent(app, WatchDetailActivity::class.java).putExtra("watch.face", face).putExtra("watch.index", "0")).setup()

    @Test
    fun favouritesShowOnlyLikedFacesAndRecheckOnResume() {
        favourites(2)
        val intent = Intent(app, FavouriteActivity::class.java).putExtra("fav.list", Gson().toJson(listOf(face(1), face(2))))
        val controller = Robolectric.buildActivity(FavouriteActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.binding.recyclerView.visibility)
        // A single caption means face 1, which is not liked, was left out of the list.
        assertEquals(listOf("Ana · 2"), captions(activity.binding.recyclerView))
        // Clearing the favourites and then pausing and resuming checks that the screen reads the
        // liked ids again on resume and falls back to the empty state.
        favourites()
        controller.pause().resume()
        assertEquals(View.VISIBLE, activity.binding.emptyLayout.visibility)
        assertEquals(View.GONE, activity.binding.recyclerView.visibility)
    }

    @Test
    fun favouritesWithoutAListShowTheEmptyState() {
        favourites(1)
        // Both a missing list extra and an empty string must end in the empty state with the
        // progress bar hidden, even though id 1 is liked.
        for (intent in listOf(Intent(app, FavouriteActivity::class.java), Intent(app, FavouriteActivity::class.java).putExtra("fav.list", ""))) {
            val activity = Robolectric.buildActivity(FavouriteActivity::class.java, intent).setup().get()
            assertEquals(View.VISIBLE, activity.binding.emptyLayout.visibility)
            assertEquals(View.GONE, activity.binding.progressBar.visibility)
        }
    }

    @Test
    fun detailShowsChipsAndTheFavouriteHeart() {
        favourites(1)
        val activity = detail(face(1)).get()
        assertEquals(listOf("English", "Band 7", "Ana"), listOf(activity.binding.languageGroup, activity.binding.watchTypeGroup, activity.binding.authorGroup).flatMap { texts(it) })
        assertEquals(1, activity.binding.likeCard.tag)
        // createdFromResId tells which drawable resource the heart icon was built from.
        assertEquals(R.drawable.im_heart_filled, shadowOf(activity.binding.likeIcon.drawable).createdFromResId)
    }

    @Test
    fun likeAddsTheIdOnceAndUnlikeRemovesIt() {
        val activity = detail(face(3)).get()
        activity.binding.likeCard.performClick()
        // Starting with no favourites, a single click stores exactly one id.
        assertEquals(listOf(3), FavouriteHelper(app).getFavouriteIds())
        assertEquals(R.drawable.im_heart_filled, shadowOf(activity.binding.likeIcon.drawable).createdFromResId)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "watch_face_liked" })
        // Advancing the main looper by 800 ms lets the delayed work run; by then exactly one entry
        // under the Ads tag is expected.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800))
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size)
        activity.binding.likeCard.performClick()
        // A second click removes the id again and the icon returns to the empty heart.
        assertEquals(emptyList<Int>(), FavouriteHelper(app).getFavouriteIds())
        assertEquals(R.drawable.im_heart, shadowOf(activity.binding.likeIcon.drawable).createdFromResId)
    }

    @Test
    fun downloadFetchesTheThreeFilesAndOpensTheInstall() {
        val activity = detail(face(2)).get()
        activity.binding.downloadButton.performClick()
        // The dialog must be showing right after the click and closed once the install screen has
        // been started.
        assertTrue(activity.downloadDialog!!.isShowing)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertFalse(activity.downloadDialog!!.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(InstallActivity::class.java.name, intent.component!!.className)
        // The files land in a watchfaces folder under the external files directory, each named
        // after the last segment of its URL, so face 2's bin becomes 2.bin.
        val dir = File(activity.getExternalFilesDir(null), "watchfaces")
        assertEquals(File(dir, "2.bin").path, intent.getStringExtra("bin_path"))
        // Comparing the bytes with the stub checks that the whole file was copied, not only that
        // it exists.
        assertEquals(File("stubs/catalog/files/2.bin").readBytes().toList(), File(intent.getStringExtra("bin_path")!!).readBytes().toList())
        assertTrue(File(intent.getStringExtra("gif_path")!!).exists() && File(intent.getStringExtra("info_path")!!).exists())
    }

    @Test
    fun failedDownloadClosesTheDialogAndTellsTheUser() {
        // The assertions expect a download for id 9 to fail.
        val activity = detail(face(9)).get()
        activity.binding.downloadButton.performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.downloadDialog!!.isShowing)
        // After a failure no activity may have been started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun homeGoesBack() {
        val activity = detail(face(1)).get()
        // The toolbar's home item is expected to finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun detailWithoutExtrasShowsNoFace() {
        // Without extras no chips are added, and clicks on like and download must neither store an
        // id nor open a dialog.
        val activity = Robolectric.buildActivity(WatchDetailActivity::class.java).setup().get()
        assertEquals(0, activity.binding.languageGroup.childCount)
        activity.binding.likeCard.performClick()
        activity.binding.downloadButton.performClick()
        assertEquals(emptyList<Int>(), FavouriteHelper(app).getFavouriteIds())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
