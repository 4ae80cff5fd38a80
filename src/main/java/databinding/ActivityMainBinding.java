/*
 * Holds the main activity's root ConstraintLayout, its loading overlay and the frame that screens
 * are added into. It has no inflate, so it is built by passing these views to the constructor.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * BaseFragment switches this overlay between VISIBLE and GONE to show or hide loading over
     * every screen.
     */
    @NonNull
    public final LinearLayout layoutLoading;

    @NonNull
    public final FrameLayout rootLayout;

    public ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout layoutLoading, @NonNull FrameLayout rootLayout) {
        this.rootView = rootView;
        this.layoutLoading = layoutLoading;
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
