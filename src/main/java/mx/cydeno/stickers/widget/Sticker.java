/*
 * An ImageView sticker that the user drags with one finger and that the host scales or rotates
 * through scale and updateRotation. Its Context must implement both OnStickerTouchListener and
 * View.OnTouchListener; the first hears touch and release by view id, the second receives down,
 * pointer and two-finger move events along with the root view. Scale, rotation and pivot are kept
 * in fields and only applied by updateStickerView. That method needs RelativeLayout.LayoutParams,
 * a drawable and a prior setOriginalSize call.
 */
package mx.cydeno.stickers.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mx.cydeno.stickers.util.BuildVersionUtils;

/**
 * Sticker view, enables touch and multi-touch for a custom overlay sticker.
 *
 */
public class Sticker extends ImageView implements View.OnTouchListener {

    public interface OnStickerTouchListener {
        public void onStickerTouch(int stickerId);
        public void onStickerRelease(int stickerId);
    }

    public static final String TOP_MARGIN = "top_margin";
    public static final String LEFT_MARGIN = "left_margin";
    public static final String RIGHT_MARGIN = "right_margin";
    public static final String BOTTOM_MARGIN = "bottom_margin";
    public static final String SCALE = "scale";
    public static final String ROTATION = "rotation";
    public static final String PIVOT_X = "pivot_x";
    public static final String PIVOT_Y = "pivot_y";

    /**
     * Defaults to 1 so a sticker built without saved transform values is sized at exactly
     * mOriginalSize.
     */
    private float mScaleFactor = 1.0f;
    private float mPivX;
    private float mPivY;
    private float mRotation;
    private int mTranslationX;
    private int mTranslationY;
    /**
     * Set by a second finger and cleared only on ACTION_UP, so after a pinch has started, moves
     * are forwarded instead of dragging, even once one finger lifts.
     */
    private boolean mIsTwoFingerGesture;
    /**
     * Offset from the grab point to the left and top margins, so the sticker's corner keeps its
     * distance from the finger while dragging.
     */
    private int mXDelta;
    private int mYDelta;
    /**
     * Used as both width and height before scaling; it stays 0 until setOriginalSize, which makes
     * the layout 0 by 0.
     */
    private int mOriginalSize;
    private OnTouchListener mCanvasListener;
    private OnStickerTouchListener mStickerTouch;

    public Sticker(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only stores the transform values; nothing is drawn with them until updateStickerView runs.
     */
    public Sticker(Context context, float scaleFactor, float pivotX, float pivotY, float rotation) {
        super(context);
        init(context);
        mScaleFactor = scaleFactor;
        mPivX = pivotX;
        mPivY = pivotY;
        mRotation = rotation;
    }

    /**
     * These return the stored fields rather than View's own properties, so they hold the values
     * that updateRotation was given.
     */
    @Override
    public float getRotation() {
        return this.mRotation;
    }

    @Override
    public float getPivotX() {
        return this.mPivX;
    }

    @Override
    public float getPivotY() {
        return this.mPivY;
    }

    public float getScaleFactor() {
        return this.mScaleFactor;
    }

    public void setOriginalSize(int size) {
        this.mOriginalSize = size;
    }

    public Sticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The casts throw ClassCastException when the Context lacks either interface.
     */
    @SuppressLint("ClickableViewAccessibility") private void init(Context context) {
        mStickerTouch = (OnStickerTouchListener)context;
        mCanvasListener = (OnTouchListener)context;
        this.setOnTouchListener(this);
    }

    public void updateRotation(float rotation, float pivotX, float pivotY) {
        mRotation = rotation;
        mPivX = pivotX;
        mPivY = pivotY;

        updateStickerView();
    }

    public void scale(float newScale) {
        mScaleFactor = newScale;
        updateStickerView();
    }

    @SuppressLint("NewApi") public void updateStickerView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this
                .getLayoutParams();

        Matrix matrix = new Matrix();
        // Example: mOriginalSize 200, scale 1.5 and a 100 by 100 drawable give photo 150 by 150,
        // layout 300 by 300, translation (300 - 150) / 2 = 75, then 75 - (150 - 225) = 150.
        float photoHeight = mScaleFactor * getDrawable().getIntrinsicHeight();
        float photoWidth = mScaleFactor * getDrawable().getIntrinsicWidth();
        this.setScaleType(ImageView.ScaleType.MATRIX);
        lp.width = (int)(mOriginalSize * mScaleFactor);
        lp.height = (int)(mOriginalSize * mScaleFactor);
        mTranslationX = (int)(lp.width - photoWidth) / 2;
        mTranslationY = (int)(lp.height - photoHeight) / 2;
        mTranslationX = (int)(mTranslationX - (photoWidth - mScaleFactor * photoWidth));
        mTranslationY = (int)(mTranslationY - (photoHeight - mScaleFactor * photoHeight));

        // Hace la rotación de la imagen desde el View si existe una version
        // más alta que honeycomb
        if (BuildVersionUtils.isHoneycombOrUp()) {
            this.setRotation(mRotation);

            // Hace la rotación de la imagen desde la matriz.
        } else {
            matrix.setRotate(mRotation, mPivX, mPivY);
        }

        // The scale is added after any matrix rotation, and both use the same pivot; on Honeycomb
        // and later the matrix holds only scale and translation.
        matrix.postScale(mScaleFactor, mScaleFactor, mPivX, mPivY);
        matrix.postTranslate(mTranslationX, mTranslationY);
        this.setLayoutParams(lp);
        this.setImageMatrix(matrix);
        this.invalidate();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility") public boolean onTouch(View view, MotionEvent event) {
        final int X = (int)event.getRawX();
        final int Y = (int)event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mStickerTouch.onStickerTouch(this.getId());
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)view
                        .getLayoutParams();
                // Raw screen coordinates are used so the offset does not shift when the view
                // itself moves under the finger.
                mXDelta = X - lParams.leftMargin;
                mYDelta = Y - lParams.topMargin;
                invalidate();
                mCanvasListener.onTouch(getRootView(), event);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                mIsTwoFingerGesture = true;
                // Create new session for double touch
                mCanvasListener.onTouch(getRootView(), event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                mCanvasListener.onTouch(getRootView(), event);
                break;
            }
            // Release is reported to the sticker listener only, and the two-finger flag is reset
            // for the next gesture.
            case MotionEvent.ACTION_UP: {
                mStickerTouch.onStickerRelease(this.getId());
                mIsTwoFingerGesture = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mIsTwoFingerGesture) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view
                            .getLayoutParams();
                    layoutParams.leftMargin = X - mXDelta;
                    layoutParams.topMargin = Y - mYDelta;
                    // Each drag step resets the right and bottom margins to a fixed -250, whatever
                    // the sticker's size.
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);
                } else {
                    mCanvasListener.onTouch(getRootView(), event);
                }
                break;
            }
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }
}
