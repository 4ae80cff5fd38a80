/*
 * Shows the app's main screen. It installs the splash screen, inflates the activity layout by
 * hand, binds the loading overlay and fragment container, then puts a MainFragment in the
 * container. Saved state is emptied when it is saved, so a recreated activity starts without
 * restored view or fragment state.
 */
package com.norridor.scribbleaiartgenerate.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.viewbinding.ViewBindings
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import databinding.ActivityMainBinding
import fragments.MainFragment

class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_main, null, false)
        // missingId always holds the ID of the next view to look up, so the exception names the
        // first view that is absent.
        var missingId = R.id.layout_loading
        val layoutLoading = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_loading)
        if (layoutLoading != null) {
            missingId = R.id.root_layout
            val rootLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.root_layout)
            if (rootLayout != null) {
                val root = view as ConstraintLayout
                binding = ActivityMainBinding(root, layoutLoading, rootLayout)
                setContentView(root)
                // An empty debounced click listener makes the loading overlay clickable, so it
                // takes taps instead of passing them to views beneath it.
                binding.layoutLoading.setOnDebouncedClickListener { }
                val mainFragment = MainFragment()
                // The replace runs on every onCreate, and because the saved state is cleared, no
                // restored fragment sits alongside the new one.
                supportFragmentManager.beginTransaction().replace(R.id.root_layout, mainFragment)
                    .commit()
                return
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Discard the saved state so nothing is restored on recreation.
        outState.clear()
    }
}
