/*
 * Shows one text field and a Save button. The button's listener is attached in onShow, which
 * replaces the default click-then-dismiss behaviour. An empty entry keeps the dialog open with an
 * error, while a valid key is stored in the package-named preferences before onSaved runs.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.elrorel.miband.R

/** Asks for the band's encryption key and keeps it as "encryption_key"; an empty key is refused. */
class EncryptionKeyDialog(context: Context, onSaved: () -> Unit) : AlertDialog(context) {
    private val input = EditText(context).apply { id = android.R.id.edit; setHint(R.string.encryption_key) }

    init {
        setTitle(R.string.encryption_key)
        setView(input)
        // The listener is null here because the real one can only be attached after the button
        // exists, once the dialog is shown.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.save), null as DialogInterface.OnClickListener?)
        setOnShowListener {
            getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Trimming means " abc " is stored as "abc", and an entry of only spaces counts as
                // empty.
                val key = input.text.toString().trim()
                if (key.isEmpty()) {
                    input.error = context.getString(R.string.error_empty_key)
                } else {
                    context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putString("encryption_key", key).apply()
                    // Dismissing happens before onSaved, so the callback runs with the dialog
                    // already closed.
                    dismiss()
                    onSaved()
                }
            }
        }
    }
}
