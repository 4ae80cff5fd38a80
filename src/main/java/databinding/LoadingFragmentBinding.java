/*
 * Holds the loading screen's views under a ConstraintLayout root: an ImageView named drawView, a
 * FrameLayout for ads and an AdView banner. It has no inflate, and getRoot returns the root passed
 * to the constructor.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.gms.ads.AdView;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class LoadingFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * An AdView shows nothing until loadAd is called on it with a request.
     */
    @NonNull
    public final AdView adView;

    /**
     * Here drawView is a plain ImageView, not the DrawView canvas type used in
     * FragmentDrawBinding.
     */
    @NonNull
    public final ImageView drawView;

    @NonNull
    public final FrameLayout layoutAds;

    public LoadingFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView, @NonNull ImageView drawView, @NonNull FrameLayout layoutAds) {
        this.rootView = rootView;
        this.adView = adView;
        this.drawView = drawView;
        this.layoutAds = layoutAds;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
