package devicetype

/** How the paired band takes a watch face: each type has its own handler in BleService. */
sealed class DeviceType {
    object Standard : DeviceType()
    object Legacy : DeviceType()
    object Indexed : DeviceType()
    object Offset : DeviceType()
    object Fallback : DeviceType()
}
