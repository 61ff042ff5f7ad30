/*
 * Checks the main catalog screen against the catalog server, which catalogStandIn selects before
 * each test. The server's faces.json holds three faces, and their captions, ordered by download
 * count, form mostDownloaded. Filters, sorting, dialogs and menu items are driven through
 * Robolectric and read back from the adapter's captions and from view visibility. start waits
 * until the grid has an adapter or the empty layout shows, because the catalog arrives
 * asynchronously.
 */
package com.elrorel.miband

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import appcore.AppContainer
import com.elrorel.miband.feature.detail.WatchDetailActivity
import com.elrorel.miband.feature.favourite.FavouriteActivity
import com.elrorel.miband.feature.main.activity.MainActivity
import com.elrorel.miband.model.WatchFace
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import types.WatchFaceListType

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Captions in falling order of the number after the dot (300, 120, 45), which is the grid's
     * default order.
     */
    private val mostDownloaded = listOf("Chen · 300", "Ana · 120", "Boris · 45")

    @Before
    fun catalogStandIn() = useCatalog()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Either outcome ends the wait, so the same helper works for the failing load.
        idleUntil { activity.binding.recyclerView.adapter != null || activity.binding.emptyLayout.visibility == View.VISIBLE }
        return activity
    }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun filterBy(activity: MainActivity, language: String) {
        shadowOf(activity).clickMenuItem(R.id.menu_filter)
        val dialog = latestAlert()
        // The dialog's first EditText takes the language; the positive button applies it.
        viewsOf<EditText>(dialog.window!!.decorView)[0].setText(language)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
    }

    @Test
    fun loadsTheCatalogMostDownloadedFirst() {
        // Stopping at create shows the progress bar before the load has run.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.binding.progressBar.visibility)
        controller.start().resume().visible()
        idleUntil { activity.binding.recyclerView.adapter != null }
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertEquals(mostDownloaded, captions(activity.binding.recyclerView))
    }

    @Test
    fun unreachableCatalogShowsTheEmptyState() {
        // Port 1 on localhost, where nothing is expected to answer, so the load fails.
        useCatalog("http://localhost:1/faces.json")
        val activity = start()
        assertEquals(View.VISIBLE, activity.binding.emptyLayout.visibility)
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
    }

    @Test
    fun filterShowsOnlyMatchingFacesAndNoMatchIsEmpty() {
        val activity = start()
        filterBy(activity, "russian")
        assertEquals(listOf("Boris · 45"), captions(activity.binding.recyclerView))
        // A language that no face has leaves nothing to show: the empty layout appears and the
        // grid hides.
        filterBy(activity, "Klingon")
        assertEquals(View.VISIBLE, activity.binding.emptyLayout.visibility)
        assertEquals(View.GONE, activity.binding.recyclerView.visibility)
    }

    @Test
    fun sortByDateShowsNewestFirst() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.menu_sort)
        // Item 1 of the sort dialog picks sorting by date, which gives a different order than
        // downloads do.
        latestAlert().listView.performItemClick(null, 1, 1)
        assertTrue(activity.filter.sortByDate)
        assertEquals(listOf("Chen · 300", "Boris · 45", "Ana · 120"), captions(activity.binding.recyclerView))
    }

    @Test
    fun homeDialogListsEveryFaceAndShowsThemAll() {
        val activity = start()
        filterBy(activity, "Russian")
        // The home dialog lists all three faces even while a language filter is set, and its
        // positive button clears the filter and restores the default order.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = latestAlert()
        assertEquals(listOf("Ana · 120", "Boris · 45", "Chen · 300"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals(null, activity.filter.language)
        assertEquals(mostDownloaded, captions(activity.binding.recyclerView))
    }

    @Test
    fun emptyStateButtonShowsEveryFaceAgain() {
        val activity = start()
        filterBy(activity, "Klingon")
        // The empty state's button must bring back every face in the default order.
        activity.binding.emptyButton.performClick()
        assertEquals(View.VISIBLE, activity.binding.recyclerView.visibility)
        assertEquals(mostDownloaded, captions(activity.binding.recyclerView))
    }

    @Test
    fun favouritesGetsEveryLoadedFace() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.menu_favourites)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FavouriteActivity::class.java.name, intent.component!!.className)
        // fav.list carries the loaded faces as JSON and is read back with the same Gson list type;
        // ids are compared sorted, so their order doesn't matter.
        val faces: List<WatchFace> = Gson().fromJson(intent.getStringExtra("fav.list"), WatchFaceListType().type)
        assertEquals(listOf(3, 1, 2).sorted(), faces.map { it.id }.sorted())
    }

    @Test
    fun premiumShowsWhileUnpaidAndOpensTheOffer() {
        val activity = start()
        // The premium item is visible while there is no purchase; an active purchase followed by
        // invalidateMenu hides it.
        val premium = activity.binding.bottomAppBar.menu.findItem(R.id.menu_premium)
        assertTrue(premium.isVisible)
        shadowOf(activity).clickMenuItem(R.id.menu_premium)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        AppContainer.Holder.get().billing.setActivePurchaseForTest(true)
        activity.invalidateMenu()
        idleUntil { true }
        assertFalse(activity.binding.bottomAppBar.menu.findItem(R.id.menu_premium).isVisible)
    }

    @Test
    fun backPressFollowsTheRateSettings() {
        val rate = AppContainer.Holder.get().rateSettings.preferences
        // Each row holds a rate mode, a stored intent and whether back should show the rate
        // dialog. VALIDATE_INTENT shows it only with "positive", ALL always, NONE never, and a
        // null mode also turns off rate_dialog_enabled.
        for ((mode, intent, rateShown) in listOf(
            Triple("VALIDATE_INTENT", "", false), Triple("VALIDATE_INTENT", "positive", true),
            Triple("ALL", "", true), Triple("NONE", "positive", false), Triple(null, "positive", false)
        )) {
            rate.edit().putString("rate_mode", mode).putString("rate_intent", intent).putBoolean("rate_dialog_enabled", mode != null).commit()
            // Reset so a dialog from an earlier pass isn't taken for this pass's dialog.
            ShadowDialog.reset()
            val activity = start()
            activity.onBackPressedDispatcher.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("$mode/$intent", rateShown, dialog?.isShowing == true)
            // Back either shows the dialog or finishes at once; when the dialog shows, dismissing
            // it must finish the screen too.
            assertEquals(!rateShown, activity.isFinishing)
            if (rateShown) {
                dialog!!.dismiss()
                idleUntil { true }
                assertTrue(activity.isFinishing)
            }
        }
    }

    @Test
    fun clickOnAFaceOpensItsDetail() {
        val activity = start()
        val recycler = activity.binding.recyclerView
        // Measuring and laying out the RecyclerView creates its children, so a view holder exists
        // for position 1.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WatchDetailActivity::class.java.name, intent.component!!.className)
        // Position 1 in the default order is the face with id 1, and its index is sent as the
        // string "1".
        assertEquals(1, (intent.getSerializableExtra("watch.face") as WatchFace).id)
        assertEquals("1", intent.getStringExtra("watch.index"))
    }
}
