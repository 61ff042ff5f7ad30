package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elrorel.miband.R

/** Asks the user to pair the band before a Bluetooth install; Continue runs onContinue. */
class PairingRequiredDialog(context: Context, onContinue: () -> Unit) : AlertDialog(context) {
    init {
        setMessage(context.getString(R.string.pairing_required))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.continue_install)) { _, _ -> onContinue() }
    }
}
