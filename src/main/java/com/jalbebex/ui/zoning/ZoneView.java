/*
 * Draws a rectangular zone with eight circular handles, one at each corner and one at each edge
 * midpoint, and lets the user move it by dragging near its center or resize it by dragging a
 * handle, within screen bounds and minimum sizes. init must run first, because it creates the
 * paint and the Point fields that onDraw and the touch code read. onTouchEvent picks a mode with
 * isCenterTouch or getBoundaryPoint, then calls calculatePoints to move or calculateResize to
 * resize. Both rewrite the shared corner and midpoint fields and trigger a redraw.
 * getStartEndCoords reports the result as a top-left and a bottom-right point.
 */
package com.jalbebex.ui.zoning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.syvalia.R;

public class ZoneView extends View {
	private static final String TAG = "ZoneView";
	Paint paint;
	/**
	 * Radius of each drawn handle circle; it also widens the handle hit boxes in getBoundaryPoint.
	 */
	int mRadius;
	/**
	 * x and y hold the zone's top-left origin, but calculateResize also overwrites them with the
	 * raw touch point. mWidth and mHeight are the base size from init that scaling multiplies,
	 * while mCurrentWidth and mCurrentHeight track the size after each move or resize.
	 */
	int x, y, mWidth, mHeight, mScreenWidth, mScreenHeight,mCurrentWidth,mCurrentHeight;
	Point topLeft, topRight, bottomLeft, bottomRight, topCenter, leftCenter, rightCenter, bottomCenter;
	/**
	 * Last accepted touch position; calculatePoints treats 0 in either coordinate as no touch and
	 * then keeps the current origin.
	 */
	int newX = 0, newY = 0;
	private Context mContext;
	private int mMinHeight, mMinWidth;
	/**
	 * Bounds the scaled size to between one fifth and five times the base size.
	 */
	private static final int MAX_SCALE = 5;
	/**
	 * Running product of every pinch step, not a per-gesture factor.
	 */
	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Time of the previous ACTION_DOWN, used to decide whether a new touch continues the last
	 * mode.
	 */
	private long mLastTouchTime;
	/**
	 * Starts as null and becomes NONE on the first ACTION_DOWN, because mLastTouchTime starts at 0
	 * and so more than 500 ms have always passed.
	 */
	private TouchState mTouchState;

	public ZoneView(Context context) {
		super(context);
		this.mContext = context;
	}

	public ZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ZoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Sizes below the resource minimums are raised to them before any corners are computed, so the
	 * first drawn zone is never smaller than the minimum.
	 */
	public void init(int xPos, int yPos, int width, int height, int screenWidth, int screenHeight) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.x = xPos;
		this.y = yPos;
		mWidth = width;
		mHeight = height;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		// Clearing the last touch makes calculatePoints use xPos and yPos as the origin instead of
		// re-centering on an old touch.
		newX = 0;
		newY = 0;
		mMinWidth = mContext.getResources().getDimensionPixelSize(R.dimen.zone_min_width);
		mMinHeight = mContext.getResources().getDimensionPixelSize(R.dimen.zone_min_height);
		mRadius = mContext.getResources().getDimensionPixelSize(R.dimen.zone_radius);
		if (mWidth < mMinWidth) {
			mWidth = mMinWidth;
		}
		if (mHeight < mMinHeight) {
			mHeight = mMinHeight;
		}
		calculatePoints(mWidth, mHeight);
	}

	/**
	 * Strokes the zone outline with an 8 px line in the zone color, then fills the eight handle
	 * circles in the same color.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(8);
		paint.setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.color_zone, null));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(topLeft.x, topLeft.y, mRadius, paint);      //DRAW A CIRCLE WITH CENTER AT (x,y)
		canvas.drawCircle(topRight.x, topRight.y, mRadius, paint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, mRadius, paint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, mRadius, paint);

		canvas.drawCircle(topCenter.x, topCenter.y, mRadius, paint);
		canvas.drawCircle(leftCenter.x, leftCenter.y, mRadius, paint);
		canvas.drawCircle(rightCenter.x, rightCenter.y, mRadius, paint);
		canvas.drawCircle(bottomCenter.x, bottomCenter.y, mRadius, paint);

	}
	/**
	 * NONE means the current gesture has not yet chosen to move or resize; once chosen, the mode
	 * holds until a later ACTION_DOWN resets it.
	 */
	enum TouchState{NONE,MOVE,RESIZE};
	/**
	 * Returning true for every event keeps the later MOVE events of the gesture coming to this
	 * view. Only DOWN and MOVE are handled.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		int count = ev.getPointerCount();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				long currentTime = System.currentTimeMillis();
				// A new touch within 500 ms of the previous one keeps the earlier MOVE or RESIZE
				// mode, so a quick re-touch continues the same kind of drag.
				if (currentTime - mLastTouchTime > 500) {
					mTouchState = TouchState.NONE;
				}
				mLastTouchTime = currentTime;
				Log.d(TAG, mLastTouchTime + " state:" + mTouchState);
				break;
			case MotionEvent.ACTION_MOVE:
				int touchX = (int) x;
				int touchY = (int) y;
				// Moves more than 50 px outside the zone are ignored entirely.
				if (isValidTouch(touchX, touchY)) {
					newX = touchX;
					newY = touchY;
					Point drawPoint = getBoundaryPoint(newX, newY);
					// The mode is chosen only with a single pointer. The center test runs first,
					// so a touch that is both near the center and inside a handle box moves the
					// zone rather than resizing it.
					if (mTouchState == TouchState.NONE) {
						if (count == 1) {
							if (isCenterTouch(newX, newY)) {
								Log.d(TAG, "move rectangle");
								calculatePoints(mCurrentWidth, mCurrentHeight);
								invalidate();
								mTouchState = TouchState.MOVE;
								Log.d(TAG, "new state:" + mTouchState);
							} else if (drawPoint != null) {
								Log.d(TAG, "resize rectangle");
								calculateResize(drawPoint);
								invalidate();
								mTouchState = TouchState.RESIZE;
								Log.d(TAG, "new state:" + mTouchState);
							}
						}
					} else if (mTouchState == TouchState.MOVE) {
						// Re-centers the zone on the finger while keeping its current size.
						calculatePoints(mCurrentWidth, mCurrentHeight);
						invalidate();
					} else if (mTouchState == TouchState.RESIZE) {
						if (drawPoint != null) {
							calculateResize(drawPoint);
							invalidate();
						}
					}
				}
				break;
		}

		return true;
	}

	/**
	 * Places a width by height rectangle, centered on the last touch if there is one, clamps it
	 * inside the screen and rebuilds all eight handle points.
	 */
	private void calculatePoints(int width, int height) {
		if (newX != 0 && newY != 0) {
			x = newX - (width / 2);
			y = newY - (height / 2);
		}

		if(width < mMinWidth){
			width = mMinWidth;
		}
		if(height < mMinHeight){
			height = mMinHeight;
		}

		// Clamping to the left and top edges first means a later overflow on the right or bottom
		// can only push the origin back toward 0.
		if(x < 0){
			x = 0;
		}

		if(y < 0){
			y = 0;
		}
		int x1 = x + width;
		int y1 = y + height;
		// Overflow on the right shifts the whole box left. For example, with a 1080 px screen,
		// width 400 and a touch at x 1000, x becomes 800 and x1 becomes 1200. The difference of
		// 120 then moves x to 680 and x1 to 1080.
		if(x1 > mScreenWidth){
			int diff = x1 - mScreenWidth;
			x = x-diff;
			if(x < 0){
				x = 0;
			}
			x1 = x1-diff;
		}
		if(y1 > mScreenHeight){
			int diff = y1 - mScreenHeight;
			y = y-diff;
			if(y < 0){
				y = 0;
			}
			y1 = y1-diff;
		}
		topLeft = new Point(x, y);
		topRight = new Point(x1, y);
		bottomLeft = new Point(x, y1);
		bottomRight = new Point(x1, y1);

		topCenter = new Point((topRight.x + topLeft.x) / 2, topLeft.y);
		leftCenter = new Point(topLeft.x, (bottomLeft.y + topLeft.y) / 2);
		rightCenter = new Point(topRight.x, (bottomRight.y + topRight.y) / 2);
		bottomCenter = new Point((bottomRight.x + bottomLeft.x) / 2, bottomLeft.y);
		// Stores the size after the minimum clamp, which can differ from x1 minus x when the box
		// is wider than the screen.
		mCurrentWidth = width;
		mCurrentHeight = height;
	}

	/**
	 * Moves the grabbed handle to the touch point and keeps the opposite corner or edge where it
	 * was. A shrink below the minimum returns early and leaves the zone unchanged.
	 */
	private void calculateResize(Point resizePoint) {
		int width = 0, height = 0;
		x = newX;
		y = newY;
		// Touches outside the screen are ignored, which keeps the dragged handle on the screen.
		if(x >= 0 && y >= 0 && x <= mScreenWidth && y <= mScreenHeight) {
			// The width is the stored width plus how far the corner moved outward. For example,
			// with the top-left corner at (100,100), width 400 and a drag to (150,120), the new
			// width is 350 and the height shrinks by 20.
			if (resizePoint.equals(topLeft)) {
				if (x > resizePoint.x) {
					width = (mCurrentWidth - (x - resizePoint.x));
					if(width < mMinWidth){
						return;
					}
				} else {
					width = (mCurrentWidth + (resizePoint.x - x));
				}

				if (y > resizePoint.y) {
					height = (mCurrentHeight - (y - resizePoint.y));
					if(height < mMinHeight){
						return;
					}
				} else {
					height = (mCurrentHeight + (resizePoint.y - y));
				}
				// The corner cases clip the size at the screen edge on the side away from the
				// touch, so the box can end up smaller than the minimum.
				if(x+width > mScreenWidth){
					int diff = x+width-mScreenWidth;
					width = width-diff;
				}
				if(y+height > mScreenHeight){
					int diff = y+height-mScreenHeight;
					height = height-diff;
				}

				topLeft = new Point(x, y);
				topRight = new Point(x + width, y);
				bottomLeft = new Point(x, y + height);
				bottomRight = new Point(x + width, y + height);

			} else if (resizePoint.equals(topRight)) {
				// Here the touch becomes the new top-right corner, so the width is measured
				// leftward and clipped at the left screen edge.
				if (x < resizePoint.x) {
					width = (mCurrentWidth - (resizePoint.x - x));
					if(width < mMinWidth){
						return;
					}
				} else {
					width = (mCurrentWidth + (x - resizePoint.x));
				}

				if (y > resizePoint.y) {
					height = (mCurrentHeight - (y - resizePoint.y));
					if(height < mMinHeight){
						return;
					}
				} else {
					height = (mCurrentHeight + (resizePoint.y - y));
				}
				if(x-width < 0){
					int diff = 0-(x-width);
					width = width-diff;
				}
				if(y+height > mScreenHeight){
					int diff = y+height-mScreenHeight;
					height = height-diff;
				}
				topRight = new Point(x, y);
				topLeft = new Point(x - width, y);
				bottomRight = new Point(x, y + height);
				bottomLeft = new Point(x - width, y + height);
			} else if (resizePoint.equals(bottomLeft)) {
				// Here the touch becomes the new bottom-left corner; the width grows rightward
				// from it and the height upward from it.
				if (x < resizePoint.x) {
					width = (mCurrentWidth + (resizePoint.x - x));
				} else {
					width = (mCurrentWidth - (x - resizePoint.x));
					if(width < mMinWidth){
						return;
					}
				}

				if (y < resizePoint.y) {
					height = (mCurrentHeight - (resizePoint.y - y));
					if(height < mMinHeight){
						return;
					}
				} else {
					height = (mCurrentHeight + (y - resizePoint.y));
				}
				if(x+width > mScreenWidth){
					int diff = x+width-mScreenWidth;
					width = width-diff;
				}
				if(y-height < 0){
					int diff = 0-(y-height);
					height = height-diff;
				}
				bottomLeft = new Point(x, y);
				topLeft = new Point(x, y - height);
				bottomRight = new Point(x + width, y);
				topRight = new Point(x + width, y - height);
			} else if (resizePoint.equals(bottomRight)) {
				// Here the touch becomes the new bottom-right corner, so the box extends left and
				// up from it and is clipped at the left and top edges.
				if (x < resizePoint.x) {
					width = (mCurrentWidth - (resizePoint.x - x));
					if(width < mMinWidth){
						return;
					}
				} else {
					width = (mCurrentWidth + (x - resizePoint.x));
				}

				if (y < resizePoint.y) {
					height = (mCurrentHeight - (resizePoint.y - y));
					if(height < mMinHeight){
						return;
					}
				} else {
					height = (mCurrentHeight + (y - resizePoint.y));
				}
				if(x-width < 0){
					int diff = 0-(x-width);
					width = width-diff;
				}
				if(y-height < 0){
					int diff = 0-(y-height);
					height = height-diff;
				}
				bottomRight = new Point(x, y);
				bottomLeft = new Point(x - width, y);
				topRight = new Point(x, y - height);
				topLeft = new Point(x - width, y - height);
			} else if (resizePoint.equals(topCenter)) {
				// Edge handles change only one dimension and rewrite only the two corners on that
				// edge; the other two corners keep their positions.
				width = mCurrentWidth;
				if (y < resizePoint.y) {
					height = (mCurrentHeight + (resizePoint.y - y));
				} else {
					height = (mCurrentHeight - (y - resizePoint.y));
					if(height < mMinHeight){
						return;
					}
				}
				topLeft = new Point(topLeft.x, y);
				topRight = new Point(topRight.x, y);
			} else if (resizePoint.equals(leftCenter)) {
				height = mCurrentHeight;
				if (x < resizePoint.x) {
					width = (mCurrentWidth + (resizePoint.x - x));
				} else {
					width = (mCurrentWidth - (x - resizePoint.x));
					if(width < mMinWidth){
						return;
					}
				}
				topLeft = new Point(x, topLeft.y);
				bottomLeft = new Point(x, bottomLeft.y);
			} else if (resizePoint.equals(rightCenter)) {
				height = mCurrentHeight;
				if (x > resizePoint.x) {
					width = (mCurrentWidth + (x - resizePoint.x));
				} else {
					width = (mCurrentWidth - (resizePoint.x - x));
					if(width < mMinWidth){
						return;
					}
				}
				topRight = new Point(x, topRight.y);
				bottomRight = new Point(x, bottomRight.y);
			} else if (resizePoint.equals(bottomCenter)) {
				width = mCurrentWidth;
				if (y > resizePoint.y) {
					height = (mCurrentHeight + (y - resizePoint.y));
				} else {
					height = (mCurrentHeight - (resizePoint.y - y));
					if(height < mMinHeight){
						return;
					}
				}
				bottomLeft = new Point(bottomLeft.x, y);
				bottomRight = new Point(bottomRight.x, y);
			}
			// A zero width or height means no branch matched the handle, so the stored size is
			// kept.
			if (width != 0 && height != 0) {
				mCurrentWidth = width;
				mCurrentHeight = height;
			}

			// The midpoints are rebuilt from the corners on every resize, so the next
			// getBoundaryPoint call sees the moved handles.
			topCenter = new Point((topRight.x + topLeft.x) / 2, topLeft.y);
			leftCenter = new Point(topLeft.x, (bottomLeft.y + topLeft.y) / 2);
			rightCenter = new Point(topRight.x, (bottomRight.y + topRight.y) / 2);
			bottomCenter = new Point((bottomRight.x + bottomLeft.x) / 2, bottomLeft.y);
		}
	}

	/**
	 * Scales the base size by the running pinch factor and re-places the zone with
	 * calculatePoints, which centers it on the last touch.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			int newWidth = (int) (mWidth * mScaleFactor);
			int newHeight = (int) (mHeight * mScaleFactor);
			int scaledWidth = newWidth;
			int scaledHeight = newHeight;
			// For example, with a base width of 300, a factor of 0.1 gives 30, and the clamp lifts
			// it to 300/5 = 60. calculatePoints then raises it further if the minimum width is
			// larger.
			newWidth = Math.max(mWidth / MAX_SCALE, Math.min(newWidth, mWidth * MAX_SCALE));
			newHeight = Math.max(mHeight / MAX_SCALE, Math.min(newHeight, mHeight * MAX_SCALE));
			Log.d(TAG, "scale factor:" + mScaleFactor + " width:" + scaledWidth + " height:" + scaledHeight + " newWidth:" + newWidth + " newHeight:" + newHeight);
			calculatePoints(newWidth, newHeight);
			invalidate();
			return true;
		}
	}

	/**
	 * Each handle's hit box reaches mRadius + 50 px left and up but mRadius + 100 px right and
	 * down. The corners are tested before the midpoints and the first match wins, so on a small
	 * zone an overlapping corner takes priority.
	 */
	private Point getBoundaryPoint(int x, int y) {
		if (x >= (topLeft.x - mRadius - 50) && x <= (topLeft.x + mRadius + 100) && y >= (topLeft.y - mRadius - 50) && y <= (topLeft.y + mRadius + 100)) {
			return topLeft;
		} else if (x >= (topRight.x - mRadius - 50) && x <= (topRight.x + mRadius + 100) && y >= (topRight.y - mRadius - 50) && y <= (topRight.y + mRadius + 100)) {
			return topRight;
		} else if (x >= (bottomLeft.x - mRadius - 50) && x <= (bottomLeft.x + mRadius + 100) && y >= (bottomLeft.y - mRadius - 50) && y <= (bottomLeft.y + mRadius + 100)) {
			return bottomLeft;
		} else if (x >= (bottomRight.x - mRadius - 50) && x <= (bottomRight.x + mRadius + 100) && y >= (bottomRight.y - mRadius - 50) && y <= (bottomRight.y + mRadius + 100)) {
			return bottomRight;
		} else if (x >= (topCenter.x - mRadius - 50) && x <= (topCenter.x + mRadius + 100) && y >= (topCenter.y - mRadius - 50) && y <= (topCenter.y + mRadius + 100)) {
			return topCenter;
		} else if (x >= (leftCenter.x - mRadius - 50) && x <= (leftCenter.x + mRadius + 100) && y >= (leftCenter.y - mRadius - 50) && y <= (leftCenter.y + mRadius + 100)) {
			return leftCenter;
		} else if (x >= (rightCenter.x - mRadius - 50) && x <= (rightCenter.x + mRadius + 100) && y >= (rightCenter.y - mRadius - 50) && y <= (rightCenter.y + mRadius + 100)) {
			return rightCenter;
		} else if (x >= (bottomCenter.x - mRadius - 50) && x <= (bottomCenter.x + mRadius + 100) && y >= (bottomCenter.y - mRadius - 50) && y <= (bottomCenter.y + mRadius + 100)) {
			return bottomCenter;
		} else {
			return null;
		}
	}

	/**
	 * True when the touch lies in a square reaching 50 px on each side of the zone's center, edges
	 * included.
	 */
	private boolean isCenterTouch(int x, int y) {
		int centerV = (bottomLeft.y + topLeft.y) / 2;
		int centerH = (topRight.x + topLeft.x) / 2;
		Log.d(TAG, "centerV:" + centerV + " centerH:" + centerH + " x:" + x + " y:" + y);
		if (x >= centerH - 50 && x <= centerH + 50) {
			if (y >= centerV - 50 && y <= centerV + 50) {
				Log.d(TAG, "isCenterTouch:true");
				return true;
			}
		}
		Log.d(TAG, "isCenterTouch:false");
		return false;
	}

	/**
	 * A zone within 20 px of every screen edge counts as full screen.
	 */
	private boolean checkFullScreenZone() {
		if (topLeft.x < 20 && topLeft.y < 20 && Math.abs(bottomRight.x - mScreenWidth) < 20 && Math.abs(bottomRight.y - mScreenHeight) < 20) {
			return true;
		}
		return false;
	}

	/**
	 * Returns new Point objects, snapped to the whole screen when the zone is nearly full screen,
	 * so callers never hold the live corner fields.
	 */
	public Point[] getStartEndCoords() {
		Point[] startEndCoords = new Point[2];
		if (checkFullScreenZone()) {
			startEndCoords[0] = new Point(0, 0);
			startEndCoords[1] = new Point(mScreenWidth, mScreenHeight);
		} else {
			startEndCoords[0] = new Point(topLeft.x, topLeft.y);
			startEndCoords[1] = new Point(bottomRight.x, bottomRight.y);
		}
		return startEndCoords;
	}

	/**
	 * Accepts touches inside the zone grown by 50 px on each side.
	 */
	public boolean isValidTouch(int x, int y) {
		if (x >= topLeft.x - 50 && x <= topRight.x + 50) {
			if (y >= topLeft.y - 50 && y <= bottomLeft.y + 50) {
				return true;
			}
		}

		return false;
	}
}
