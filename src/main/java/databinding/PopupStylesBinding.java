/*
 * Inflates the popup_styles layout and keeps its FrameLayout root and the RecyclerView with id
 * recycler_view, in the shape of a generated ViewBinding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.norridor.scribbleaiartgenerate.R;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class PopupStylesBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    public PopupStylesBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupStylesBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the returned root stands alone, ready to be set as
        // another container's content.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupStylesBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflated view is cast straight to FrameLayout to match the root field, and the list
        // is then looked up once on that root.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.popup_styles, parent, attachToParent);
        return new PopupStylesBinding(root, root.findViewById(R.id.recycler_view));
    }
}
