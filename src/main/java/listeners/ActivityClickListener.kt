package listeners

import android.view.View
import com.elrorel.miband.feature.main.activity.MainActivity

/** The empty state's button: shows every face again. */
class ActivityClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View?) = activity.showAllWatched()
}
