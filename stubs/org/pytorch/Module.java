// Stand-in for the PyTorch Android runtime running the upscaling model: forward() enlarges the
// [1,3,H,W] input image tensor 4 times by nearest neighbour.
package org.pytorch;

public final class Module {
    private static final int SCALE = 4;

    private final byte[] model;

    Module(byte[] model) {
        this.model = model;
    }

    public IValue forward(IValue... inputs) {
        Tensor input = inputs[0].toTensor();
        long[] shape = input.shape();
        int channels = (int) shape[1];
        int h = (int) shape[2];
        int w = (int) shape[3];
        int outH = h * SCALE;
        int outW = w * SCALE;
        float[] in = input.getDataAsFloatArray();
        float[] out = new float[channels * outH * outW];
        for (int c = 0; c < channels; c++) {
            for (int y = 0; y < outH; y++) {
                for (int x = 0; x < outW; x++) {
                    out[(c * outH + y) * outW + x] = in[(c * h + y / SCALE) * w + x / SCALE];
                }
            }
        }
        return IValue.from(Tensor.fromBlob(out, new long[] {1, channels, outH, outW}));
    }
}
