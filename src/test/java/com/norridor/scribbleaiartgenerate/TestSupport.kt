package com.norridor.scribbleaiartgenerate

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.bumptech.glide.Glide
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.utils.lastClickTime
import com.norridor.scribbleaiartgenerate.ui.loading.createRetrofit
import network.dreamRetrofit
import network.uploadRetrofit
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Runs the app's main looper, the stub server and screenshots for the start command and tests. */
object TestSupport {
    /** Clears what outlives one test in the sandbox: singletons, stand-in switches, the click time. */
    fun reset() {
        lastClickTime = 0
        ScribbleDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        BillingClient.clearPurchasesForTest()
        AppOpenAd.failLoads = false
        RewardedAd.failLoads = false
        InterstitialAd.failLoads = false
        Glide.tearDown()
    }

    /**
     * Creates the manifest's startup provider as Android does at process start (Robolectric
     * doesn't), which starts ProcessLifecycleOwner and so the app's foreground events.
     */
    fun startProviders() {
        // The startup library keeps what it initialized in a static; each test is a new process.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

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

    /** A user's tap: first lets the 400 ms debounce window pass. */
    fun tap(view: View) {
        idle(500)
        check(view.performClick()) { "not clickable" }
        idle()
    }

    /** Draws one stroke across the view by touch. */
    fun stroke(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    /** A saved creation as the app keeps it: a row and its picture in the history folder. */
    fun insertCreation(context: android.content.Context, id: String) {
        val name = "$id.png"
        File(context.getDir("history", android.content.Context.MODE_PRIVATE), name).outputStream().use {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.MAGENTA) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        ScribbleDatabase.databaseProvider.getDatabase(context).artDao()
            .insert(entity.ArtEntity(id, "prompt $id", "1", name, "sd-1.5", "", id.toLong(), name))
    }

    /** The screen on top: the last fragment the activity shows in root_layout or as a dialog. */
    fun top(activity: FragmentActivity): Fragment = activity.supportFragmentManager.fragments.last()

    /** Draws the activity's window (or another view, such as a sheet's) into target/screenshots/<name>.png. */
    fun screenshot(activity: Activity, name: String, view: View = activity.window.decorView): File {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
