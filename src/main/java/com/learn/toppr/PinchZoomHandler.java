/*
 * Keeps a per-gesture state for one ImageView. ACTION_DOWN fixes a baseline matrix and a start
 * point, and a second finger switches to zoom with a fixed midpoint. Every move rebuilds the
 * matrix from that baseline. Lifting any finger ends the gesture until the next ACTION_DOWN, and
 * the matrix is applied to the view after every event.
 */
package com.learn.toppr;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch handling for an ImageView: one finger drags the image, two fingers pinch to zoom it. The
 * view is switched to the matrix scale type on the first touch, starting from the matrix it
 * showed.
 */
public class PinchZoomHandler {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    /**
     * Baseline for the current gesture; each move starts over from it, so offsets and scales are
     * totals since the gesture began, not increments.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private int mode = NONE;
    private float oldDistance = 1f;

    public boolean handleTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                matrix.set(view.getImageMatrix());
                view.setScaleType(ImageView.ScaleType.MATRIX);
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // Fingers closer than 10 px are too close to measure a pinch from.
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Example: down at (100, 100) and now at (130, 90) moves the image 30 px right
                    // and 10 px up from the baseline.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        // Example: fingers 200 px apart at the second touch and 300 px apart now
                        // give a scale of 1.5 about the midpoint fixed at that touch. While the
                        // fingers are within 10 px, the matrix is left as it was.
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            default:
                break;
        }
        view.setImageMatrix(matrix);
        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
