/*
 * Draws a progress indicator as two concentric stroked arcs centred in the view, the outer one
 * thicker. Radii and colours come from the DoubleArcProgress styleable attributes, read once at
 * construction. ArcAnimator, posted from init, shifts both start angles each tick and invalidates,
 * so onDraw repaints with the new angles. The angle fields are state shared by the runnable and
 * onDraw, both of which run on the UI thread.
 */
package com.norridor.scribbleaiartgenerate.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.norridor.scribbleaiartgenerate.R

class DoubleArcProgress(context: Context, attrs:AttributeSet) : View(context, attrs) {
    private val arcPaint = Paint()
    private val arcBounds = RectF()
    var startAngle1 = 120
    var sweepAngle1 = 220
    var startAngle2 = 360
    var sweepAngle2 = 150

    private  var innerRadius = 0.0f
    private  var outerRadius = 0.0f
    private var innerColor = 0
    private var outerColor = 0

    private val animator = ArcAnimator()

    // Rotates the two arcs in opposite directions and redraws every 30 ms
    inner class ArcAnimator() : Runnable {
        override fun run() {
            // Adds 10 per tick: from 120 it reaches 360, then 370, then wraps to 1, so later
            // values are 11, 21 and so on.
            startAngle1 = if (startAngle1 <= 360)  startAngle1 + 10  else  1
            // Subtracts 10 per tick: from 360 it goes down to 0, and only then resets to 360.
            startAngle2 = if (startAngle2 >= 1) startAngle2 - 10 else 360
            invalidate()
            postDelayed(this, 30)
        }
    }

    init {
        arcPaint.style = Paint.Style.STROKE
        // Radii default to 24 and 36 pixels when their attributes are absent. If reading fails,
        // the fields keep their current values, and the array is still recycled.
        val a = context.theme.obtainStyledAttributes(attrs,
            R.styleable.DoubleArcProgress, 0, 0)
        try {
            innerRadius = a.getDimension(R.styleable.DoubleArcProgress_inner_radius,24.0f)
            outerRadius = a.getDimension(R.styleable.DoubleArcProgress_outer_radius,36.0f)
            innerColor = a.getColor(R.styleable.DoubleArcProgress_inner_color, Color.parseColor("#99009688"))
            outerColor = a.getColor(R.styleable.DoubleArcProgress_outer_color,Color.parseColor("#009688"))
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            a.recycle()
        }
        post(animator)
    }


    override public fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        arcPaint.apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = outerColor
            strokeWidth = 12.0f
        }

        arcBounds.set(width/2 - outerRadius, height/2 - outerRadius, width/2 + outerRadius, height/2 + outerRadius)
        canvas.drawArc(arcBounds, startAngle1.toFloat(), sweepAngle1.toFloat(), false, arcPaint)

        arcPaint.apply {
            color = innerColor
            strokeWidth = 7.0f
        }

        arcBounds.set(width/2 - innerRadius, height/2 - innerRadius, width/2 + innerRadius, height/2 + innerRadius)
        canvas.drawArc(arcBounds, startAngle2.toFloat(), sweepAngle2.toFloat(), false, arcPaint)
    }
}
