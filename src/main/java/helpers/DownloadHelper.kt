package helpers

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.elrorel.miband.R
import com.elrorel.miband.feature.install.InstallActivity
import java.io.File

/** Runs a screen's downloads in its lifecycle and hands the files on to the install screen. */
class DownloadHelper(private val activity: AppCompatActivity) {
    val scope get() = activity.lifecycleScope

    fun openInstall(bin: File, gif: File, info: File) = activity.startActivity(
        Intent(activity, InstallActivity::class.java)
            .putExtra("bin_path", bin.absolutePath)
            .putExtra("gif_path", gif.absolutePath)
            .putExtra("info_path", info.absolutePath)
    )

    fun showFailure() = Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_LONG).show()
}
