/*
 * Inflates the edit layout and exposes each view as a typed field: a drawing image, prompt and
 * negative prompt fields, a chosen style with its image and name, and close and generate buttons.
 * inflate reads R.layout.fragment_edit_draw, takes its ConstraintLayout root and finds each child
 * by id, and getRoot returns that root. The two prompt fields are CustomEditText, so the layout
 * must declare them with that class for the lookups to succeed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.norridor.scribbleaiartgenerate.R;
import com.norridor.scribbleaiartgenerate.ui.custom.CustomEditText;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class FragmentEditDrawBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout btnClose;

    @NonNull
    public final AppCompatButton btnGenerate;

    @NonNull
    public final MaterialCardView btnStyle;

    @NonNull
    public final CustomEditText edtNegativePrompt;

    @NonNull
    public final CustomEditText edtPrompt;

    @NonNull
    public final ImageView imgDraw;

    @NonNull
    public final ImageView imgStyle;

    @NonNull
    public final TextView tvNameStyle;

    public FragmentEditDrawBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout btnClose, @NonNull AppCompatButton btnGenerate, @NonNull MaterialCardView btnStyle, @NonNull CustomEditText edtNegativePrompt, @NonNull CustomEditText edtPrompt, @NonNull ImageView imgDraw, @NonNull ImageView imgStyle, @NonNull TextView tvNameStyle) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnGenerate = btnGenerate;
        this.btnStyle = btnStyle;
        this.edtNegativePrompt = edtNegativePrompt;
        this.edtPrompt = edtPrompt;
        this.imgDraw = imgDraw;
        this.imgStyle = imgStyle;
        this.tvNameStyle = tvNameStyle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEditDrawBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // fragment_edit_draw must have a ConstraintLayout at the top, or this cast throws
        // ClassCastException; with attachToParent true, parent is returned and cast instead.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.fragment_edit_draw, parent, attachToParent);
        // Each findViewById result is cast to its constructor parameter type. An id on a different
        // view class therefore throws ClassCastException here, and a missing id gives null.
        return new FragmentEditDrawBinding(root, root.findViewById(R.id.btn_close), root.findViewById(R.id.btn_generate), root.findViewById(R.id.btn_style), root.findViewById(R.id.edt_negative_prompt), root.findViewById(R.id.edt_prompt), root.findViewById(R.id.img_draw), root.findViewById(R.id.img_style), root.findViewById(R.id.tv_name_style));
    }
}
