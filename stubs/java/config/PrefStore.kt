/* Stand-in for the monetisation SDK's remote config: each setting in SharedPreferences, with its default. */
package config

import android.content.SharedPreferences
import rating.RateSettings

class PrefStore(private val prefs: SharedPreferences) {
    open class Param<T>(val key: String, val default: T) {
        class BooleanParam(key: String, default: Boolean) : Param<Boolean>(key, default)
        class EnumParam<E : Enum<E>>(key: String, default: E) : Param<E>(key, default)
    }

    fun getBoolean(param: Param.BooleanParam): Boolean? = prefs.getBoolean(param.key, param.default)

    fun <E : Enum<E>> getEnum(param: Param.EnumParam<E>): E =
        prefs.getString(param.key, null)?.let { name -> param.default.declaringJavaClass.enumConstants.first { it.name == name } }
            ?: param.default

    companion object {
        @JvmField
        val RATE_DIALOG_ENABLED = Param.BooleanParam("rate_dialog_enabled", true)

        @JvmField
        val RATE_MODE = Param.EnumParam("rate_mode", RateSettings.Mode.VALIDATE_INTENT)
    }
}
