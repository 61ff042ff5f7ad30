/* Stand-in for the crash-reporting SDK: a reported throwable goes to the log. */
package reporting

import android.util.Log

class ErrorReporter {
    fun report(throwable: Throwable) {
        Log.e("ErrorReporter", "reported", throwable)
    }

    companion object {
        private val instance = ErrorReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
