// Stand-in for the PyTorch Android torchvision helpers: bitmap to normalised NCHW float tensor.
package org.pytorch.torchvision;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.pytorch.Tensor;

/**
 * Turns a bitmap into a [1,3,h,w] tensor of red, green and blue planes, each (value/255 −
 * mean)/std.
 */
public final class TensorImageUtils {
    private TensorImageUtils() {
    }

    public static Tensor bitmapToFloat32Tensor(Bitmap bitmap, float[] normMeanRGB, float[] normStdRGB) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = w * h;
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] out = new float[3 * size];
        for (int i = 0; i < size; i++) {
            int c = pixels[i];
            out[i] = (Color.red(c) / 255f - normMeanRGB[0]) / normStdRGB[0];
            out[i + size] = (Color.green(c) / 255f - normMeanRGB[1]) / normStdRGB[1];
            out[i + 2 * size] = (Color.blue(c) / 255f - normMeanRGB[2]) / normStdRGB[2];
        }
        return Tensor.fromBlob(out, new long[] {1, 3, h, w});
    }
}
