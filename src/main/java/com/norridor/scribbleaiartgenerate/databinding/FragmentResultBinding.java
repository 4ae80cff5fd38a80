/*
 * Inflates the result layout and keeps typed references to its close, edit, save, share and
 * upscale controls and to the zoomable PhotoView that shows the image. inflate builds the tree
 * from R.layout.fragment_result and finds each child by id under the root. The screen then shows
 * getRoot and attaches listeners through the public fields.
 */
package com.norridor.scribbleaiartgenerate.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.norridor.scribbleaiartgenerate.R;
import uk.co.senab.photoview.PhotoView;

/** Hand-written view binding (this build has no binding generator), in the form of a generated one. */
public final class FragmentResultBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout btnClose;

    @NonNull
    public final TextView btnEdit;

    @NonNull
    public final TextView btnSave;

    @NonNull
    public final TextView btnShare;

    @NonNull
    public final TextView btnUpscale;

    @NonNull
    public final PhotoView drawView;

    public FragmentResultBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout btnClose, @NonNull TextView btnEdit, @NonNull TextView btnSave, @NonNull TextView btnShare, @NonNull TextView btnUpscale, @NonNull PhotoView drawView) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnEdit = btnEdit;
        this.btnSave = btnSave;
        this.btnShare = btnShare;
        this.btnUpscale = btnUpscale;
        this.drawView = drawView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentResultBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // fragment_result must have a ConstraintLayout at the top, or this cast throws
        // ClassCastException; with attachToParent true, parent is returned and cast instead.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.fragment_result, parent, attachToParent);
        // btn_close is a FrameLayout and the other four buttons are TextViews, and each lookup is
        // cast to the matching constructor parameter, so ids must stay on views of those classes.
        return new FragmentResultBinding(root, root.findViewById(R.id.btn_close), root.findViewById(R.id.btn_edit), root.findViewById(R.id.btn_save), root.findViewById(R.id.btn_share), root.findViewById(R.id.btn_upscale), root.findViewById(R.id.draw_view));
    }
}
