// Stand-in for PhotoView of the PhotoView library, which no registry here serves: an ImageView that
// zooms with two fingers (1x to 4x) and, while zoomed, pans with one.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Pinches scale a copy of the fitted image matrix about the focus point, and one-finger scrolls
 * pan it only while zoomed.
 */
public class PhotoView extends ImageView {
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private ScaleType fitType;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scale == 1f) {
                    // Zooming starts from the picture as the layout's scale type fits it.
                    fitType = getScaleType();
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Zoom is capped at 4x here, unlike the library's default maximum of 3x; this stub
                // has no double-tap zoom or fling.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scale <= 1f) {
                    scale = 1f;
                    setScaleType(fitType);
                } else {
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        return true;
    }
}
