/*
 * Holds a root and three TableRow actions, open, delete and cancel, offered for a saved artwork.
 * It has no inflate, so it is built from views passed to the constructor.
 */
package databinding;

import android.widget.TableRow;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class ConfirmMyArtBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TableRow btnCancel;

    @NonNull
    public final TableRow btnDelete;

    @NonNull
    public final TableRow btnOpen;

    /**
     * The rows go in the order cancel, delete, open. All three are TableRow, so swapping two still
     * compiles but wires the wrong rows.
     */
    public ConfirmMyArtBinding(@NonNull ConstraintLayout rootView, @NonNull TableRow btnCancel, @NonNull TableRow btnDelete, @NonNull TableRow btnOpen) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnDelete = btnDelete;
        this.btnOpen = btnOpen;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
