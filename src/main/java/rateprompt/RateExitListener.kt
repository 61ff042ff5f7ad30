package rateprompt

import appcore.AppContainer
import com.elrorel.miband.feature.main.activity.MainActivity

/** After the rate dialog: the exit handler decides, then the screen closes. */
class RateExitListener(private val activity: MainActivity, private val container: AppContainer) : () -> Unit {
    override fun invoke() {
        if (container.exitHandler.handleExit(activity)) activity.finish()
    }
}
