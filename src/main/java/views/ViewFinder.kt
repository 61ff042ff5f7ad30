package views

import android.view.View

object ViewFinder {
    /** The view with this id in root's tree, or null. */
    @JvmStatic
    fun find(id: Int, root: View): View? = root.findViewById(id)
}
