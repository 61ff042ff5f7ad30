package com.elrorel.miband.feature.install

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File

/** The install screen's copy into the companion apps' folders and where it stands. */
class InstallViewModel : ViewModel() {
    val installState = MutableStateFlow(InstallState.Idle)

    /** Copies each file into each folder; ends in Done, or Failed when a copy fails. */
    fun copyFiles(dirs: List<File>, files: List<String>) {
        installState.value = try {
            for (dir in dirs) {
                dir.mkdirs()
                files.forEach { File(it).copyTo(File(dir, File(it).name), overwrite = true) }
            }
            InstallState.Done
        } catch (e: Exception) {
            InstallState.Failed
        }
    }
}
