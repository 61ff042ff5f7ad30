package settings

import android.content.Context
import device.Device

/** The app's settings file: the selected band, its device type and the catalog URL. */
fun settings(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

/** The stored choice of band; MiFitnessBand until one is stored. */
fun getSelectedDevice(context: Context): Device =
    Device.valueOf(settings(context).getString("device", null) ?: Device.MiFitnessBand.name)
