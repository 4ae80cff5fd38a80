/*
 * Holds the drawing screen's views: the DrawView canvas, undo and redo, clear and close controls,
 * the style card with its image and name, and the generate button. It has no inflate, so the
 * constructor receives views that were already found. getRoot returns the ConstraintLayout that
 * the screen shows, and the screen attaches listeners through the public fields.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.divyanshu.draw.widget.DrawView;
import com.google.android.material.card.MaterialCardView;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class FragmentDrawBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Clear is a ConstraintLayout container rather than a button, which works because any view can
     * take a click listener.
     */
    @NonNull
    public final ConstraintLayout btnClear;

    @NonNull
    public final FrameLayout btnClose;

    @NonNull
    public final AppCompatButton btnGenerate;

    @NonNull
    public final ImageView btnRedo;

    @NonNull
    public final MaterialCardView btnStyle;

    @NonNull
    public final ImageView btnUndo;

    /**
     * The canvas type from the com.divyanshu.draw library, on which strokes are drawn.
     */
    @NonNull
    public final DrawView drawView;

    @NonNull
    public final ImageView imgStyle;

    @NonNull
    public final TextView tvNameStyle;

    @NonNull
    public final View viewLine;

    /**
     * Takes eleven views in a fixed order. btnRedo, btnUndo and imgStyle are all ImageView, so
     * swapping them still compiles.
     */
    public FragmentDrawBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout btnClear, @NonNull FrameLayout btnClose, @NonNull AppCompatButton btnGenerate, @NonNull ImageView btnRedo, @NonNull MaterialCardView btnStyle, @NonNull ImageView btnUndo, @NonNull DrawView drawView, @NonNull ImageView imgStyle, @NonNull TextView tvNameStyle, @NonNull View viewLine) {
        this.rootView = rootView;
        this.btnClear = btnClear;
        this.btnClose = btnClose;
        this.btnGenerate = btnGenerate;
        this.btnRedo = btnRedo;
        this.btnStyle = btnStyle;
        this.btnUndo = btnUndo;
        this.drawView = drawView;
        this.imgStyle = imgStyle;
        this.tvNameStyle = tvNameStyle;
        this.viewLine = viewLine;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
