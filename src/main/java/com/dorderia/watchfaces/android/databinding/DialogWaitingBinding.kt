package com.dorderia.watchfaces.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrorel.miband.R

/** The waiting dialog's view, as view binding would generate it. */
class DialogWaitingBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogWaitingBinding(inflater.inflate(R.layout.dialog_waiting, parent, attachToParent))
    }
}
