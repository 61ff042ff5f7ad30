/*
 * Shows for the long duration, with the icon drawn on the left of the message.
 */
package ui

import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.google.android.material.snackbar.Snackbar

/** A snackbar with text and an icon before it. */
fun View.showSnackbar(@DrawableRes icon: Int, text: String) {
    val snackbar = Snackbar.make(this, text, Snackbar.LENGTH_LONG)
    // The text view is found by the Material library's own id; !! throws if it is absent.
    snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!
        .setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    snackbar.show()
}
