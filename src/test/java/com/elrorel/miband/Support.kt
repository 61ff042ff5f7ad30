package com.elrorel.miband

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapters.FaceAdapter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.settings

/** The catalog stand-in, one per test sandbox, on a free port. */
val catalog by lazy { CatalogServer.start(0) }

/** Points the app's catalog setting at the stand-in (or at another URL). */
fun useCatalog(url: String = CatalogServer.base(catalog) + "/faces.json") {
    settings(RuntimeEnvironment.getApplication()).edit().putString("catalog_url", url).commit()
}

/** Runs the main looper until the condition holds (work on other threads may post to it). */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}

/** The captions the grid shows, in order. */
fun captions(recycler: RecyclerView): List<String> {
    val adapter = recycler.adapter as FaceAdapter
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(recycler, 0)
        adapter.bindViewHolder(holder, position)
        holder.caption.text.toString()
    }
}

/** Every view under root, in layout order. */
fun allViews(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

inline fun <reified T : View> viewsOf(root: View) = allViews(root).filterIsInstance<T>()

fun texts(root: View) = viewsOf<TextView>(root).map { it.text.toString() }
