package images

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads the image at this URL into view. */
fun String.loadInto(view: ImageView) {
    Glide.with(view).load(this).into(view)
}
