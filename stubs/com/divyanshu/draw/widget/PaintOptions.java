// Stand-in for the DrawView library: the paint settings of one stroke.
package com.divyanshu.draw.widget;

public class PaintOptions {
    public int color;
    public float strokeWidth;
    public int alpha;

    public PaintOptions(int color, float strokeWidth, int alpha) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
    }
}
