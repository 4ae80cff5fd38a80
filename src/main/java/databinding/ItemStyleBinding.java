package databinding;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class ItemStyleBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView imgStyle;

    @NonNull
    public final TextView tvNameStyle;

    public ItemStyleBinding(@NonNull CardView rootView, @NonNull ImageView imgStyle, @NonNull TextView tvNameStyle) {
        this.rootView = rootView;
        this.imgStyle = imgStyle;
        this.tvNameStyle = tvNameStyle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }
}
