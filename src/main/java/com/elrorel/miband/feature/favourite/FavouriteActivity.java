/*
 * Shows the user's favourite watch faces as a grid. onResume rebuilds the list each time the
 * screen comes back: it parses the JSON face list from the "fav.list" extra into favouriteFaces
 * and keeps only faces whose id is among the inherited favHelper's favourite ids. It then shows
 * either the grid or the empty layout. onCreate must run first, because it builds the binding that
 * every view switch uses.
 */
package com.elrorel.miband.feature.favourite;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elrorel.miband.model.WatchFace;

import java.util.ArrayList;
import java.util.Collection;

import adapters.FaceAdapter;

import favourites.FavouriteHelper;

import base.BaseActivity;

import databinding.ActivityFavouriteBinding;

import types.WatchFaceListType;

import views.ViewFinder;

public final class FavouriteActivity extends BaseActivity {
    public ActivityFavouriteBinding binding;
    public FaceAdapter adapter;
    /**
     * Holds every parsed face, favourite or not. It is cleared before each parse so repeated
     * resumes do not stack duplicates.
     */
    public final ArrayList favouriteFaces;

    public FavouriteActivity() {
        favouriteFaces = new ArrayList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each required view is looked up in turn. missingId always holds the id being checked, so
        // the exception names the first view that is absent. The image and text views are checked
        // but not kept in the binding.
        View view = getLayoutInflater().inflate(2131558430, null, false);
        int missingId = 2131362136;
        RelativeLayout emptyLayout = (RelativeLayout) ViewFinder.find(2131362136, view);
        if (emptyLayout != null) {
            missingId = 2131362222;
            if ((ImageView) ViewFinder.find(2131362222, view) != null) {
                missingId = 2131362463;
                ProgressBar progressBar = (ProgressBar) ViewFinder.find(2131362463, view);
                if (progressBar != null) {
                    missingId = 2131362513;
                    RecyclerView recyclerView = (RecyclerView) ViewFinder.find(2131362513, view);
                    if (recyclerView != null) {
                        missingId = 2131362628;
                        if ((TextView) ViewFinder.find(2131362628, view) != null) {
                            LinearLayout root;
                            this.binding = new ActivityFavouriteBinding(root = (LinearLayout) view, emptyLayout, progressBar, recyclerView);
                            this.setContentView(root);
                            return;
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts in the loading state, and one of the branches below always replaces it.
        this.binding.emptyLayout.setVisibility(View.GONE);
        this.binding.recyclerView.setVisibility(View.GONE);
        this.binding.progressBar.setVisibility(View.VISIBLE);
        if (this.getIntent().hasExtra("fav.list")) {
            String favList = this.getIntent().getStringExtra("fav.list");
            // A null extra counts as empty, so it shows the empty layout instead of reaching the
            // parse.
            if (favList == null) {
                favList = "";
            }

            if (favList.length() == 0) {
                this.showEmptyState();
            } else {
                ArrayList faces = this.favouriteFaces;
                faces.clear();
                // The WatchFace casts below depend on the type from WatchFaceListType describing a
                // list of WatchFace.
                Object parsed = new Gson().fromJson(favList, new WatchFaceListType().type);
                faces.addAll((Collection) parsed);
                ArrayList favourites = new ArrayList<>();
                for (Object item : faces) {
                    WatchFace face = (WatchFace) item;
                    FavouriteHelper helper = this.favHelper;
                    int id = face.getId();
                    // Favourite status is read from favHelper at resume time, so a face that is no
                    // longer a favourite drops out on the next resume even though the passed list
                    // is unchanged.
                    if (helper.getFavouriteIds().contains(id)) {
                        favourites.add(item);
                    }
                }

                if (favourites.isEmpty()) {
                    this.showEmptyState();
                } else {
                    this.binding.progressBar.setVisibility(View.GONE);
                    this.binding.recyclerView.setVisibility(View.VISIBLE);
                    this.adapter = new FaceAdapter(this, favourites);
                    // One column per 140dp of screen width.
                    GridLayoutManager manager = new GridLayoutManager(this, (int) (this.getResources().getDisplayMetrics().widthPixels
                            / (140 * this.getResources().getDisplayMetrics().density)));
                    // For example, a width of 1080 px at density 3.0 gives 1080 / 420 = 2.57,
                    // which is cut to 2 columns.
                    this.binding.recyclerView.setLayoutManager(manager);
                    this.binding.recyclerView.setAdapter(this.adapter);
                }
            }
        } else {
            this.showEmptyState();
        }
    }

    public final void showEmptyState() {
        this.binding.progressBar.setVisibility(View.GONE);
        this.binding.recyclerView.setVisibility(View.GONE);
        this.binding.emptyLayout.setVisibility(View.VISIBLE);
    }
}
