package types

import com.elrorel.miband.model.WatchFace
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** Gson's type of a list of faces. */
class WatchFaceListType {
    @JvmField
    val type: Type = object : TypeToken<ArrayList<WatchFace>>() {}.type
}
