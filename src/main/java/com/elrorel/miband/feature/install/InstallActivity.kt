/*
 * Installs a watch face onto the selected band, either by copying three files into companion app
 * folders through InstallViewModel, or by starting BleService with the binary path and following
 * its progress over local broadcasts. onCreate reads the three file paths from intent extras,
 * registers installReceiver, sets the title text, builds the permission requesters and observes
 * installState. The install button runs requestBluetoothAndStart, which checks the companion apps
 * and permissions, may show a device-specific dialog, then calls startInstallService.
 * installReceiver then updates or dismisses the installDialog that startInstallService created, so
 * both sides share that field.
 */
package com.elrorel.miband.feature.install

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.elrorel.miband.MiBandApp
import com.elrorel.miband.R
import com.elrorel.miband.bluetooth.BleService
import com.elrorel.miband.databinding.ActivityInstallBinding
import com.zipoapps.permissions.MultiplePermissionsRequester
import com.zipoapps.permissions.PermissionRequester
import device.Device
import dialogs.EncryptionKeyDialog
import dialogs.ErrorDialog
import dialogs.PairingDialog
import dialogs.PairingRequiredDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.getSelectedDevice
import ui.showSnackbar
import utils.logEvent
import utils.openStorageSettings
import utils.requestMultiplePermissions
import utils.showDelayedRedirect
import java.io.File

class InstallActivity : AppCompatActivity() {
    private lateinit var binding: ActivityInstallBinding

    /**
     * Filled from the "bin_path", "gif_path" and "info_path" extras in onCreate; installWatchFace
     * copies all three, while startInstallService passes only binPath to BleService.
     */
    private lateinit var binPath: String
    private lateinit var gifPath: String
    private lateinit var infoPath: String

    private lateinit var appTitle: String

    /**
     * Created in onCreate only on Q and below, and installWatchFace reads it only behind the same
     * SDK check.
     */
    private lateinit var storagePermissionRequester: PermissionRequester

    /**
     * Written by checkRequiredApps; each flag is true only when its package is installed and the
     * selected device belongs to that package's device list.
     */
    private var hasXiaomiWearable = false
    private var hasXiaomiHealth = false

    /**
     * Kept so each dialog is built once and reused. The receiver dismisses and clears
     * installDialog and errorDialog.
     */
    private var encryptionKeyDialog: Dialog? = null
    private var pairingDialog: Dialog? = null
    private var errorDialog: Dialog? = null
    private var installDialog: PairingDialog? = null

    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    private val viewModel: InstallViewModel by viewModels()

    /**
     * Preferences file named after the package; requestBluetoothAndStart reads "encryption_key"
     * from it.
     */
    private val sharedPreferences by lazy {
        getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, so the catch turns that
     * into false. For example, DualAppBand with both packages installed sets both flags. This
     * returns false and shows a snackbar only when neither flag is set.
     */
    private fun checkRequiredApps(): Boolean {
        hasXiaomiWearable = try {
            packageManager.getPackageInfo("com.xiaomi.wearable", 0)
            getSelectedDevice(this) in listOf(
                Device.PairingDualAppBand, Device.DualAppBand, Device.MiFitnessBand
            )
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        hasXiaomiHealth = try {
            packageManager.getPackageInfo("com.xiaomi.hm.health", 0)
            getSelectedDevice(this) in listOf(
                Device.ZeppLifeBand, Device.ZeppLifeBand2, Device.PairingDualAppBand, Device.DualAppBand
            )
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        if (!hasXiaomiWearable && !hasXiaomiHealth) {
            binding.root.showSnackbar(R.drawable.ic_error, getString(R.string.error_no_xiaomi_apps))
            return false

        }
        return true
    }


    private fun installWatchFace() {
        if (!checkRequiredApps()) return

        // On Q and below, writing to shared external storage needs a runtime grant. On grant this
        // method runs again from the top, repeating the app check. A denial opens storage settings
        // and a permanent denial closes the activity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            val requester = storagePermissionRequester
            if (!requester.isPermissionGranted()) {
                requester.onPermissionGranted = {
                    installWatchFace()
                }
                requester.onPermissionDenied = {
                    openStorageSettings(this)
                }
                requester.onPermissionPermanentlyDenied = {
                    finish()
                }
                requester.request()
                return
            }
        }

        // Holds one folder per true flag, so there are one or two entries once checkRequiredApps
        // has passed.
        val destinationDirs = ArrayList<File>().apply {
            if (hasXiaomiWearable) {
                add(File("${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.xiaomi.wearable/files/WatchFace"))
            }
            if (hasXiaomiHealth) {
                add(File("${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.xiaomi.hm.health/files/watch_skin_file/59"))
            }
        }

        val files = listOf(binPath, gifPath, infoPath)
        // Loading is set before the copy starts so the observer in onCreate shows the progress bar
        // at once. The copy runs on the IO dispatcher in the view model's scope, which is tied to
        // the view model's lifetime rather than the activity's.
        viewModel.installState.value = InstallState.Loading
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.copyFiles(destinationDirs, files)
        }
    }

    private fun startInstallService() {
        // Non-cancellable, so the user cannot dismiss it while the transfer runs. Only
        // installReceiver or the failure branch below dismisses it.
        installDialog = PairingDialog(this).apply {
            setCancelable(false)
        }
        installDialog?.show()

        val intent = Intent(this, BleService::class.java).apply {
            putExtra("path", binPath)
        }

        try {
            // From O onward the service is started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        } catch (e: Exception) {
            // If the start throws, the dialog is removed and cleared so no stale progress dialog
            // stays on screen.
            installDialog?.dismiss()
            installDialog = null
            binding.root.showSnackbar(R.drawable.ic_error, getString(R.string.error_internet))
        }
    }

    private lateinit var bluetoothPermissionsRequester: MultiplePermissionsRequester

    private fun requestBluetoothAndStart() {
        if (!checkRequiredApps()) return

        val requester = bluetoothPermissionsRequester
        if (!requester.isPermissionGranted()) {
            // When permissions are missing, the grant callback runs installWatchFace, the
            // file-copy path, rather than startInstallService.
            requestMultiplePermissions(this, bluetoothPermissionsRequester) { installWatchFace() }
        } else {
            // some devices need extra setup before installing over bluetooth
            when (getSelectedDevice(this)) {
                Device.MiFitnessBand -> {
                    // check encryption key
                    if (sharedPreferences.getString("encryption_key", null) != null) {
                        startInstallService()
                    } else {
                        if (encryptionKeyDialog == null) {
                            encryptionKeyDialog = EncryptionKeyDialog(this) {
                                startInstallService()
                            }
                        }
                        encryptionKeyDialog?.show()
                    }
                }

                // This device always shows the pairing-required dialog first, which starts the
                // service from its callback.
                Device.PairingDualAppBand -> {
                    if (pairingDialog == null) {
                        pairingDialog = PairingRequiredDialog(this) {
                            startInstallService()
                        }
                    }
                    pairingDialog?.show()
                }

                else -> startInstallService()
            }
        }
    }

    /**
     * Handles only the three actions in the filter registered in onCreate. A null intent is
     * ignored.
     */
    private val installReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                "com.elrorel.miband.ACTION_WATCH_FACE_INSTALLED" -> {
                    installDialog?.dismiss()
                    installDialog = null
                    binding.root.showSnackbar(R.drawable.ic_check, getString(R.string.status_done))
                    showDelayedRedirect(this@InstallActivity, 1500)
                    logEvent("watch_face_installed_bluetooth")
                }

                "com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_PROGRESS" -> {
                    installDialog?.let {
                        // The extra is a fraction. For example, 0.42 becomes 42.0 and then 42 on
                        // the bar. A missing extra gives 0.
                        val progress = intent.getDoubleExtra("progress", 0.0) * 100
                        it.binding.progressBar.progress = progress.toInt()
                    }
                }

                "com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_FAILED" -> {
                    // A missing extra yields defaultCode 0, which has no case below and falls to
                    // the generic error string.
                    val errorCode = intent.getIntExtra("error_code", defaultCode)
                    val errorMessage = when(errorCode){
                        1 -> getString(R.string.error_device_unsupported)
                        2 -> getString(R.string.error_could_not_send_settings)
                        4 -> getString(R.string.error_device_not_connected)
                        5 -> getString(R.string.error_device_already_connected)
                        3 -> getString(R.string.error_register_device_request)
                        22 -> getString(R.string.authorization_failed)
                        else -> getString(R.string.error)
                    }

                    installDialog?.dismiss()
                    installDialog = null
                    // Any earlier error dialog is dismissed before a new one replaces it, so at
                    // most one is shown. ErrorDialogListener receives the raw code.
                    errorDialog?.dismiss()
                    errorDialog = ErrorDialog(
                        this@InstallActivity,
                        getString(R.string.error_title),
                        errorMessage,
                        ErrorDialogListener(this@InstallActivity, errorCode)
                    ).also { dialog -> dialog.show()
                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInstallBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }

        // All three path extras are required. If any is absent, a toast is shown and finish is
        // called.
        if (!intent.hasExtra("bin_path") || !intent.hasExtra("gif_path") || !intent.hasExtra("info_path")) {
            Toast.makeText(this, R.string.error_missing_files, Toast.LENGTH_SHORT).show()
            finish()
        } else {
            binPath = intent.getStringExtra("bin_path")!!
            gifPath = intent.getStringExtra("gif_path")!!
            infoPath = intent.getStringExtra("info_path")!!
        }

        val filter = IntentFilter().apply {
            addAction("com.elrorel.miband.ACTION_WATCH_FACE_INSTALLED")
            addAction("com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_FAILED")
            addAction("com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_PROGRESS")
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. onDestroy unregisters
        // this same receiver.
        ContextCompat.registerReceiver(this, installReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // companion app name(s) for the selected device
        val brand: Device = (application as MiBandApp).getDevice()
        // The when covers every Device value, so it needs no else. For example, DualAppBand
        // produces the first brand string, the connection word and the short app name joined with
        // spaces.
        appTitle = when (brand) {
            Device.MiFitnessBand -> getString(R.string.brand_realme)
            Device.PairingDualAppBand, Device.DualAppBand -> "${getString(R.string.brand_realme)} ${getString(R.string.connection_through)} ${getString(R.string.app_name_short)}"
            Device.ZeppLifeBand, Device.ZeppLifeBand2 -> getString(R.string.app_name_short)
        }

        binding.title.text = getString(R.string.title_which_app, appTitle)
        binding.subtitle.text = getString(R.string.subtitle_which_app, appTitle)

        // The hint is shown only on Q and below, the same range that asks for storage permission.
        binding.bluetoothHint.isVisible = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q

        // Sets the two flags early and shows the snackbar now if no companion app qualifies.
        checkRequiredApps()
        // permissions
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            storagePermissionRequester = PermissionRequester(this)
        }
        // From S onward only BLUETOOTH_CONNECT is requested, plus POST_NOTIFICATIONS from Tiramisu
        // onward. Older releases request the legacy Bluetooth pair and fine location.
        bluetoothPermissionsRequester = MultiplePermissionsRequester(this, buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(Manifest.permission.BLUETOOTH_CONNECT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    add(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                add(Manifest.permission.BLUETOOTH)
                add(Manifest.permission.BLUETOOTH_ADMIN)
                add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }.toTypedArray())


        // Collected in lifecycleScope, so observation stops when the activity is destroyed. The
        // bar is visible only in the Loading state.
        lifecycleScope.launch {
            viewModel.installState.collect { state ->
                binding.progressBar.isVisible = state == InstallState.Loading
            }
        }
        binding.closeButton.setOnClickListener {
            finish()
        }
        binding.installButton.setOnClickListener {
            requestBluetoothAndStart()
        }
        binding.retryButton.setOnClickListener {
            // Re-runs the app check, so installing a companion app and tapping retry refreshes
            // both flags.
            checkRequiredApps()
        }

        // Registered in onCreate, since result launchers must be registered before the activity
        // starts. Any result re-runs the app check.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkRequiredApps()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(installReceiver)
    }

    companion object {
        /**
         * Fallback passed to getIntExtra for "error_code"; no case in the receiver matches it, so
         * the generic message is shown.
         */
        const val defaultCode = 0
    }
}
