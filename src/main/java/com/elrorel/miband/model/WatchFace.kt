package com.elrorel.miband.model

import java.io.Serializable

/** One face of the catalog: its three files (preview gif, bin for the band, info) and what the list shows and sorts by. */
data class WatchFace(
    val id: Int = 0,
    val gif: String? = null,
    val bin: String? = null,
    val info: String? = null,
    val language: String? = null,
    val watchType: String? = null,
    val author: String? = null,
    val time: Long = 0,
    val downloads: Long = 0
) : Serializable
