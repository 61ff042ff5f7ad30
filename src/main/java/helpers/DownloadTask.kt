package helpers

import com.elrorel.miband.model.WatchFace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

/**
 * Downloads the face's bin, gif and info into dir, then opens the install screen; onDone gets
 * whether all three arrived, and a failure is shown to the user.
 */
class DownloadTask(
    private val dir: File,
    private val face: WatchFace,
    private val helper: DownloadHelper,
    private val onDone: (Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val files = try {
            withContext(Dispatchers.IO) { listOf(face.bin, face.gif, face.info).map { download(it!!) } }
        } catch (e: Exception) {
            null
        }
        onDone(files != null)
        if (files == null) helper.showFailure() else helper.openInstall(files[0], files[1], files[2])
    }

    private fun download(url: String): File {
        dir.mkdirs()
        val file = File(dir, url.substringAfterLast('/'))
        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }
}
