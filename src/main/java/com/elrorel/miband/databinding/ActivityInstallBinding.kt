/*
 * Builds the install screen's view tree and keeps direct references to its controls. inflate()
 * inflates activity_install without a parent, and the constructor then looks up each view once.
 */
package com.elrorel.miband.databinding

import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.elrorel.miband.R
import com.google.android.material.button.MaterialButton
import views.ViewFinder

/** The install screen's views, as view binding would generate them. */
class ActivityInstallBinding(val root: CoordinatorLayout) {
    /**
     * When an id is missing, find returns null and the non-null cast throws, so each of these ids
     * must exist in the layout.
     */
    val title = ViewFinder.find(R.id.title, root) as TextView
    val subtitle = ViewFinder.find(R.id.subtitle, root) as TextView
    val bluetoothHint = ViewFinder.find(R.id.bluetoothHint, root) as TextView
    val progressBar = ViewFinder.find(R.id.progressBar, root) as ProgressBar
    val installButton = ViewFinder.find(R.id.installButton, root) as MaterialButton
    val retryButton = ViewFinder.find(R.id.retryButton, root) as MaterialButton
    val closeButton = ViewFinder.find(R.id.closeButton, root) as MaterialButton

    companion object {
        /**
         * With no parent, the inflated root must itself be a CoordinatorLayout for this cast to
         * hold.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityInstallBinding(inflater.inflate(R.layout.activity_install, null, false) as CoordinatorLayout)
    }
}
