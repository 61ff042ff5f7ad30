package com.google.android.gms.internal.ads;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/** The favourites screen's views, as view binding would hold them under R8's names. */
public final class ys {
    public final LinearLayout b;
    public final RelativeLayout c;
    public final ProgressBar d;
    public final RecyclerView e;

    public ys(LinearLayout root, RelativeLayout emptyLayout, ProgressBar progressBar, RecyclerView recyclerView) {
        this.b = root;
        this.c = emptyLayout;
        this.d = progressBar;
        this.e = recyclerView;
    }
}
