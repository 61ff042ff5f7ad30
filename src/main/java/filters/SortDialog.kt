/*
 * Offers two choices with the current order checked. Unlike FilterDialog, a tap changes the given
 * filter in place, so onSorted sees the new order on that same object.
 */
package filters

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.elrorel.miband.R
import com.elrorel.miband.model.WatchFilter

/** Switches the filter between most downloaded and newest first, then runs onSorted. */
class SortDialog(private val context: Context, private val filter: WatchFilter, private val onSorted: () -> Unit) {
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.menu_sort)
            .setSingleChoiceItems(arrayOf(context.getString(R.string.sort_downloads), context.getString(R.string.sort_newest)),
                if (filter.sortByDate) 1 else 0) { dialog, which ->
                filter.sortByDate = which == 1
                // A single tap both chooses and closes; there is no confirm button.
                dialog.dismiss()
                onSorted()
            }
            .show()
    }
}
