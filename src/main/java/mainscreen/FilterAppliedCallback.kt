package mainscreen

import com.elrorel.miband.feature.main.activity.MainActivity
import com.elrorel.miband.model.WatchFilter

/** Takes the filter that FilterDialog returns and shows the faces that match it. */
class FilterAppliedCallback(private val activity: MainActivity) : (WatchFilter) -> Unit {
    override fun invoke(filter: WatchFilter) {
        activity.filter = filter
        activity.showFilteredFaces()
    }
}
