package mainscreen

import com.elrorel.miband.R
import com.elrorel.miband.feature.main.activity.MainActivity
import com.elrorel.miband.model.WatchFace
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import settings.settings
import types.WatchFaceListType
import java.net.URL

/**
 * Reads the catalog from the "catalog_url" setting, fills the screen's faces and shows them;
 * a catalog that can't be read ends in the empty state.
 */
class LoadFacesTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val faces = try {
            val url = settings(activity).getString("catalog_url", null) ?: activity.getString(R.string.catalog_url)
            Gson().fromJson<List<WatchFace>>(URL(url).readText(), WatchFaceListType().type)
        } catch (e: Exception) {
            null
        }
        withContext(Dispatchers.Main) {
            if (faces == null) {
                activity.showEmptyState()
            } else {
                activity.watchedFaces.clear()
                activity.watchedFaces.addAll(faces)
                activity.showFilteredFaces()
            }
        }
    }
}
