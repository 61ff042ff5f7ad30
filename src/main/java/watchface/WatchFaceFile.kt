package watchface

import devicetype.DeviceType
import java.io.File
import java.io.IOException

/** A watch face's bin file, read whole, for a band of the given type. */
class WatchFaceFile(val bytes: ByteArray, val type: DeviceType) {
    object Factory {
        /** Reads the file; a missing, empty or unreadable one throws. */
        @JvmStatic
        fun fromFile(file: File, type: DeviceType): WatchFaceFile {
            val bytes = file.readBytes()
            if (bytes.isEmpty()) throw IOException("Empty watch face file: $file")
            return WatchFaceFile(bytes, type)
        }
    }
}
