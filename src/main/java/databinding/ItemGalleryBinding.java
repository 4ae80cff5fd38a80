package databinding;

import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class ItemGalleryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgGallery;

    public ItemGalleryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgGallery) {
        this.rootView = rootView;
        this.imgGallery = imgGallery;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
