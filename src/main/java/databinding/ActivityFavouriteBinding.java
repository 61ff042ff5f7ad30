/*
 * Holds the favourites screen's root and three child views in final fields set once by the
 * constructor; the screen shows its state by switching the visibility of the empty layout,
 * progress bar and list.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/** The favourites screen's views, as view binding would hold them. */
public final class ActivityFavouriteBinding {
    public final LinearLayout root;
    /**
     * Visible in place of the list when there is nothing to show.
     */
    public final RelativeLayout emptyLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    public ActivityFavouriteBinding(LinearLayout root, RelativeLayout emptyLayout, ProgressBar progressBar, RecyclerView recyclerView) {
        this.root = root;
        this.emptyLayout = emptyLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }
}
