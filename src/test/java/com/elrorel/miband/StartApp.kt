/*
 * Prints a text view of the main screen after the catalog loads or fails: the screen title, the
 * titles of the visible bottom-bar menu items, then each face caption or the empty layout's texts.
 * It waits with the same two-outcome condition as MainActivityTest and stops the shared server at
 * the end.
 */
package com.elrorel.miband

import android.view.View
import com.elrorel.miband.feature.main.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's start command: starts the app under Robolectric with the catalog stand-in and prints the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        useCatalog()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val binding = activity.binding
        idleUntil { binding.recyclerView.adapter != null || binding.emptyLayout.visibility == View.VISIBLE }
        val menu = binding.bottomAppBar.menu
        println("== ${activity.title} ==")
        println("Menu: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title.toString() })
        if (binding.recyclerView.visibility == View.VISIBLE) captions(binding.recyclerView).forEach { println("  [face] $it") }
        else println("  " + texts(binding.emptyLayout).joinToString(" | "))
        catalog.stop(0)
    }
}
