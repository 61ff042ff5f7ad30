package devices

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
import android.content.Context
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes each chunk as it is and waits for the band's answer. */
class StandardHandler(context: Context) : DeviceHandler(context) {
    override fun writeChunk(characteristic: BluetoothGattCharacteristic, chunk: ByteArray, offset: Int) =
        writeCharacteristic(characteristic, chunk, WRITE_TYPE_DEFAULT)
}

/** Older bands: each chunk as it is, without waiting for an answer. */
class LegacyHandler(context: Context) : DeviceHandler(context) {
    override fun writeChunk(characteristic: BluetoothGattCharacteristic, chunk: ByteArray, offset: Int) =
        writeCharacteristic(characteristic, chunk, WRITE_TYPE_NO_RESPONSE)
}

/** Each chunk after one byte with its running index. */
class IndexedHandler(context: Context) : DeviceHandler(context) {
    @JvmField
    var index = -1

    override fun writeChunk(characteristic: BluetoothGattCharacteristic, chunk: ByteArray, offset: Int) =
        writeCharacteristic(characteristic, byteArrayOf((++index).toByte()) + chunk, WRITE_TYPE_DEFAULT)
}

/** Each chunk after four bytes (little endian) with its offset in the file. */
class OffsetHandler(context: Context) : DeviceHandler(context) {
    @JvmField
    var offset = -1

    override fun writeChunk(characteristic: BluetoothGattCharacteristic, chunk: ByteArray, offset: Int): no.nordicsemi.android.ble.WriteRequest {
        this.offset = offset
        val header = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(offset).array()
        return writeCharacteristic(characteristic, header + chunk, WRITE_TYPE_DEFAULT)
    }
}

/** Bands of no known type: the smallest chunks a write always takes. */
class FallbackHandler(context: Context) : DeviceHandler(context) {
    override val chunkSize get() = 20

    override fun writeChunk(characteristic: BluetoothGattCharacteristic, chunk: ByteArray, offset: Int) =
        writeCharacteristic(characteristic, chunk, WRITE_TYPE_DEFAULT)
}
