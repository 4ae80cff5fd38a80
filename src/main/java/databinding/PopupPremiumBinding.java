/*
 * Holds the ConstraintLayout root and four child views of an upgrade popup as fields, so callers
 * use them without lookups. There is no inflate method here: whoever inflates the layout must find
 * the buttons, the watch-ad row and the upgrade label, and pass them to the constructor. getRoot
 * then returns the root given.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class PopupPremiumBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout btnUpgrade;

    @NonNull
    public final LinearLayout btnWatchAd;

    @NonNull
    public final LinearLayout layoutWatchAd;

    @NonNull
    public final TextView tvUpgrade;

    public PopupPremiumBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout btnUpgrade, @NonNull LinearLayout btnWatchAd, @NonNull LinearLayout layoutWatchAd, @NonNull TextView tvUpgrade) {
        this.rootView = rootView;
        this.btnUpgrade = btnUpgrade;
        this.btnWatchAd = btnWatchAd;
        this.layoutWatchAd = layoutWatchAd;
        this.tvUpgrade = tvUpgrade;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
