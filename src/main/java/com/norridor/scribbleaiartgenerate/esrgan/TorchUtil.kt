/*
 * Runs a bundled PyTorch Lite model on a bitmap and returns a new bitmap. On the first
 * upscaleBitmap call the model is copied from assets into filesDir and loaded, which needs
 * ScribbleApplication.ctx to be set; every call after that reuses the loaded model.
 */
package com.norridor.scribbleaiartgenerate.esrgan

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import org.pytorch.IValue
import org.pytorch.LiteModuleLoader
import org.pytorch.Module
import org.pytorch.Tensor
import org.pytorch.torchvision.TensorImageUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt
import com.norridor.scribbleaiartgenerate.ScribbleApplication

object TorchUtil {
    private val MEAN = floatArrayOf(0.0f, 0.0f, 0.0f)
    private val STD = floatArrayOf(1.0f, 1.0f, 1.0f)

    private val realesrModel: Module by lazy {
        val ctx: Context = ScribbleApplication.ctx

        val modelPath = File(ctx.filesDir, "realesr-202209211709.ptl")
        // The copy runs only when this exact file is missing, and other realesr-*.ptl files
        // anywhere under filesDir are deleted first, since walk also descends into subfolders.
        if (!modelPath.exists()) {
            // Remove older model files before copying the bundled one out of the assets
            for (file in ctx.filesDir.walk()
                .filter { it.isFile && it.extension == "ptl" && it.name.startsWith("realesr-") }) {
                file.delete()
            }
            ctx.assets.open("realesr-202209211709").use { stream ->
                FileOutputStream(modelPath).use { fileOutputStream ->
                    val buffer = ByteArray(8 * 1024)
                    while (true) {
                        val byteCount = stream.read(buffer)
                        if (byteCount < 0) break
                        fileOutputStream.write(buffer, 0, byteCount)
                    }
                }
            }
        }
        LiteModuleLoader.load(modelPath.absolutePath)
    }

    fun upscaleBitmap(inputBitmap: Bitmap): Bitmap {
        val inputTensor = TensorImageUtils.bitmapToFloat32Tensor(inputBitmap, MEAN, STD)
        val outputTensor = realesrModel.forward(IValue.from(inputTensor)).toTensor()
        val scores = outputTensor.dataAsFloatArray
        val (_, _, h, w) = outputTensor.shape()
        val sz = h.toInt() * w.toInt()
        val pixels = IntArray(sz)
        val ret = createBitmap(w.toInt(), h.toInt())

        // Clamps the value to [0,1] and scales it to 0..255, so 0.5 gives 127.5, which rounds to
        // 128.
        val conv = { q: Float ->
            val clamp = when {
                q < 0 -> 0f
                q > 1 -> 1f
                else -> q
            }
            (clamp * 255f).roundToInt()
        }
        // The output is read as [batch, channels, height, width], with each channel a plane of h*w
        // floats, so the red, green and blue values of pixel i sit at i, i+sz and i+2*sz.
        for (i in 0 until sz) {
            val r = conv(scores[i] * STD[0] + MEAN[0])
            val g = conv(scores[i + sz] * STD[1] + MEAN[1])
            val b = conv(scores[i + 2 * sz] * STD[2] + MEAN[2])
            // Packs an opaque ARGB pixel, so r=255, g=128, b=0 gives 0xFFFF8000.
            pixels[i] = (0xff shl 24) + (r shl 16) + (g shl 8) + b
        }

        ret.setPixels(pixels, 0, w.toInt(), 0, 0, w.toInt(), h.toInt())
        // Halves each side with filtering, and integer division turns a width of 1025 into 512.
        return ret.scale(ret.width / 2, ret.height / 2, true)
    }
}
