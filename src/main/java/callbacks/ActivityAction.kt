package callbacks

import com.elrorel.miband.feature.main.activity.MainActivity

/** Shows the grid again once the sort order changed; action is R8's merged-lambda index, and this version has only that one. */
class ActivityAction(private val activity: MainActivity, private val action: Int) : () -> Unit {
    override fun invoke() = activity.showFilteredFaces()
}
