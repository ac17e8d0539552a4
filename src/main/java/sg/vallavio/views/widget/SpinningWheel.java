package sg.vallavio.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.util.Random;

/**
 * A spinning wheel to rotate with each rotation as a new tab
 */
public class SpinningWheel extends ImageView {
	public static final int INIT_DRAGGING = -1;
	public static final int START_DRAGGING = 0;
	public static final int STOP_DRAGGING = 1;
	
	public static final int TOUCH_ROTATE_DURATION_MILLI = 0;
	public static final int RANDOM_SPINS = 2;		
	public static final int RANDOM_DURATION_MILLI = 3000;
	public static final float DEFAULT_FLING_SENSITIVITY = 15;
	public static final int MIN_MAGNITUDE_FOR_FLING = 200;
	
	/**
	 * The initial touch point when tracking a finger to make a rotation
	 */
	protected float startDragCoordX, startDragCoordY;
	
	/**
	 * The duration of the rotation animation while dragging
	 */
	protected int rotateDuration;
	
	/**
	 * The total number of tabs/divisions of the wheel
	 */
	protected int numOfDivisions;
	
	/**
	 * The tracking state of dragging
	 */
	protected int status;
	
	/**
	 * The sensitivity value for fling to the wheel
	 */
	protected float flingSensitivity;
	
	/**
	 * Is any modal over the wheel ?
	 */
	protected boolean isCovered;
	
	/**
	 * The angle of rotation for the last touch, fling or random
	 */
	protected float lastAngle;
	
	/**
	 * The total angle of rotation for this wheel
	 */
	protected float rotatedAngle;
	
	/**
	 * The last touch point.
	 */
	protected float lastTouchCoordX, lastTouchCoordY;
	
	protected boolean isRandom;
	protected boolean isFling;
	
	/**
	 * Is the last action a tap ?
	 */
	protected boolean isTap;
	
	private GestureDetector mGestureDetector;
	protected final Random rnd = new Random();
	
	public SpinningWheel(Context context) {
		super(context);
		init();
	}
	
	public SpinningWheel(Context context, AttributeSet attridSet) {
		super(context, attridSet);
		init();
	}
	
	public float getRotatedAngle() {
		return rotatedAngle;
	}
	
	public float getFlingSensitivity() {
		return this.flingSensitivity;
	}
	
	public void setFlingSensitivity(float sensitivity) {
		this.flingSensitivity = sensitivity;
	}
	
	public int getTouchRotateDuration() {
		return this.rotateDuration;
	}
	
	public void SetTouchRotateDuration(int duration) {
		this.rotateDuration = duration;
	}
	
	public int getDivisionCount() {
		return this.numOfDivisions;
	}
	
	public void setDivisionCount(int count) {
		numOfDivisions = count;
	}
	
	public float getRadius() {
		// Integer division rounds an odd width down before it is widened to float.
		return this.getWidth() / 2;
	}
	
	public float getLastTouchCoordX() {
		return this.lastTouchCoordX;
	}
	
	public float getLastTouchCoordY() {
		return this.lastTouchCoordY;
	}
	

	public void setCurrentTab (int position) {
		// A duration of 0 jumps straight to the tab. Integer division applies here as well.
		rotatedAngle = snapToTab((360 / numOfDivisions) * position , TOUCH_ROTATE_DURATION_MILLI);
	}
	
	@Override
	public void setVisibility (int visibility) {
		super.setVisibility(visibility);
		
		if (visibility == View.VISIBLE) {
			// A rotation from rotatedAngle to itself keeps the current angle while the scale-in
			// runs, so the wheel does not appear at 0 degrees.
			RotateAnimation rotAnim = new RotateAnimation(rotatedAngle, rotatedAngle, 
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotAnim.setDuration(200);
			
			ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(200);
			
			AnimationSet animSet = new AnimationSet(true);
			animSet.setFillBefore(true);
			animSet.setFillAfter(true);
			animSet.setFillEnabled(true);
			animSet.addAnimation(rotAnim);
			animSet.addAnimation(scaleAnim);
			
			this.startAnimation(animSet);
		} else {
			this.clearAnimation();
		}
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchCoordX = event.getX();
		lastTouchCoordY = event.getY();
			
		// The detector sees the event first, so onFling can set isFling before ACTION_UP checks
		// it.
		mGestureDetector.onTouchEvent(event);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Drags begin only inside the circle and while not covered. Otherwise status keeps its
			// old value.
			if (!isCovered && checkInCircle(lastTouchCoordX, lastTouchCoordY)) {
				// start tracking a drag
				isRandom = false;
				isFling = false;
				startDragCoordX = lastTouchCoordX;
				startDragCoordY = lastTouchCoordY;
				lastAngle = rotatedAngle;
				status = START_DRAGGING;	
			}
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			status = STOP_DRAGGING;
			
			startDragCoordX = 0;
			startDragCoordY = 0;
			
			// only need to snap to tab if did not fling
			if (!isFling) {
				rotatedAngle = snapToTab(lastAngle, 500);	
			}
			isTap = false;
		} else if ((event.getAction() == MotionEvent.ACTION_MOVE)) {
			if (status == START_DRAGGING) {
				float endDragCoordX = event.getX();
				float endDragCoordY = event.getY();
				
				// A move that keeps either coordinate unchanged is ignored and the start point
				// stays where it was. This also avoids dividing by a zero magnitude when the
				// finger sits on the centre.
				if (startDragCoordX == endDragCoordX ||
						startDragCoordY == endDragCoordY) {
					return true;
				}
				
				float radius = getRadius();
				
				// this is for calculating the angle between two points rotating
				// about the axis of the spinning wheel
				float startXpt = startDragCoordX - radius;
				float startYpt = startDragCoordY - radius;
				
				float endXpt = endDragCoordX - radius;
				float endYpt = endDragCoordY - radius;
				
				double magStart = Math.sqrt(startXpt*startXpt + startYpt*startYpt);
				double magEnd = Math.sqrt(endXpt*endXpt + endYpt*endYpt);
				
				// This is the dot product over the product of the magnitudes, which gives the
				// cosine of the angle swept about the centre.
				double trigAngle = (endXpt*startXpt + endYpt*startYpt) / (magStart*magEnd);
				
				// if double imprecision, set to nearest to 1 or -1
				if (trigAngle > 1.0) {
					trigAngle = 1.0;
				} else if (trigAngle < -1.0) {
					trigAngle = -1.0;
				}
				float angle = (float)(Math.acos(trigAngle) * 180 / Math.PI);
				
				// clockwise vs anti-clockwise
				// start dragging above the centre of the wheel
				if (startYpt < 0) {
					// clockwise
					if (endXpt > startXpt) {
						angle += lastAngle;
					} else {
						// anti-clockwise
						angle = lastAngle - angle;
					}
				} else {
					if (endXpt > startXpt) {
						// anti-clockwise
						angle = lastAngle - angle;
					} else {
						// clockwise
						angle += lastAngle;
					}
				}
				
				// Each move animates only the step from the previous point, and the start point is
				// then moved up to the current one.
				runRotateViewAnimation(lastAngle, angle, rotateDuration, 0, false);
				// The modulo keeps the angle under 360 in size, but its sign follows the angle, so
				// it can be negative.
				lastAngle = angle % 360;
				
				startDragCoordX = endDragCoordX;
				startDragCoordY = endDragCoordY;
			}
		} 
	
		return true;
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		// Random and fling animations end between tabs, so the final snap happens here. The
		// duration is 0, so the wheel jumps straight to the tab.
		if (isRandom) {
			rotatedAngle = snapToTab(lastAngle, TOUCH_ROTATE_DURATION_MILLI);
			isRandom = false;
		} else if (isFling) {	
			rotatedAngle = snapToTab(lastAngle, TOUCH_ROTATE_DURATION_MILLI);
			isFling = false;
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		setDrawingCacheEnabled(false);
		super.setImageBitmap(bm);
		invalidate();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		setDrawingCacheEnabled(false);
		super.setImageDrawable(drawable);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		setDrawingCacheEnabled(true);
	}
	
	private void init() {
		status = INIT_DRAGGING;	
		rotateDuration = TOUCH_ROTATE_DURATION_MILLI;
		numOfDivisions = 8;
		isCovered = false;

		isRandom = false;
		isFling = false;
		isTap = false;
		
		rotatedAngle = 0f;
		lastAngle = 0f;
		
		flingSensitivity = DEFAULT_FLING_SENSITIVITY;
		
		mGestureDetector = new GestureDetector(new SimpleGestureListener());
		
		setDrawingCacheEnabled(true);
	}
	
	class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override 
		public boolean onDown(MotionEvent event) {
			return true;
		}
		
		/**
		 * Rotate to the necessary position and snap to tab.
		 */
		@Override
		public boolean onFling(MotionEvent e1,  MotionEvent e2, float vx, float vy) {			
			float radius = getRadius();
			// Cross product of the touch position about the centre and the fling velocity:
			// positive turns clockwise, negative anti-clockwise.
			float turn = (e1.getX() - radius) * vy - (e1.getY() - radius) * vx;
			
			double mag = Math.sqrt(vx*vx + vy*vy);
			if (mag > MIN_MAGNITUDE_FOR_FLING) {	
				isFling = true;
				float angle = 0f;
				// turn clockwise
				if (turn > 0) {
					// The angle grows with the fling speed; for example 3000 px/s at sensitivity
					// 15 gives 200 degrees, animated over 1000 ms.
					angle = (float)Math.floor(mag / flingSensitivity);
				} else if (turn < 0) {
					angle = -(float)Math.floor(mag / flingSensitivity);
				}
				
				// magnitude of fling determines the duration to rotate
				int duration = (int)(Math.abs(angle) * 5);		
				angle += lastAngle;
				
				// A fling too weak to yield a whole degree, or one with no turning movement,
				// starts no animation.
				if (lastAngle != angle) {
					runRotateViewAnimation(lastAngle, angle, duration, 0, false);
				}
				
				lastAngle = angle % 360;
			}
	
			return true;			
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			isTap = true;
			
			float coordX = event.getX();
			float coordY = event.getY();
			
			if (checkInCircle(coordX, coordY)) {
				performClick();
			}
			
			return true;
		}	
	}
	
	/**
	 * Main check to see if a touch event happens over the wheel or not
	 * @param coordX
	 * @param coordY
	 * @return TRUE if click is in the circle, FALSE otherwise
	 */
	public boolean checkInCircle(float coordX, float coordY) {
		int radius = getWidth() / 2;
		
		double radCircle = Math.sqrt(((radius - coordX)*(radius - coordX)) + 
					((radius - coordY)*(radius - coordY)));
		
		if (radCircle <= radius) { // inside circle
			return true;
		}
		
		return false;
	}

	/**
	 * Snaps the view to the nearest tab
	 * @param currentAngle
	 * @param duration
	 * @return angle rotated
	 */
	
	public float snapToTab(float currentAngle, int duration) {
		// Maps any angle above -360 into [0, 360); for example -30 becomes 330. Angles at or below
		// -360 stay negative.
		float trueAngle = (currentAngle + 360) % 360;

		// Integer division: with 7 divisions a tab is 51 degrees, not 51.43, so snapped positions
		// drift from the drawing. A zero division count throws ArithmeticException here.
		float tabAngle = 360 / numOfDivisions;
		float angleLeft = (trueAngle % tabAngle); 
		float midTab = tabAngle / 2;
		int tabNum = (int) (trueAngle / tabAngle);
		
		float rotateAngle = 0;		
		
		// snap to previous tab if on slightly on left
		if (angleLeft <= midTab) {
			rotateAngle = tabNum * tabAngle;
		} else {  // snap to next tab
			// Wrapping with the division count turns the tab past the last one into 0, so 350
			// degrees with 8 tabs snaps to 0 rather than 360.
			rotateAngle = ((tabNum + 1) % numOfDivisions) * tabAngle;
		}
		
		trueAngle = currentAngle;
		//Ensure that the angles swivel through shortest path
		if (Math.abs(rotateAngle - currentAngle) > 180) {
			if (currentAngle < 0) {
				trueAngle += 360;
			} else {
				trueAngle -= 360;
			}
		}

		// After a tap the animation is skipped but the snapped angle is still returned, so the
		// caller's stored angle moves without the view turning.
		if (!isTap) {
			runRotateViewAnimation(trueAngle, rotateAngle,
					duration, 0, true);	
		}

		return rotateAngle;		
	}
	
	
	/**
	 * Runs a rotation animation on the view
	 * @param fromDegree
	 * @param toDegree
	 * @param duration
	 * @param repeatCount
	 * @param toBounce
	 */

	public void runRotateViewAnimation(float fromDegree, float toDegree, 
			int duration,int repeatCount, boolean toBounce) {
		// The drawing cache is off during animation and turned back on in onDraw.
		setDrawingCacheEnabled(false);

		RotateAnimation rotateAnimation = new RotateAnimation(
				fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(duration);		

		rotateAnimation.setFillAfter( true );
		rotateAnimation.setFillEnabled(true) ;
		rotateAnimation.setRepeatCount(repeatCount);
	
		
		if (toBounce) {
			rotateAnimation.setInterpolator(new OvershootInterpolator());
		} else {
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}

		startAnimation(rotateAnimation);
		
	}
	
	public void doRandom() {
		isRandom = true;
		
		// to prevent from staying in the same position
		int tabTarget = rnd.nextInt(numOfDivisions - 1) + 1;
		float rndAngle = tabTarget * (360 / numOfDivisions) + rotatedAngle;
		
		// Two extra full turns are added for effect. The landing tab is still rndAngle, since
		// whole turns do not change it.
		runRotateViewAnimation(rotatedAngle, rndAngle + 360*RANDOM_SPINS,
				RANDOM_DURATION_MILLI, 0, true);
		// lastAngle keeps the angle without the extra spins, so onAnimationEnd snaps to the
		// intended tab.
		lastAngle = rndAngle;
	}
}
