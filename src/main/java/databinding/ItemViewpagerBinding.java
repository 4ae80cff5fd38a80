package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class ItemViewpagerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imgBefore;

    public ItemViewpagerBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgBefore) {
        this.rootView = rootView;
        this.imgBefore = imgBefore;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
