package no.garteto.dashboard.common;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports flings as swipes in four directions. Override the onSwipe methods; each returns whether
 * the swipe was handled. Touches that are not swipes are left to the view, so its click listener
 * still works.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	/**
	 * Built on the first touch, from the touched view's context.
	 */
	private GestureDetector mGestureDetector;

	public OnSwipeTouchListener() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(v.getContext(), new GestureListener());
		}
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * The larger of the two distances decides between a horizontal and a vertical swipe.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null) {
				return false;
			}
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					return diffX > 0 ? onSwipeRight() : onSwipeLeft();
				}
			} else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
				return diffY > 0 ? onSwipeBottom() : onSwipeTop();
			}
			return false;
		}
	}
}
