/*
 * Inflates the home layout and keeps typed references to its settings button, three style lists,
 * title and pager, so the home screen reads views from fields instead of repeating lookups.
 * inflate is the entry point: it inflates R.layout.fragment_home, casts the top view to
 * NestedScrollView and finds each child by id under it. getRoot then returns that same root, which
 * a fragment hands back from onCreateView.
 */
package com.norridor.scribbleaiartgenerate.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.norridor.scribbleaiartgenerate.R;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final ImageView btnSettings;

    @NonNull
    public final RecyclerView rycAllStyle;

    @NonNull
    public final RecyclerView rycLandscape;

    @NonNull
    public final RecyclerView rycTrend;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ViewPager2 viewPager;

    public FragmentHomeBinding(@NonNull NestedScrollView rootView, @NonNull ImageView btnSettings, @NonNull RecyclerView rycAllStyle, @NonNull RecyclerView rycLandscape, @NonNull RecyclerView rycTrend, @NonNull TextView tvTitle, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.btnSettings = btnSettings;
        this.rycAllStyle = rycAllStyle;
        this.rycLandscape = rycLandscape;
        this.rycTrend = rycTrend;
        this.tvTitle = tvTitle;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast needs a NestedScrollView at the top of fragment_home, or it throws
        // ClassCastException; with attachToParent true the inflater returns parent itself, so
        // parent is what gets cast.
        NestedScrollView root = (NestedScrollView) inflater.inflate(R.layout.fragment_home, parent, attachToParent);
        // Arguments follow the constructor's order. Each findViewById result is cast to its
        // parameter type, so an id on a different view class throws ClassCastException, and a
        // missing id gives null.
        return new FragmentHomeBinding(root, root.findViewById(R.id.btn_settings), root.findViewById(R.id.ryc_all_style), root.findViewById(R.id.ryc_landscape), root.findViewById(R.id.ryc_trend), root.findViewById(R.id.tv_title), root.findViewById(R.id.view_pager));
    }
}
