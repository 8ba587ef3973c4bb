/*
 * Keeps the frame in bitmap pixels (mCrop) and converts to view pixels through mImageRect's origin
 * and mScale. updateImageRect recomputes the fit on every size change or new bitmap, frameOnView
 * projects the frame for drawing and hit testing, and drag turns the finger's offset back into
 * bitmap pixels and applies it to the frame saved at ACTION_DOWN. While mScale is 0, because there
 * is no bitmap or no size yet, drawing and touch are skipped.
 */
package m.client.library.addon.media.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view (centred, aspect kept) with a crop frame over it.
 * Dragging inside the frame moves it, dragging near a corner resizes it. The frame is kept
 * in the bitmap's own pixel coordinates, so it survives a new layout.
 */
public class CropView extends View {

    private static final int MODE_NONE = -1;
    /**
     * 4 follows the corner indices 0..3, so mMode holds either a corner index or the move mode
     * without clashing.
     */
    private static final int MODE_MOVE = 4;
    // 0..3: the corner being dragged (left-top, right-top, right-bottom, left-bottom)

    private static final float MIN_SIZE_DP = 32f;
    /**
     * Half the side of the square touch area around each corner.
     */
    private static final float TOUCH_DP = 24f;

    private Bitmap mBitmap;

    // frame in bitmap pixels
    private final RectF mCrop = new RectF();
    // frame when the drag started, and where it started (view pixels)
    private final RectF mStartCrop = new RectF();
    private float mStartX;
    private float mStartY;
    private int mMode = MODE_NONE;

    // where the bitmap is drawn, and view pixels per bitmap pixel
    private final RectF mImageRect = new RectF();
    /**
     * Stays 0 until the view has both a bitmap and a nonzero size.
     */
    private float mScale;

    private final float mDensity;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint();

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the dp constants into pixels for this screen.
        mDensity = getResources().getDisplayMetrics().density;

        // ARGB colour: semi-transparent black over the parts left out.
        mDimPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * mDensity);
        mCornerPaint.setColor(Color.WHITE);
    }

    /** Sets the image and puts the frame on its central 80%. */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // A 1000x500 bitmap gets the frame (100, 50)-(900, 450).
        mCrop.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        // Before layout getWidth() is 0, so this only clears mScale; onSizeChanged later does the
        // real fit.
        updateImageRect(getWidth(), getHeight());
        invalidate();
    }

    /** The frame in the bitmap's pixel coordinates. */
    public Rect getCropRect() {
        Rect r = new Rect(Math.round(mCrop.left), Math.round(mCrop.top),
                Math.round(mCrop.right), Math.round(mCrop.bottom));
        // Rounding can push an edge one pixel past the bitmap, for example 999.6 becoming 1000 on
        // a 999-wide image; the intersect trims it back.
        r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect(w, h);
    }

    private void updateImageRect(int w, int h) {
        if (mBitmap == null || w == 0 || h == 0) {
            mScale = 0;
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // The smaller ratio makes the whole bitmap fit. A 4000x3000 bitmap in a 1080x1920 view:
        // scale 0.27, drawn 1080x810, top (1920-810)/2 = 555.
        mScale = Math.min((float) w / bw, (float) h / bh);
        float dw = bw * mScale;
        float dh = bh * mScale;
        float left = (w - dw) / 2;
        float top = (h - dh) / 2;
        mImageRect.set(left, top, left + dw, top + dh);
    }

    // frame in view pixels
    private RectF frameOnView() {
        // View position = image origin + bitmap coordinate x scale.
        return new RectF(mImageRect.left + mCrop.left * mScale,
                mImageRect.top + mCrop.top * mScale,
                mImageRect.left + mCrop.right * mScale,
                mImageRect.top + mCrop.bottom * mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mScale == 0) return;

        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

        // dim the image outside the frame
        RectF f = frameOnView();
        // The top and bottom strips span the image's full width; the side strips run only between
        // the frame's top and bottom, so no area is dimmed twice.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, f.top, mDimPaint);
        canvas.drawRect(mImageRect.left, f.bottom, mImageRect.right, mImageRect.bottom, mDimPaint);
        canvas.drawRect(mImageRect.left, f.top, f.left, f.bottom, mDimPaint);
        canvas.drawRect(f.right, f.top, mImageRect.right, f.bottom, mDimPaint);

        canvas.drawRect(f, mFramePaint);

        // Each handle is a square 8dp wide centred on its corner.
        float c = 4 * mDensity;
        canvas.drawRect(f.left - c, f.top - c, f.left + c, f.top + c, mCornerPaint);
        canvas.drawRect(f.right - c, f.top - c, f.right + c, f.top + c, mCornerPaint);
        canvas.drawRect(f.right - c, f.bottom - c, f.right + c, f.bottom + c, mCornerPaint);
        canvas.drawRect(f.left - c, f.bottom - c, f.left + c, f.bottom + c, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mScale == 0) return false;

        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = hitTest(x, y);
                // Returning false for a touch outside the frame leaves the gesture to the parent,
                // and this view gets none of its later events.
                if (mMode == MODE_NONE) return false;
                mStartX = x;
                mStartY = y;
                mStartCrop.set(mCrop);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_NONE) return false;
                // The offset is measured from the drag's start and applied to mStartCrop, not
                // added step by step, so rounding never builds up. At scale 0.27 a 27-pixel move
                // is 100 bitmap pixels.
                drag((x - mStartX) / mScale, (y - mStartY) / mScale);
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
        }
        return false;
    }

    // a corner (0..3) when near one, MODE_MOVE inside the frame, else MODE_NONE
    private int hitTest(float x, float y) {
        RectF f = frameOnView();
        float r = TOUCH_DP * mDensity;
        float[][] corners = {
                {f.left, f.top}, {f.right, f.top}, {f.right, f.bottom}, {f.left, f.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // Corners are tested before the inside, so a touch near a corner resizes even when it
            // is also inside the frame.
            if (Math.abs(x - corners[i][0]) <= r && Math.abs(y - corners[i][1]) <= r) return i;
        }
        if (f.contains(x, y)) return MODE_MOVE;
        return MODE_NONE;
    }

    // dx, dy: bitmap pixels since the drag started
    private void drag(float dx, float dy) {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        RectF s = mStartCrop;

        if (mMode == MODE_MOVE) {
            // Size is kept and the frame stays on the bitmap: with bw 1000 and a frame 800 wide,
            // left is held in [0, 200].
            float left = clamp(s.left + dx, 0, bw - s.width());
            float top = clamp(s.top + dy, 0, bh - s.height());
            mCrop.set(left, top, left + s.width(), top + s.height());
            return;
        }

        // minimum size, never more than the image
        float minW = Math.min(MIN_SIZE_DP * mDensity / mScale, bw);
        float minH = Math.min(MIN_SIZE_DP * mDensity / mScale, bh);

        mCrop.set(s);
        // A corner moves only its own two edges; the opposite edges stay where the drag began, at
        // least the minimum size away.
        if (mMode == 0 || mMode == 3) mCrop.left = clamp(s.left + dx, 0, s.right - minW);
        if (mMode == 1 || mMode == 2) mCrop.right = clamp(s.right + dx, s.left + minW, bw);
        if (mMode == 0 || mMode == 1) mCrop.top = clamp(s.top + dy, 0, s.bottom - minH);
        if (mMode == 2 || mMode == 3) mCrop.bottom = clamp(s.bottom + dy, s.top + minH, bh);
    }

    private static float clamp(float v, float min, float max) {
        // When min exceeds max the result is min, since Math.max is applied last.
        return Math.max(min, Math.min(max, v));
    }
}
