/*
 * Holds one row of the style popup list: the style's image and name under a ConstraintLayout root.
 * StyleViewHolder keeps an instance and gives getRoot to RecyclerView.ViewHolder as the item view.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class ItemPopupStyleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgStyle;

    @NonNull
    public final TextView tvNameStyle;

    /**
     * Nothing is looked up here; both views arrive already found.
     */
    public ItemPopupStyleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgStyle, @NonNull TextView tvNameStyle) {
        this.rootView = rootView;
        this.imgStyle = imgStyle;
        this.tvNameStyle = tvNameStyle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
