package com.elrorel.miband.model

/** What the main list shows: a null field matches every face; sortByDate puts the newest first instead of the most downloaded. */
data class WatchFilter(
    var language: String? = null,
    var watchType: String? = null,
    var author: String? = null,
    var sortByDate: Boolean = false
) {
    fun applyFilter(face: WatchFace): Boolean =
        matches(language, face.language) && matches(watchType, face.watchType) && matches(author, face.author)

    private fun matches(wanted: String?, value: String?) = wanted == null || wanted.equals(value, ignoreCase = true)
}
