package callbacks

import com.elrorel.miband.feature.main.activity.MainActivity

/** Shows the grid again once the sort order changed. */
class ActivityAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.showFilteredFaces()
}
