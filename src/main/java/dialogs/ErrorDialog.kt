package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elrorel.miband.R

/** An error with its title and message; OK runs onClose. */
class ErrorDialog(context: Context, title: String, message: String, onClose: () -> Unit) : AlertDialog(context) {
    init {
        setTitle(title)
        setMessage(message)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok)) { _, _ -> onClose() }
    }
}
