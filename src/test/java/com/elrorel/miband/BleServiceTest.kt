/*
 * Runs the Bluetooth install service under Robolectric against a simulated bonded band whose GATT
 * connection offers one writable transfer characteristic. pairedBand sets up the shadow adapter,
 * the device and a connection interceptor, and returns the list that collects each value written
 * to that characteristic, so it has to run before run starts the service. run stores the device
 * type in settings, starts the service with the path extra and pumps the main looper until the
 * service stops itself. Each test then compares the collected writes, the broadcast intents and
 * the posted notification with what its case expects.
 */
package com.elrorel.miband

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.elrorel.miband.bluetooth.BleService
import devices.DeviceHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import settings.settings
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BleServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fifty different bytes (0, 3, 6, ...), so a chunk that is reordered or shifted breaks the
     * comparisons; handlersDifferInHowAChunkGoesOut expects the first write to carry the first 20
     * of them.
     */
    private val face = ByteArray(50) { (it * 3).toByte() }

    /** A paired band with the file-transfer service; returns what each write carries. */
    private fun pairedBand(): MutableList<ByteArray> {
        val received = mutableListOf<ByteArray>()
        // The grant also happens in withoutAPairedBandFailsWithCode4, which skips the bonding
        // below, so the bonded band is the only thing missing there.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val band = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(band))
        // An anonymous subclass records each value given to setValue and then passes it on, so the
        // list holds every write's bytes in order; value!! throws if a write passes null.
        val transfer = object : BluetoothGattCharacteristic(DeviceHandler.FILE_TRANSFER,
            PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE) {
            override fun setValue(value: ByteArray?): Boolean {
                received += value!!
                return super.setValue(value)
            }
        }
        val service = BluetoothGattService(DeviceHandler.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(transfer)
        // On connect, the interceptor makes the service discoverable and posts the connection
        // callback to the main looper, so that callback runs only while run's idleUntil pumps the
        // looper.
        shadowOf(band).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(service)
            Handler(Looper.getMainLooper()).post { shadowOf(gatt).notifyConnection(band.address) }
        }
        return received
    }

    /**
     * Settings are committed before the service is built so it sees the chosen type; idleUntil
     * fails the test if the service hasn't stopped itself within ten seconds.
     */
    private fun run(path: String?, type: String = "Standard"): BleService {
        settings(app).edit().putString("device_type", type).commit()
        val service = Robolectric.buildService(BleService::class.java, Intent().putExtra("path", path)).create().startCommand(0, 1).get()
        idleUntil { shadowOf(service).isStoppedBySelf }
        return service
    }

    /**
     * Writes the same 50 bytes on every call, so each pass of the type loop sends an identical
     * file.
     */
    private fun file() = File(app.filesDir, "face.bin").apply { writeBytes(face) }

    /**
     * Matches the full action, so "INSTALLED" doesn't also pick up INSTALL_PROGRESS or
     * INSTALL_FAILED.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == "com.elrorel.miband.ACTION_WATCH_FACE_$action" }

    private fun notificationText() =
        NotificationCompat.getContentText(shadowOf(app.getSystemService(NotificationManager::class.java)!!).getNotification(918)).toString()

    @Test
    fun sendsTheFileInChunksToThePairedBand() {
        val received = pairedBand()
        val service = run(file().path)
        // Joining all the payloads must rebuild the file exactly, and more than one write shows
        // that it was split.
        assertEquals(face.toList(), received.flatMap { it.toList() })
        assertTrue(received.size > 1)
        // The -1.0 default marks a broadcast without the extra; there must be one progress
        // broadcast per write, in rising order, and the last must be exactly 1.0.
        val progress = broadcasts("INSTALL_PROGRESS").map { it.getDoubleExtra("progress", -1.0) }
        assertEquals(received.size, progress.size)
        assertEquals(progress.sorted(), progress)
        assertEquals(1.0, progress.last(), 0.0)
        assertEquals(1, broadcasts("INSTALLED").size)
        assertEquals(app.getString(R.string.notification_installed), notificationText())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun handlersDifferInHowAChunkGoesOut() {
        // Each type's expected first write: the first 20 bytes, preceded by one zero byte for
        // Indexed and by four zero bytes for Offset.
        val expected = mapOf(
            "Legacy" to face.copyOfRange(0, 20).toList(),
            "Indexed" to listOf<Byte>(0) + face.copyOfRange(0, 20).toList(),
            "Offset" to listOf<Byte>(0, 0, 0, 0) + face.copyOfRange(0, 20).toList(),
            "Fallback" to face.copyOfRange(0, 20).toList()
        )
        for ((type, first) in expected) {
            // Every pass builds a fresh pairing and a fresh list, so writes from earlier passes
            // aren't counted.
            val received = pairedBand()
            run(file().path, type)
            assertEquals(type, first, received.first().toList())
            // drop(first.size - 20) strips the prefix length from every write (4 bytes for Offset,
            // 0 for Legacy), and the remaining payloads must still join into the whole file.
            assertEquals(type, face.toList(), received.flatMap { it.drop(first.size - 20) })
        }
    }

    @Test
    fun unreadableFileFailsWithCode3() {
        // The two failing reads: a path with no file behind it, and a file of zero bytes.
        for (path in listOf(File(app.filesDir, "missing.bin").path, File(app.filesDir, "empty.bin").apply { writeBytes(ByteArray(0)) }.path)) {
            // Cleared on each pass so every pass sees exactly one failure broadcast.
            shadowOf(app).clearBroadcastIntents()
            val service = run(path)
            assertEquals(listOf(3), broadcasts("INSTALL_FAILED").map { it.getIntExtra("error_code", 0) })
            assertEquals(app.getString(R.string.notification_install_failed), notificationText())
            assertTrue(shadowOf(service).isStoppedBySelf)
        }
        // One ErrorReporter log per failed read, two in all.
        assertEquals(2, ShadowLog.getLogsForTag("ErrorReporter").size)
    }

    @Test
    fun withoutAPairedBandFailsWithCode4() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        run(file().path)
        assertEquals(listOf(4), broadcasts("INSTALL_FAILED").map { it.getIntExtra("error_code", 0) })
    }

    @Test
    fun withoutAPathStopsAtOnce() {
        // A null path must stop the service without ever posting the notification the other tests
        // read.
        val service = run(null)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager::class.java)!!).getNotification(918))
    }
}
