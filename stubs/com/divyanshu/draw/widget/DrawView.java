// Stand-in for the DrawView library: a finger-drawing view. mPaths holds the drawn strokes in
// order, clearCanvas() clears, undo() moves the last stroke into mUndonePaths.
package com.divyanshu.draw.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class DrawView extends View {
    public final LinkedHashMap<MyPath, PaintOptions> mPaths = new LinkedHashMap<>();
    public final LinkedHashMap<MyPath, PaintOptions> mUndonePaths = new LinkedHashMap<>();

    /**
     * Strokes are always black, 12 wide and opaque here; the library's DrawView has setters for
     * colour, width and alpha, and redo to bring back undone strokes.
     */
    private final PaintOptions paintOptions = new PaintOptions(Color.BLACK, 12f, 255);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MyPath path;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(bitmap));
        return bitmap;
    }

    public void clearCanvas() {
        mPaths.clear();
        mUndonePaths.clear();
        invalidate();
    }

    public void undo() {
        if (mPaths.isEmpty()) {
            return;
        }
        Map.Entry<MyPath, PaintOptions> last = null;
        for (Map.Entry<MyPath, PaintOptions> entry : mPaths.entrySet()) {
            last = entry;
        }
        mPaths.remove(last.getKey());
        mUndonePaths.put(last.getKey(), last.getValue());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mUndonePaths.clear();
                path = new MyPath();
                path.moveTo(x, y);
                mPaths.put(path, new PaintOptions(paintOptions.color, paintOptions.strokeWidth, paintOptions.alpha));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (Map.Entry<MyPath, PaintOptions> entry : mPaths.entrySet()) {
            PaintOptions options = entry.getValue();
            paint.setColor(options.color);
            paint.setStrokeWidth(options.strokeWidth);
            paint.setAlpha(options.alpha);
            canvas.drawPath(entry.getKey(), paint);
        }
    }
}
