/*
 * Feeds a RecyclerView from a fixed list of faces. Each row inflates item_face, and its Holder
 * finds the preview and caption views once. Binding loads the face's gif URL into the preview with
 * Glide, fills the caption, and sets a click that opens WatchDetailActivity with the face and its
 * row position.
 */
package adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrorel.miband.R
import com.elrorel.miband.feature.detail.WatchDetailActivity
import com.elrorel.miband.model.WatchFace
import images.loadInto
import views.ViewFinder

/** The grid of faces: a preview and a caption each; a click opens the face's detail. */
class FaceAdapter(private val context: Context, private val faces: List<WatchFace>) :
    RecyclerView.Adapter<FaceAdapter.Holder>() {

    /**
     * The lookups run once per inflated row, and recycled rows reuse them on every later bind.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val preview = ViewFinder.find(R.id.preview, view) as ImageView
        val caption = ViewFinder.find(R.id.caption, view) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_face, parent, false))

    override fun getItemCount() = faces.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val face = faces[position]
        // When gif is null no load is started for this row.
        face.gif?.loadInto(holder.preview)
        // The face_caption format receives author and downloads as its two arguments.
        holder.caption.text = context.getString(R.string.face_caption, face.author, face.downloads)
        holder.itemView.setOnClickListener {
            // The face travels as a Serializable extra, and the position as a String, so position
            // 3 arrives as "3" and must be read as a string extra.
            context.startActivity(
                Intent(context, WatchDetailActivity::class.java)
                    .putExtra("watch.face", face)
                    .putExtra("watch.index", position.toString())
            )
        }
    }
}
