/*
 * Builds one EditText per filter property, prefilled from the current filter, and stacks them in a
 * vertical form inside an alert dialog. Only the positive button calls onApply; closing the dialog
 * any other way leaves the filter untouched.
 */
package filters

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.elrorel.miband.R
import com.elrorel.miband.model.WatchFilter

/** Edits language, watch type and author (an empty field matches all) and hands the new filter to onApply. */
class FilterDialog(private val context: Context, private val filter: WatchFilter, private val onApply: (WatchFilter) -> Unit) {
    fun show() {
        // The order of this list decides which field feeds which property when the texts are
        // destructured on apply.
        val fields = listOf(
            R.string.filter_language to filter.language,
            R.string.filter_watch_type to filter.watchType,
            R.string.filter_author to filter.author
        ).map { (hint, value) -> EditText(context).apply { setHint(hint); setText(value) } }
        val form = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; fields.forEach { addView(it) } }
        AlertDialog.Builder(context)
            .setTitle(R.string.menu_filter)
            .setView(form)
            .setPositiveButton(R.string.apply) { _, _ ->
                val (language, watchType, author) = fields.map { it.text.toString().trim().ifEmpty { null } }
                // Input that was empty or only spaces has already become null at this point. copy
                // keeps the filter's other properties and leaves the passed filter unchanged.
                onApply(filter.copy(language = language, watchType = watchType, author = author))
            }
            .show()
    }
}
