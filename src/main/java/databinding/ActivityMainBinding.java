/*
 * Holds the main screen's views as final public fields. The constructor only stores them, so
 * callers read each view without any lookup.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;

/** The main screen's views, as view binding would hold them. */
public final class ActivityMainBinding {
    /**
     * Root of the layout, used as the screen's content view.
     */
    public final LinearLayout root;
    public final BottomAppBar bottomAppBar;
    public final MaterialButton emptyButton;
    /**
     * The empty layout and its button form the state shown when no faces can be listed.
     */
    public final RelativeLayout emptyLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    /**
     * Arguments are stored in the order given and are not checked for null, so callers must pass
     * them in this order.
     */
    public ActivityMainBinding(LinearLayout root, BottomAppBar bottomAppBar, MaterialButton emptyButton,
                               RelativeLayout emptyLayout, ProgressBar progressBar, RecyclerView recyclerView) {
        this.root = root;
        this.bottomAppBar = bottomAppBar;
        this.emptyButton = emptyButton;
        this.emptyLayout = emptyLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }
}
