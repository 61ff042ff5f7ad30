package favourites

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The ids of the liked faces, kept as a JSON list under "fav.ids". */
class FavouriteHelper(private val context: Context) {
    val prefs: SharedPreferences by lazy { context.getSharedPreferences("favourites", Context.MODE_PRIVATE) }

    fun getFavouriteIds(): MutableList<Int> =
        prefs.getString("fav.ids", null)?.let { Gson().fromJson<MutableList<Int>>(it, object : TypeToken<MutableList<Int>>() {}.type) }
            ?: mutableListOf()
}
