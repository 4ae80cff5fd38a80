package databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class FragmentResultMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View rootLayoutSub;

    public FragmentResultMainBinding(@NonNull FrameLayout rootView, @NonNull View rootLayoutSub) {
        this.rootView = rootView;
        this.rootLayoutSub = rootLayoutSub;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
