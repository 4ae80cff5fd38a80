/*
 * Holds the prompt entry popup's views: the prompt and negative prompt fields, the clear, close
 * and generate buttons, and the ConstraintLayout root. It has no inflate, so the constructor
 * receives the views and getRoot returns that root.
 */
package databinding;

import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.norridor.scribbleaiartgenerate.ui.custom.CustomEditText;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class PopupInputPromptBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnClear;

    @NonNull
    public final FrameLayout btnClose;

    @NonNull
    public final AppCompatButton btnGenerate;

    /**
     * CustomEditText is the same field type used for the prompt fields of FragmentEditDrawBinding.
     */
    @NonNull
    public final CustomEditText edtNegativePrompt;

    @NonNull
    public final CustomEditText edtPrompt;

    /**
     * btnClear and btnGenerate are both AppCompatButton, and the two prompt fields share one type,
     * so swapped arguments compile but wire the wrong views.
     */
    public PopupInputPromptBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton btnClear, @NonNull FrameLayout btnClose, @NonNull AppCompatButton btnGenerate, @NonNull CustomEditText edtNegativePrompt, @NonNull CustomEditText edtPrompt) {
        this.rootView = rootView;
        this.btnClear = btnClear;
        this.btnClose = btnClose;
        this.btnGenerate = btnGenerate;
        this.edtNegativePrompt = edtNegativePrompt;
        this.edtPrompt = edtPrompt;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
