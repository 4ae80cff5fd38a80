package com.norridor.scribbleaiartgenerate;

/**
 * Ad-dismissal listener whose onDismissed callback takes no action.
 */
public final class ScribbleAppCallback implements ScribbleApplication.AdDismissListener {
    @Override
    public final void onDismissed() {
    }
}
