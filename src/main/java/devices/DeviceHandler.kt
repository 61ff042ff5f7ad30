/*
 * Every install goes through connect, then send, then a disconnect. The service lookup in
 * isRequiredServiceSupported runs during connect and caches the transfer characteristic that send
 * needs, so send can only find it after a successful connect. onServicesInvalidated clears that
 * cache, so a later send without a fresh connect fails with code 1. Subclasses supply writeChunk
 * and may change chunkSize; everything else, including the progress fractions and the order of
 * writes, is shared.
 */
package devices

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.WriteRequest
import no.nordicsemi.android.ble.callback.FailCallback
import watchface.WatchFaceFile
import java.util.UUID

/**
 * Sends a watch face to the paired band: connects, writes the file in chunks to the band's
 * file-transfer characteristic and reports progress, completion or a failure code
 * (1 unsupported, 2 could not send, 4 not connected, 5 already connected). The handlers differ
 * only in how a chunk goes out.
 */
abstract class DeviceHandler(context: Context) : BleManager(context) {
    interface Callback {
        fun onInstallComplete()
        fun onInstallFailed(errorCode: Int)
        fun onInstallProgress(progress: Double)
    }

    @JvmField
    var callback: Callback? = null

    private var transfer: BluetoothGattCharacteristic? = null

    /** Bytes of the file that one write carries. */
    protected open val chunkSize get() = mtu - 3

    protected abstract fun writeChunk(characteristic: BluetoothGattCharacteristic, chunk: ByteArray, offset: Int): WriteRequest

    fun install(file: WatchFaceFile) {
        if (isConnected) return fail(5)
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Only the first device in the adapter's bonded set is tried. No adapter, or no bonded
        // device, reports code 4 without connecting.
        val band = manager.adapter?.bondedDevices?.firstOrNull() ?: return fail(4)
        connect(band)
            .useAutoConnect(false)
            .done { send(file.bytes) }
            .fail { _, status -> fail(if (status == FailCallback.REASON_DEVICE_NOT_SUPPORTED) 1 else 4) }
            .enqueue()
    }

    private fun send(bytes: ByteArray) {
        val characteristic = transfer ?: return fail(1)
        val queue = beginAtomicRequestQueue()
        val size = chunkSize
        // Offsets step by the chunk size and the last chunk is cut short. For example, an MTU of
        // 23 gives chunks of 20 bytes. A 50 byte file then goes out as bytes 0 to 20, 20 to 40 and
        // 40 to 50, reporting progress 0.4, 0.8 and 1.0. The atomic queue keeps these writes in
        // order, with no other request between them.
        for (offset in bytes.indices step size) {
            val end = minOf(offset + size, bytes.size)
            queue.add(writeChunk(characteristic, bytes.copyOfRange(offset, end), offset)
                .done { callback?.onInstallProgress(end.toDouble() / bytes.size) })
        }
        // Both outcomes close the link before reporting, so the next install does not hit the
        // already connected check.
        queue.done { disconnect().enqueue(); callback?.onInstallComplete() }
            .fail { _, _ -> disconnect().enqueue(); fail(2) }
            .enqueue()
    }

    private fun fail(code: Int) {
        callback?.onInstallFailed(code)
    }

    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        // A band lacking either the service or the characteristic leaves transfer null, and the
        // connection is refused.
        transfer = gatt.getService(SERVICE)?.getCharacteristic(FILE_TRANSFER)
        return transfer != null
    }

    override fun onServicesInvalidated() {
        transfer = null
    }

    companion object {
        @JvmField
        val SERVICE: UUID = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb")

        @JvmField
        val FILE_TRANSFER: UUID = UUID.fromString("00001532-0000-3512-2118-0009af100700")
    }
}
