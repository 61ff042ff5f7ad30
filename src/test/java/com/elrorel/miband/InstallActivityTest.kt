/*
 * Drives InstallActivity through device types, installed companion packages, permission grants and
 * broadcasts from the install service. select saves the device name and installs empty packages
 * under the given names; start writes three small files into filesDir and opens the screen with
 * their paths, so select must come before start for the screen to see the device. After the
 * install button, the tests check one of two outcomes: the install service started with the bin
 * path, read back by startedPath, or the files copied into the companions' folders in external
 * storage, with key, pairing or permission dialogs in between depending on the device. Broadcasts
 * sent through send play the service's side, so the screen's reactions can be checked without
 * running the service.
 */
package com.elrorel.miband

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.elrorel.miband.bluetooth.BleService
import com.elrorel.miband.feature.install.InstallActivity
import com.elrorel.miband.feature.install.InstallState
import com.elrorel.miband.feature.install.InstallViewModel
import com.elrorel.miband.feature.main.activity.MainActivity
import device.Device
import dialogs.EncryptionKeyDialog
import dialogs.PairingDialog
import dialogs.PairingRequiredDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import settings.settings
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InstallActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * withoutBluetoothPermissionTheFilesAreCopiedOnceGranted expects the screen to request exactly
     * these two permissions, in this order.
     */
    private val bluetooth = arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)

    private fun select(device: Device, vararg companions: String) {
        settings(app).edit().putString("device", device.name).commit()
        // Installed packages stay installed for the rest of the test, so a later select only adds
        // to them.
        companions.forEach { name -> shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name }) }
    }

    private fun start(): InstallActivity {
        // Each file's text is its own name; the copy checks compare file names only.
        val files = listOf("face.bin", "face.gif", "face.txt").map { File(app.filesDir, it).apply { writeText(it) } }
        val intent = Intent(app, InstallActivity::class.java)
            .putExtra("bin_path", files[0].path).putExtra("gif_path", files[1].path).putExtra("info_path", files[2].path)
        return Robolectric.buildActivity(InstallActivity::class.java, intent).setup().get()
    }

    private fun shows(activity: InstallActivity, text: Int): Boolean {
        // An already-true condition just pumps the main looper once before the view texts are
        // read.
        idleUntil { true }
        return app.getString(text) in texts(activity.window.decorView)
    }

    private fun install(activity: InstallActivity) {
        activity.findViewById<View>(R.id.installButton)!!.performClick()
        idleUntil { true }
    }

    private fun installWithBluetooth(device: Device, companion: String): InstallActivity {
        select(device, companion)
        shadowOf(app).grantPermissions(*bluetooth)
        return start().also { install(it) }
    }

    /**
     * Returns the path extra only if the next started service is BleService, and null otherwise;
     * Robolectric removes that start from its queue, so each start is seen once.
     */
    private fun startedPath() = shadowOf(app).nextStartedService?.takeIf { it.component!!.className == BleService::class.java.name }?.getStringExtra("path")

    private fun send(action: String, extra: Intent.() -> Unit = {}) {
        // setPackage limits delivery to this app.
        app.sendBroadcast(Intent("com.elrorel.miband.ACTION_WATCH_FACE_$action").setPackage(app.packageName).apply(extra))
        idleUntil { true }
    }

    /** Grants what the screen asked for last, through the system's reply to its request. */
    private fun grantRequested(activity: InstallActivity): List<String> {
        // The permission request shows up as an activity started for result; its names are granted
        // in the shadow app and sent back as an all-granted result, so the screen's result
        // callback runs.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        shadowOf(app).grantPermissions(*names)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
        return names.toList()
    }

    @Test
    fun missingFilesCloseTheScreen() {
        // With no extras at all, the screen must toast and finish.
        val activity = Robolectric.buildActivity(InstallActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.error_missing_files), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun titleNamesTheCompanionAppOfEachDevice() {
        // The name expected in the title and subtitle for each device; two of the devices accept
        // either companion.
        val titles = mapOf(Device.MiFitnessBand to "Mi Fitness", Device.PairingDualAppBand to "Mi Fitness or Zepp Life",
            Device.DualAppBand to "Mi Fitness or Zepp Life", Device.ZeppLifeBand to "Zepp Life", Device.ZeppLifeBand2 to "Zepp Life")
        for ((device, name) in titles) {
            select(device)
            val activity = start()
            assertEquals(app.getString(R.string.title_which_app, name), activity.findViewById<TextView>(R.id.title)!!.text.toString())
            assertEquals(app.getString(R.string.subtitle_which_app, name), activity.findViewById<TextView>(R.id.subtitle)!!.text.toString())
        }
    }

    @Test
    fun companionCheckCountsOnlyTheAppsOfTheDevice() {
        // Only a package that doesn't count for this device is installed, so the error must show.
        // Switching to DualAppBand, which accepts that package, and retrying lets the install
        // start the service.
        select(Device.ZeppLifeBand, "com.xiaomi.wearable")
        val activity = start()
        assertTrue(shows(activity, R.string.error_no_xiaomi_apps))
        select(Device.DualAppBand)
        shadowOf(app).grantPermissions(*bluetooth)
        activity.findViewById<View>(R.id.retryButton)!!.performClick()
        install(activity)
        assertEquals(File(app.filesDir, "face.bin").path, startedPath())
        activity.findViewById<View>(R.id.closeButton)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun miFitnessBandAsksForTheKeyFirst() {
        // Pressing the positive button with an empty field keeps the dialog open and starts
        // nothing. After a key is typed, the key is saved under encryption_key in the
        // package-named preferences, the service starts and a PairingDialog follows.
        val activity = installWithBluetooth(Device.MiFitnessBand, "com.xiaomi.wearable")
        val dialog = ShadowDialog.getLatestDialog() as EncryptionKeyDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(null, startedPath())
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText("0123abcd")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("0123abcd", activity.getSharedPreferences(app.packageName, 0).getString("encryption_key", null))
        assertEquals(File(app.filesDir, "face.bin").path, startedPath())
        assertTrue(ShadowDialog.getLatestDialog() is PairingDialog)
    }

    @Test
    fun pairingDualAppBandAsksForPairingFirst() {
        // The service isn't started until the positive button of the pairing-required dialog is
        // pressed.
        installWithBluetooth(Device.PairingDualAppBand, "com.xiaomi.hm.health")
        assertEquals(null, startedPath())
        (ShadowDialog.getLatestDialog() as PairingRequiredDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals(File(app.filesDir, "face.bin").path, startedPath())
    }

    @Test
    fun serviceBroadcastsReachTheScreen() {
        val activity = installWithBluetooth(Device.DualAppBand, "com.xiaomi.hm.health")
        val pairing = ShadowDialog.getLatestDialog() as PairingDialog
        // A progress of 0.37 must set the pairing dialog's bar to 37, so the fraction is scaled by
        // 100.
        send("INSTALL_PROGRESS") { putExtra("progress", 0.37) }
        assertEquals(37, pairing.binding.progressBar.progress)
        // INSTALLED closes the pairing dialog, shows the done status and logs analytics. The
        // screen opens MainActivity and finishes only after the looper clock has advanced 1.5 s.
        send("INSTALLED")
        assertFalse(pairing.isShowing)
        assertTrue(shows(activity, R.string.status_done))
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "watch_face_installed_bluetooth" })
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failureCodesShowTheirMessage() {
        select(Device.ZeppLifeBand2, "com.xiaomi.hm.health")
        val activity = start()
        // Codes 1 to 5 and 22 each have their own message; 7 is expected to show the generic error
        // text.
        val messages = mapOf(1 to R.string.error_device_unsupported, 2 to R.string.error_could_not_send_settings,
            3 to R.string.error_register_device_request, 4 to R.string.error_device_not_connected,
            5 to R.string.error_device_already_connected, 22 to R.string.authorization_failed, 7 to R.string.error)
        for ((code, message) in messages) {
            send("INSTALL_FAILED") { putExtra("error_code", code) }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        }
    }

    @Test
    fun androidTenAsksForStorageBeforeTheCopy() {
        // SDK_INT is forced to Q (Android 10) for this test and set back to 35 in finally, so
        // later tests in the same sandbox don't see Q.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            select(Device.MiFitnessBand, "com.xiaomi.wearable")
            // The app's own signature permission, which a device grants at install
            shadowOf(app).grantPermissions("${app.packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION")
            val activity = start()
            install(activity)
            // The first request's names aren't checked. The second must be exactly the storage
            // write permission, and once it is granted the state has to reach Done.
            grantRequested(activity)
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), grantRequested(activity))
            val state = ViewModelProvider(activity)[InstallViewModel::class.java].installState
            idleUntil { state.value == InstallState.Done }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun withoutBluetoothPermissionTheFilesAreCopiedOnceGranted() {
        select(Device.DualAppBand, "com.xiaomi.wearable", "com.xiaomi.hm.health")
        val activity = start()
        install(activity)
        // With no Bluetooth permission granted, the screen requests both permissions; once they
        // are granted it copies the files, and startedPath below confirms the service never
        // started.
        assertEquals(bluetooth.toList(), grantRequested(activity))
        val state = ViewModelProvider(activity)[InstallViewModel::class.java].installState
        idleUntil { state.value == InstallState.Done }
        val data = File(Environment.getExternalStorageDirectory(), "Android/data")
        // Each companion's folder must hold all three files under their original names.
        for (dir in listOf("com.xiaomi.wearable/files/WatchFace", "com.xiaomi.hm.health/files/watch_skin_file/59")) {
            assertEquals(listOf("face.bin", "face.gif", "face.txt"), File(data, dir).list()!!.sorted())
        }
        assertEquals(null, startedPath())
        // Setting the state by hand shows that the progress bar follows it: visible while Loading,
        // gone on Done.
        state.value = InstallState.Loading
        idleUntil { true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar)!!.visibility)
        state.value = InstallState.Done
        idleUntil { true }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar)!!.visibility)
    }
}
