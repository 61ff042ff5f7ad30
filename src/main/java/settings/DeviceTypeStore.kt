package settings

import android.content.Context
import devicetype.DeviceType

object DeviceTypeStore {
    /** The stored transfer type of the paired band; Standard until one is stored. */
    @JvmStatic
    fun getDeviceType(context: Context): DeviceType =
        when (settings(context).getString("device_type", null)) {
            "Legacy" -> DeviceType.Legacy
            "Indexed" -> DeviceType.Indexed
            "Offset" -> DeviceType.Offset
            "Fallback" -> DeviceType.Fallback
            else -> DeviceType.Standard
        }
}
