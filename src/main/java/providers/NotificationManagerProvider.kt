package providers

import android.app.NotificationManager
import android.content.Context

/** Gives the service's NotificationManager once the service has a context. */
class NotificationManagerProvider(private val context: Context) : () -> NotificationManager {
    override fun invoke() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
