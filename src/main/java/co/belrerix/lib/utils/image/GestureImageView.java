package co.belrerix.lib.utils.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that fits its image to the view and lets the user pinch to zoom, pan, fling and
 * double tap to zoom, with the scale kept between the minimum and maximum (1 is the fitted
 * size). The image never leaves the view: on each axis it stays centred while it is smaller than
 * the view, and otherwise covers it edge to edge. Pins mark points given as fractions of the
 * image's width and height.
 */
public class GestureImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<float[]> pins = new ArrayList<float[]>();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private float minScale = 1f;
	private float maxScale = 5f;
	/** The zoom relative to the fitted size. */
	private float scale = 1f;
	private float fitScale;
	/** The image's centre, in view coordinates. */
	private float x;
	private float y;

	private Animation animation;
	private long lastFrame;
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			Animation current = animation;
			if (current != null && current.update(GestureImageView.this, now - lastFrame) && current == animation) {
				lastFrame = now;
				postOnAnimation(this);
			} else if (current == animation) {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleDetector.isInProgress()) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float px, float py) {
						moveBy(px, py);
					}

					@Override
					public void onComplete() {
						// The image is already within bounds after each step.
					}
				});
				play(fling);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zooms in to twice the minimum, or back out to the minimum when already zoomed in.
				float target = scale > minScale ? minScale : Math.min(maxScale, minScale * 2f);
				play(new ZoomAnimation(scale, target, e.getX(), e.getY()));
				return true;
			}
		});
		pinPaint.setStyle(Paint.Style.FILL);
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Marks the point at rateX of the image's width and rateY of its height. */
	public void addPin(float rateX, float rateY) {
		pins.add(new float[] { rateX, rateY });
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (pins != null) {
			reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** Shows the whole image at the minimum scale, centred. */
	private void reset() {
		animation = null;
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			return;
		}
		fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		scale = minScale;
		x = getWidth() / 2f;
		y = getHeight() / 2f;
		apply();
	}

	/** Sets the scale, within the bounds, keeping the image point under (px, py) where it is. */
	private void zoomTo(float newScale, float px, float py) {
		newScale = Math.max(minScale, Math.min(maxScale, newScale));
		float ratio = newScale / scale;
		x = px + (x - px) * ratio;
		y = py + (y - py) * ratio;
		scale = newScale;
		apply();
	}

	private void moveBy(float dx, float dy) {
		x += dx;
		y += dy;
		apply();
	}

	/** Keeps the image within the view, then shows it at the current scale and position. */
	private void apply() {
		Drawable drawable = getDrawable();
		if (drawable == null || fitScale == 0) {
			return;
		}
		float s = fitScale * scale;
		float width = drawable.getIntrinsicWidth() * s;
		float height = drawable.getIntrinsicHeight() * s;
		x = clamp(x, width, getWidth());
		y = clamp(y, height, getHeight());
		matrix.setScale(s, s);
		matrix.postTranslate(x - width / 2f, y - height / 2f);
		setImageMatrix(matrix);
		invalidate();
	}

	private static float clamp(float centre, float size, float viewSize) {
		if (size <= viewSize) {
			return viewSize / 2f;
		}
		return Math.max(viewSize - size / 2f, Math.min(size / 2f, centre));
	}

	private void play(Animation next) {
		animation = next;
		lastFrame = SystemClock.uptimeMillis();
		removeCallbacks(animator);
		postOnAnimation(animator);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new touch stops a fling or a zoom that is still running.
			animation = null;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawable = getDrawable();
		if (drawable == null || pins.isEmpty()) {
			return;
		}
		float radius = 6 * getResources().getDisplayMetrics().density;
		float[] point = new float[2];
		for (float[] pin : pins) {
			point[0] = pin[0] * drawable.getIntrinsicWidth();
			point[1] = pin[1] * drawable.getIntrinsicHeight();
			getImageMatrix().mapPoints(point);
			pinPaint.setColor(Color.WHITE);
			canvas.drawCircle(point[0], point[1], radius * 1.5f, pinPaint);
			pinPaint.setColor(Color.RED);
			canvas.drawCircle(point[0], point[1], radius, pinPaint);
		}
	}

	/** Runs the scale from one value to another in 200 ms around the point px, py. */
	private class ZoomAnimation implements Animation {
		private static final long DURATION = 200;
		private final float from;
		private final float to;
		private final float px;
		private final float py;
		private long elapsed;

		ZoomAnimation(float from, float to, float px, float py) {
			this.from = from;
			this.to = to;
			this.px = px;
			this.py = py;
		}

		@Override
		public boolean update(GestureImageView view, long deltaTime) {
			elapsed += deltaTime;
			float progress = Math.min(1f, (float) elapsed / DURATION);
			zoomTo(from + (to - from) * progress, px, py);
			return progress < 1f;
		}
	}
}
