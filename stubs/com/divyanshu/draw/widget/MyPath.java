// Stand-in for the DrawView library: one drawn stroke.
package com.divyanshu.draw.widget;

import android.graphics.Path;

public class MyPath extends Path {
}
