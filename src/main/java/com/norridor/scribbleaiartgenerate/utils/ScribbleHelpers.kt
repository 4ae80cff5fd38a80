/*
 * Top-level helpers: a debounced click binder, loaders that read a bundled JSON asset fully and
 * parse it with Gson into a StyleData list, a two-colour gradient for TextView text, and a
 * LiveData combiner pairing values from two sources.
 */
package com.norridor.scribbleaiartgenerate.utils

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.StyleData
import listener.DebouncedClickListener
import java.io.IOException

@JvmField
var lastClickTime: Long = 0

fun View.setOnDebouncedClickListener(action: () -> Unit) {
    // Replaces any earlier click listener on the view with one that debounces the action at
    // interval 400.
    this.setOnClickListener(DebouncedClickListener(400, action))
}

fun loadAllStyles(context: Context): List<StyleData> {
    lateinit var jsonString: String
    try {
        val inputStream = context.assets.open("all_styles_data.json")
        jsonString = inputStream.bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    // The anonymous TypeToken subclass keeps the List<StyleData> generic type, which Gson needs to
    // build StyleData elements.
    val type = object : TypeToken<List<StyleData>>() {}.type
    return Gson().fromJson(jsonString, type)
}

fun loadStyles(context: Context): List<StyleData> {
    lateinit var jsonString: String
    try {
        val inputStream = context.assets.open("styles_data.json")
        jsonString = inputStream.bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    val type = object : TypeToken<List<StyleData>>() {}.type
    return Gson().fromJson(jsonString, type)
}

fun TextView.applyGradient() {
    val paint = this.paint
    val width = paint.measureText(this.text.toString())
    // Runs from the origin to (text width, text size), so 200-px-wide text at size 40 ends at
    // (200, 40); null positions space the colours evenly, and CLAMP extends the end colours.
    val shader = LinearGradient(
        0f, 0f, width, this.textSize,
        intArrayOf(
            ContextCompat.getColor(context, R.color.purple_2),
            ContextCompat.getColor(context, R.color.orange)
        ),
        null,
        Shader.TileMode.CLAMP
    )
    paint.shader = shader
}

// Emits a pair once both sources have emitted since the last emitted pair.
fun <T, V> zip(
    first: MutableLiveData<T>,
    second: MutableLiveData<V>
): MediatorLiveData<Pair<T, V>> {
    val zip = MediatorLiveData<Pair<T, V>>()

    // The flags, not the values, track arrivals, so a null emission still counts, and both flags
    // reset after each pair.
    var data1Set = false
    var data2Set = false
    var data1: T? = null
    var data2: V? = null

    // If first emits a, then a2, before second emits b, the result is (a2, b), because later
    // values overwrite the stored one.
    zip.addSource(first) {
        data1Set = true
        data1 = it
        if (data2Set) {
            zip.value = Pair(data1 as T, data2 as V)
            data1Set = false
            data2Set = false
        }
    }

    zip.addSource(second) {
        data2Set = true
        data2 = it
        if (data1Set) {
            zip.value = Pair(data1 as T, data2 as V)
            data1Set = false
            data2Set = false
        }
    }

    return zip
}
