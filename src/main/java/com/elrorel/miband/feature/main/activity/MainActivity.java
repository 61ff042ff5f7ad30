/*
 * Main screen that lists the loaded watch faces in a grid and runs the menu actions around them.
 * onCreate builds the binding, shows the loading state and starts LoadFacesTask on the IO
 * dispatcher in the lifecycle scope. showFilteredFaces filters watchedFaces with the current
 * WatchFilter, sorts them in descending order and shows either the grid or the empty layout. The
 * menu opens the watched list, the offer, filter and sort screens and the favourites screen.
 * closeScreen chooses between a rate dialog and the exit handler before the screen is left.
 */
package com.elrorel.miband.feature.main.activity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.elrorel.miband.feature.favourite.FavouriteActivity;
import com.elrorel.miband.model.WatchFace;
import com.elrorel.miband.model.WatchFilter;

import kotlin.comparisons.ComparisonsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import appcore.AppContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rating.RateSettings;

import base.BaseActivity;

import databinding.ActivityMainBinding;

import adapters.FaceAdapter;
import androidx.core.os.BundleKt;
import callbacks.ActivityAction;
import callbacks.ShowAllWatchedReference;
import config.PrefDelegates;
import config.PrefStore;
import dialogs.WatchedListDialog;
import filters.FilterDialog;
import filters.SortDialog;
import listeners.ActivityClickListener;
import mainscreen.FilterAppliedCallback;
import mainscreen.LoadFacesTask;
import offers.OfferScreen;
import rateprompt.RateExitListener;
import androidx.lifecycle.LifecycleOwnerKt;
import views.ViewFinder;

public final class MainActivity extends BaseActivity {
    public ActivityMainBinding binding;
    /**
     * Shared by showFilteredFaces, the watched-list dialog and the favourites action, which turns
     * it into JSON. This class only reads it.
     */
    public final ArrayList watchedFaces;
    /**
     * The filter and sort dialogs receive this same object, and showAllWatched replaces it with a
     * fresh one.
     */
    public WatchFilter filter;

    public MainActivity() {
        super();
        watchedFaces = new ArrayList();
        filter = new WatchFilter();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = this.getLayoutInflater().inflate(2131558432, null, false);
        // missingId tracks the view being checked, so the exception names the first required view
        // that is absent. The coordinator, image and text views are only checked and are not kept.
        int missingId = 2131361991;
        BottomAppBar bottomAppBar = (BottomAppBar) ViewFinder.find(2131361991, view);
        if (bottomAppBar != null) {
            missingId = 2131362008;
            MaterialButton button = (MaterialButton) ViewFinder.find(2131362008, view);
            if (button != null) {
                missingId = 2131362063;
                if ((CoordinatorLayout) ViewFinder.find(2131362063, view) != null) {
                    missingId = 2131362136;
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
                                        LinearLayout root = (LinearLayout) view;
                                        this.binding = new ActivityMainBinding(root, bottomAppBar, button, emptyLayout, progressBar, recyclerView);
                                        this.setContentView(root);
                                        this.setSupportActionBar(this.binding.bottomAppBar);
                                        // The loading state goes up before the task starts, so the
                                        // grid and the empty layout stay hidden until results are
                                        // shown.
                                        this.showLoadingState();
                                        // lifecycleScope cancels the task when the activity is
                                        // destroyed, and Dispatchers.IO keeps the load off the
                                        // main thread.
                                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadFacesTask(this));
                                        AppContainer container = AppContainer.Holder.get();
                                        container.analytics.logEvent("main_screen");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    // onCreateOptionsMenu
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(2131689474, menu);
        if (menu != null) {
            MenuItem premiumItem = menu.findItem(2131362242);
            if (premiumItem != null) {
                // The premium entry is hidden while a purchase is active. onResume invalidates the
                // menu, so visibility is checked again whenever the screen resumes, such as after
                // the offer screen.
                premiumItem.setVisible(!AppContainer.Holder.get().billing.hasActivePurchase());
            }
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        ArrayList faces = this.watchedFaces;
        if (itemId == android.R.id.home) {
            // The dialog receives the current list and a reference to showAllWatched as its
            // callback.
            ShowAllWatchedReference showAllWatched = new ShowAllWatchedReference(0, this, MainActivity.class, "showAllWatched", "showAllWatched()V", 0);
            WatchedListDialog dialog = new WatchedListDialog();
            dialog.setArguments(BundleKt.bundleOf(new Pair<>("args.list", faces), new Pair<>("args.callback", showAllWatched)));
            dialog.show(this.getSupportFragmentManager(), null);
        } else if (itemId == 2131362242) {
            AppContainer.Holder.get();
            OfferScreen.Starter.start(this, "from_main_toolbar", -1);
        } else if (itemId == 2131362241) {
            new FilterDialog(this, this.filter, new FilterAppliedCallback(this)).show();
        } else if (itemId == 2131362244) {
            new SortDialog(this, this.filter, new ActivityAction(this)).show();
        } else if (itemId == 2131362240) {
            // The whole list goes to FavouriteActivity as JSON under "fav.list", and that screen
            // parses it back and keeps only the favourites.
            String json = new Gson().toJson(faces);
            this.startActivity(new Intent(this, FavouriteActivity.class).putExtra("fav.list", json));
        }

        // Every item reports true, handled or not, so the event never reaches the superclass.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.invalidateMenu();
    }

    // Shows the rate dialog or the exit handler before leaving the screen.
    @Override
    public final void closeScreen() {
        AppContainer container = AppContainer.Holder.get();
        RateSettings rateSettings = container.rateSettings;
        PrefStore.Param.BooleanParam enabledKey = PrefStore.RATE_DIALOG_ENABLED;
        PrefStore config = rateSettings.config;
        boolean rateEnabled = config.getBoolean(enabledKey).booleanValue();
        boolean proceed = false;
        boolean showRate;
        // The rate dialog shows only when the rate flag is on and the mode allows it. ALL always
        // allows it, VALIDATE_INTENT only when the stored "rate_intent" equals "positive", and
        // NONE never does.
        if (rateEnabled) {
            RateSettings.Mode mode = config.getEnum(PrefStore.RATE_MODE);
            showRate = true;
            switch (mode) {
                case VALIDATE_INTENT:
                    showRate = Intrinsics.areEqual(PrefDelegates.Reader.read(rateSettings.preferences, "rate_intent", ""), "positive");
                    break;
                case ALL:
                    break;
                case NONE:
                    showRate = false;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            showRate = false;
        }

        // When the rate dialog shows, proceed stays false, so super.closeScreen is not called
        // here.
        if (showRate) {
            RateSettings.showRateDialog(this, new RateExitListener(this, container));
        } else {
            // Otherwise the exit handler decides, and only a true result lets the screen close.
            proceed = container.exitHandler.handleExit(this);
        }

        if (proceed) {
            super.closeScreen();
        }
    }

    public final void showEmptyState() {
        this.binding.recyclerView.setVisibility(View.GONE);
        this.binding.progressBar.setVisibility(View.GONE);
        this.binding.emptyLayout.setVisibility(View.VISIBLE);
        ActivityClickListener listener = new ActivityClickListener(this);
        // The listener is set again on each call and replaces the previous one.
        this.binding.emptyButton.setOnClickListener(listener);
    }

    // Resets the filter and shows every loaded face.
    public final void showAllWatched() {
        this.filter = new WatchFilter();
        this.showFilteredFaces();
    }

    public final void showLoadingState() {
        this.binding.emptyLayout.setVisibility(View.GONE);
        this.binding.recyclerView.setVisibility(View.GONE);
        this.binding.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the grid from scratch on every call: it filters, sorts, then creates a new layout
     * manager and a new adapter.
     */
    public final void showFilteredFaces() {
        ArrayList faces = this.watchedFaces;
        WatchFilter currentFilter = this.filter;
        ArrayList filtered = new ArrayList<>();
        for (Object item : faces) {
            if (currentFilter.applyFilter((WatchFace) item)) {
                filtered.add(item);
            }
        }

        // Newest or most downloaded first, depending on the filter.
        List sorted = CollectionsKt.sortedWith(filtered, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                // The comparator reads the second face's key first, so larger values come first.
                // For example, downloads of 5 and 12 give compareValues(12, 5) > 0, which puts the
                // 12 face ahead. compareValues ranks null lowest, so faces without a value sort
                // last.
                WatchFace face = (WatchFace) second;
                MainActivity activity = MainActivity.this;
                Long value = activity.filter.getSortByDate() ? face.getTime() : face.getDownloads();
                WatchFace otherFace = (WatchFace) first;
                return ComparisonsKt.compareValues(value, activity.filter.getSortByDate() ? otherFace.getTime() : otherFace.getDownloads());
            }
        });
        this.binding.progressBar.setVisibility(View.GONE);
        // An empty result shows the empty layout, whether nothing was loaded or the filter matched
        // nothing.
        if (sorted.isEmpty()) {
            this.showEmptyState();
        } else {
            this.binding.recyclerView.setVisibility(View.VISIBLE);
            // One column per 140dp of screen width.
            GridLayoutManager manager = new GridLayoutManager(this, (int) (this.getResources().getDisplayMetrics().widthPixels
                    / (140 * this.getResources().getDisplayMetrics().density)));
            this.binding.recyclerView.setLayoutManager(manager);
            FaceAdapter faceAdapter = new FaceAdapter(this, sorted);
            this.binding.recyclerView.setAdapter(faceAdapter);
        }
    }
}
