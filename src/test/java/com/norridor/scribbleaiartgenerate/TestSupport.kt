package com.norridor.scribbleaiartgenerate

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import com.norridor.scribbleaiartgenerate.ui.loading.createRetrofit
import network.dreamRetrofit
import network.uploadRetrofit
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Runs the app's main looper, the stub server and screenshots for the start command and tests. */
object TestSupport {
    /** Starts the stub server and points the app's shared Retrofit clients at it. */
    fun startServer(): StubServer {
        val server = StubServer.start()
        uploadRetrofit = onMainThread(createRetrofit(server.baseUrl()))
        dreamRetrofit = onMainThread(createRetrofit(server.baseUrl()))
        return server
    }

    // As on a device, Retrofit's callbacks run on the main thread.
    private fun onMainThread(retrofit: Retrofit): Retrofit =
        retrofit.newBuilder().callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()

    /** Lets time pass on the main looper, so posted work and debounce windows run out. */
    fun idle(millis: Long = 500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    fun waitFor(timeoutMillis: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(50)
            Thread.sleep(20)
        }
    }

    /** Draws the activity's window into target/screenshots/<name>.png. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
