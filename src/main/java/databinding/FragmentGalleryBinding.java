/*
 * Holds the gallery screen's views under a LinearLayout root: a title text, a refresh button and
 * the gallery RecyclerView. It has no inflate, so an instance comes from passing these views to
 * the constructor, and getRoot returns that LinearLayout.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class FragmentGalleryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnRefresh;

    /**
     * The list shows no rows until a layout manager and an adapter are set on it.
     */
    @NonNull
    public final RecyclerView rycGallery;

    @NonNull
    public final TextView tvGallery;

    public FragmentGalleryBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnRefresh, @NonNull RecyclerView rycGallery, @NonNull TextView tvGallery) {
        this.rootView = rootView;
        this.btnRefresh = btnRefresh;
        this.rycGallery = rycGallery;
        this.tvGallery = tvGallery;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
