package dialogs

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** Shows the transfer to the band; binding.progressBar runs from 0 to 100. */
class PairingDialog(context: Context) : Dialog(context) {
    class Binding(val progressBar: ProgressBar)

    val binding = Binding(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 })

    init {
        setContentView(binding.progressBar)
    }
}
