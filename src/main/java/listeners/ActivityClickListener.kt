package listeners

import android.view.View
import com.elrorel.miband.feature.main.activity.MainActivity

/** The empty state's button: shows every face again; action is R8's merged-lambda index, and this version has only that one. */
class ActivityClickListener(private val activity: MainActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) = activity.showAllWatched()
}
