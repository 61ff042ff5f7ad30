/*
 * Builds the dialog from its fragment arguments each time it is created, so the list and the
 * callback come back after recreation. Each row shows the same caption text as the grid.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.elrorel.miband.R
import com.elrorel.miband.model.WatchFace

/** Lists every face ("args.list"); its button runs "args.callback", which shows them all. */
class WatchedListDialog : DialogFragment() {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both casts are unchecked, and requireArguments() throws if no arguments were set before
        // the dialog is shown.
        val faces = requireArguments().getSerializable("args.list") as List<WatchFace>
        val callback = requireArguments().getSerializable("args.callback") as () -> Unit
        // The items have no click listener, so only the positive button runs the callback.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.all_faces)
            .setItems(faces.map { getString(R.string.face_caption, it.author, it.downloads) }.toTypedArray(), null)
            .setPositiveButton(R.string.show_all) { _, _ -> callback() }
            .create()
    }
}
