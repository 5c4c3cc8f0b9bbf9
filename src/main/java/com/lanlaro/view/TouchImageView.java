package com.lanlaro.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view, zooms it with a pinch (up to 4 times) and drags it
 * while zoomed, never letting an edge come inside the view. While it can still pan sideways it
 * reports canScrollHorizontally, so an enclosing ViewPager lets it pan instead of turning the page.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper zoom bound. onScale also clamps the lower bound to 1, the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Reused by imageBounds to avoid allocating; its result is overwritten by the next call.
     */
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    /** Zoom relative to the fitted image. */
    private float zoom = 1f;
    /**
     * The last pointer position, from which the next drag delta is taken.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        // setImageMatrix has an effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is clamped to 1..4. For example, zoom 3.5 with a gesture factor of 1.5
                // gives 5.25, clamped to 4, so the applied factor is 4/3.5, about 1.14.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the focus keeps the point between the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable is refitted, which also resets zoom to 1.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fit returns early while the width is 0, before layout; this call does the fit once the
        // size is known.
        fit();
    }

    /** Shows the whole image centred in the view, unzoomed. */
    private void fit() {
        Drawable drawable = getDrawable();
        // matrix is null while ImageView's constructor runs
        if (matrix == null || drawable == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** The image's rectangle in view coordinates. */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Centres an image smaller than the view, else moves it so no edge lies inside the view. */
    private void keepInView() {
        RectF r = imageBounds();
        matrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift along one axis. Example: view 1000, image 100..700 (600 wide) gives
     * (1000-600)/2-100 = 100, centring it at 200..800. Image 50..1550 gives -50, putting its start
     * on the view's edge.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        RectF r = imageBounds();
        // The one-pixel slack keeps rounding after keepInView from reporting pan room at an edge,
        // which would block the ViewPager's page turn.
        return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Returning false without a drawable leaves the touch to the parent.
            return false;
        }
        // The detector sees every event first, so isInProgress below is current.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // At fitted zoom nothing drags. During a pinch, postScale's focus already moves the
            // image.
            if (!scaleDetector.isInProgress() && zoom > 1f) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                keepInView();
            }
            // The position is updated even when not dragging, so the next drag starts without a
            // jump.
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Go on from the finger that stays down.
            int index = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
            break;
        }
        // Every event is consumed, so this view keeps getting the rest of the gesture.
        return true;
    }
}
