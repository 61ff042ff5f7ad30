/* Stand-in for the monetisation SDK's preference readers. */
package config

import android.content.SharedPreferences

class PrefDelegates {
    object Reader {
        @JvmStatic
        fun read(prefs: SharedPreferences, key: String, default: String): String? = prefs.getString(key, default)
    }
}
