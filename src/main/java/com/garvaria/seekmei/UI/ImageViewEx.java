/*
 * Shows one image that can be zoomed and panned inside a chat image detail screen. On first global
 * layout it shrinks the drawable to fit the view, centres it and takes that scale as the minimum.
 * After that, pinch gestures scale it between that minimum and 4, a double tap switches between
 * the two, and one-finger drags move it, with centerImage and the drag code closing any gap at the
 * edges. All changes go through the shared imageMatrix, which is pushed with setImageMatrix. While
 * the image fills or overflows the view, onTouch asks the parent not to intercept touches, and
 * hands them back at the left and right edges.
 */
package com.garvaria.seekmei.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

@SuppressLint("ClickableViewAccessibility")
public class ImageViewEx extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {
    
	static final String TAG = ImageViewEx.class.getSimpleName();

	/**
	 * Set by the initial fit; the lower bound for pinching and the target of a double tap.
	 */
	float minScale = 1.0f;
	/**
	 * Cleared once the first fit has run with a drawable present, so later layouts keep the user's
	 * zoom and position.
	 */
	private boolean needsInitialFit = true;
	/**
	 * Scratch buffer reused by getScale to read the matrix.
	 */
	private final float[] matrixValues = new float[9];
	private int touchSlop;
	private float lastTouchX;
	private float lastTouchY;
	private boolean isDragging;
	/**
	 * A change in finger count moves the drag anchor to the new touch point.
	 */
	private int lastPointerCount;
	private ScaleGestureDetector scaleDetector = null;
	/**
	 * The matrix every gesture changes; only its uniform scale and translation are ever set.
	 */
	final Matrix imageMatrix = new Matrix();

	private boolean canScrollVertical = true;
	private boolean canScrollHorizontal = true;
	Context activity = null;
	private boolean fullScreen = true;

	public ImageViewEx(Context context) {
		this(context, null);
	}

	private GestureDetector gestureDetector;

	boolean isInitialized;

	/**
	 * The context must be an Activity, because it is cast for screen metrics and the window.
	 */
	public ImageViewEx(Context context, AttributeSet attr) {
		super(context, attr);
		super.setScaleType(ScaleType.MATRIX);
		activity = context;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		Log.d("screen", "screenHeight : " + dm.heightPixels
				+ " , screenWidth : " + dm.widthPixels);

		// Both maximum sizes are set to the shorter screen side, for example 1080 on a 1080 by
		// 1920 screen.
		int dimen = (dm.heightPixels > dm.widthPixels) ? dm.widthPixels
				: dm.heightPixels;
		setMaxHeight(dimen);
		setMaxWidth(dimen);

		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					public boolean onDoubleTap(MotionEvent event) {
						float scale = getScale();
						// Exact equality with minScale picks zooming in to 4; any other scale
						// returns to minScale. setScale replaces the whole matrix, and centerImage
						// then positions the image again.
						float targetZoom = (scale == minScale) ? 4f : minScale;
						imageMatrix.setScale(targetZoom, targetZoom);
						centerImage();
						setImageMatrix(imageMatrix);
						return true;
					}

					public boolean onSingleTapConfirmed(MotionEvent event) {
						((ChatImageDetailActivity) activity).toggleImageDetailLayout();
						return true;
					}
				});

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, this);
		setOnTouchListener(this);

		// 隐藏状态栏
		((Activity) activity).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Closes the gap at the edges of an axis where the image is at least as large as the view, and
	 * centres it on an axis where it is smaller. It changes only imageMatrix; callers push it
	 * afterwards.
	 */
	final void centerImage() {

		RectF rect = getMatrixRectF();

		float deltaX = 0f;
		float deltaY = 0f;

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		if (rect.width() >= viewWidth) {
			if (rect.left > 0) {
				deltaX = -rect.left;
			}
			if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		if (rect.height() >= viewHeight) {
			if (rect.top > 0) {
				deltaY = -rect.top;
			}
			if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (rect.width() < viewWidth) {
			// For a view 1000 wide and an image running from 100 to 700, deltaX = 500 - 700 + 300
			// = 100, so the image moves to run from 200 to 800.
			deltaX = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
		}
		if (rect.height() < viewHeight) {
			deltaY = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
		}

		imageMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Maps the drawable's intrinsic bounds through imageMatrix; with no drawable it returns an
	 * empty rectangle at the origin.
	 */
	private RectF getMatrixRectF() {
		RectF rectF = new RectF();
		Drawable d = getDrawable();
		if (null != d) {
			rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			imageMatrix.mapRect(rectF);
		}
		return rectF;
	}

	/**
	 * The x scale is the zoom, because every scale applied to imageMatrix is equal on both axes.
	 */
	public final float getScale() {
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.removeGlobalOnLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		if (needsInitialFit) {
			Drawable d = getDrawable();
			if (null != d) {
				int viewWidth = getWidth();
				int viewHeight = getHeight();
				int drawableWidth = d.getIntrinsicWidth();
				int drawableHeight = d.getIntrinsicHeight();

				float scaleWidth = 1;
				float scaleHeight = 1;
				float scaleFactor = 1;
				// A drawable that overflows only in width is scaled by width: 2160 wide in a view
				// 1080 wide gives 0.5. One that fits both ways keeps a factor of 1 and is never
				// enlarged.
				if ((drawableWidth > viewWidth)
						&& (drawableHeight <= viewHeight)) {
					scaleWidth = viewWidth * 1.0f / drawableWidth;
					scaleFactor = scaleWidth;
				}
				if ((drawableHeight > viewHeight)
						&& (drawableWidth <= viewWidth)) {
					scaleHeight = viewHeight * 1.0f / drawableHeight;
					scaleFactor = scaleHeight;
				}

				if ((drawableWidth > viewWidth)
						&& (drawableHeight > viewHeight)) {
					scaleWidth = viewWidth * 1.0f / drawableWidth;
					scaleHeight = viewHeight * 1.0f / drawableHeight;
					scaleFactor = Math.min(scaleWidth, scaleHeight);
				}
				minScale = scaleFactor;

				// The image is first moved to the view's centre and then scaled around that
				// centre, so it stays centred.
				int dx = (viewWidth - drawableWidth) / 2;
				int dy = (viewHeight - drawableHeight) / 2;
				imageMatrix.postTranslate(dx, dy);
				imageMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2,
						getHeight() / 2);

				setImageMatrix(imageMatrix);
				needsInitialFit = false;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		float scaleFactor = detector.getScaleFactor();

		// Returns early when there is no drawable, when pinching out at 4 or more, when pinching
		// in at minScale or less, or when the factor is exactly 1.
		if ((getDrawable() == null)
				|| (((scale >= 4f) || (scaleFactor <= 1f))
						&& ((scale <= minScale) || (scaleFactor >= 1f)))) {
			return true;
		}

		if (scale * scaleFactor < minScale) {
			scaleFactor = minScale / scale;
		}
		// Clamps the step to the limit: at scale 3.5 a factor of 1.5 would give 5.25, so it
		// becomes 4 / 3.5, about 1.14.
		if (scale * scaleFactor > 4f) {
			scaleFactor = 4f / scale;
		}

		imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
				detector.getFocusY());
		centerImage();
		setImageMatrix(imageMatrix);

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The scale detector sees every event first, so pinches work alongside the drag code
		// below.
		scaleDetector.onTouchEvent(event);

		int pointerCount = event.getPointerCount();
		float x = event.getX();
		float y = event.getY();

		if (pointerCount != lastPointerCount) {
			isDragging = false;
			lastTouchX = x;
			lastTouchY = y;
		}
		lastPointerCount = pointerCount;
		RectF rectF = getMatrixRectF();
		// The action is not masked, so extra-finger down and up events fall through to the default
		// case.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "ACTION_DOWN , pointerCount : " + pointerCount + " "
					+ rectF.width() + " " + getWidth() + " - "
					+ rectF.height() + " " + getHeight());
			// On the down event the parent is kept from intercepting when the image is at least as
			// large as the view, but on a move only when it is strictly larger.
			if (((int) rectF.width() >= getWidth())
					|| ((int) rectF.height() >= getHeight())) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "ACTION_MOVE , pointerCount : " + pointerCount + " "
					+ rectF.width() + " " + getWidth() + " - "
					+ rectF.height() + " " + getHeight());
			if (((int) rectF.width() > getWidth())
					|| ((int) rectF.height() > getHeight())) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			float deltaX = x - lastTouchX;
			float deltaY = y - lastTouchY;

			if (!isDragging) {
				// Dragging starts only once the finger has moved at least the system touch slop
				// from the anchor.
				isDragging = Math.sqrt(deltaX * deltaX + deltaY * deltaY) >= touchSlop;
			}
			if (isDragging) {
				if ((getDrawable() != null) && ((deltaX != 0.0f) || (deltaY != 0.0f))) {
					// At the left edge while dragging right, or at the right edge while dragging
					// left, the parent may take the gesture again.
					if (getMatrixRectF().left == 0 && deltaX > 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					if (getMatrixRectF().right == getWidth() && deltaX < 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					canScrollVertical = true;
					canScrollHorizontal = true;

					// An axis where the image is smaller than the view does not move and is not
					// clamped below.
					if (rectF.width() < getWidth()) {
						deltaX = 0;
						canScrollHorizontal = false;
					}
					if (rectF.height() < getHeight()) {
						deltaY = 0;
						canScrollVertical = false;
					}

					imageMatrix.postTranslate(deltaX, deltaY);

					float left = 0f;
					float right;
					float top = 0f;
					float bottom;
					rectF = getMatrixRectF();
					float viewWidth = getWidth();
					float viewHeight = getHeight();
					if (rectF.top > 0 && canScrollVertical)
						top = -rectF.top;
					// When no bottom gap exists, bottom reuses the top correction, and right
					// likewise reuses left, so a single translation applies whichever correction
					// was found on each axis.
					if (rectF.bottom < viewHeight && canScrollVertical)
						bottom = viewHeight - rectF.bottom;
					else
						bottom = top;
					if (rectF.left > 0 && canScrollHorizontal)
						left = -rectF.left;
					if (rectF.right < viewWidth  && canScrollHorizontal)
						right = viewWidth - rectF.right;
					else
						right = left;
					imageMatrix.postTranslate(right, bottom);

					setImageMatrix(imageMatrix);
				}
			}

			// The anchor stays put until the finger has passed the slop, so slow moves add up.
			if (isDragging) {
				lastTouchX = x;
				lastTouchY = y;
			}
			break;
			
		case MotionEvent.ACTION_UP: // 最後一個手指離開。
		case MotionEvent.ACTION_CANCEL: {
			// Setting the count to 0 makes the next touch move the anchor to its own starting
			// point.
			lastPointerCount = 0;
			break;
		}
		default:
			break;
		}

		// The gesture detector's result decides whether the touch is consumed.
		return gestureDetector.onTouchEvent(event);
	}
}
