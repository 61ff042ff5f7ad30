/*
 * Initialises the app container at startup and reads the selected band from settings on request.
 */
package com.elrorel.miband

import android.app.Application
import appcore.AppContainer
import device.Device
import settings.getSelectedDevice

class MiBandApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContainer.Holder.init(this)
    }

    fun getDevice(): Device = getSelectedDevice(this)
}
