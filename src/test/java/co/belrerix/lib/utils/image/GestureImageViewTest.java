/*
 * Drives the photo viewer with hand-built touch events and reads its image matrix after each
 * gesture. openPhoto writes a 400x300 PNG, opens ShowPhoto on it and stores in fit the matrix
 * scale at which the bitmap is fitted to the view, so scale() reports zoom relative to that size.
 * pinch, doubleTap and drag are built from send, and all events of one gesture share the downTime
 * they set. doubleTap and drag then advance the main looper so posted zoom or settle steps finish
 * before the asserts. assertInsideView applies check to each axis of the matrix.
 */
package co.belrerix.lib.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.ShowPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photo viewer: pinch, double tap and pan keep the photo between 1x and 6x of its fitted size
 * and inside the view.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureImageViewTest {

	/**
	 * Each test gets a new folder for its photo file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GestureImageView photo;
	/**
	 * For example, a 800x480 view gives min(2, 1.6) = 1.6, so at 1x the photo fills the height and
	 * is centred across.
	 */
	private float fit;
	/**
	 * send stamps each event with this value, which is how the view knows the events belong to one
	 * gesture.
	 */
	private long downTime;

	@Before
	public void openPhoto() throws Exception {
		File file = folder.newFile("photo.png");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhoto.class)
				.putExtra(IntentName.PHOTO_PATH, file.getAbsolutePath())
				.putExtra(IntentName.LOGO, R.string.icon_circle_camera);
		// visible() attaches the window so layout runs and the view gets a size, which the next
		// assert requires.
		ShowPhoto activity = Robolectric.buildActivity(ShowPhoto.class, intent).setup().visible().get();
		photo = (GestureImageView) activity.findViewById(R.id.show_photo_image);
		assertTrue(photo.getWidth() > 0 && photo.getHeight() > 0);
		fit = Math.min(photo.getWidth() / 400f, photo.getHeight() / 300f);
		assertEquals(1f, scale(), 0.001f);
	}

	@Test
	public void pinchStopsAtTheMaximumAndMinimumScale() {
		float cx = photo.getWidth() / 2f;
		float cy = photo.getHeight() / 2f;
		// The span grows fifteenfold (200 to 3000), past the 6x cap, so the zoom must stop at
		// exactly 6.
		pinch(cx, cy, 200, 3000);
		assertEquals(6f, scale(), 0.001f);
		assertInsideView();

		// Shrinking fifteenfold from 6x would reach 0.4, so the zoom must stop at 1.
		pinch(cx, cy, 3000, 200);
		assertEquals(1f, scale(), 0.001f);
		assertInsideView();
	}

	@Test
	public void doubleTapZoomsInAndOutAndPanningStaysInsideTheView() {
		doubleTap(10, 10);
		assertEquals(2f, scale(), 0.001f);
		assertInsideView();

		// A drag far past the photo's edge stops with the edge at the view's edge.
		drag(photo.getWidth() / 2f, photo.getHeight() / 2f, 5000, 5000);
		assertInsideView();
		// Dragging right and down moves the zoomed photo until its left edge meets the view's left
		// edge, which leaves a translation of 0.
		assertEquals(0f, values()[Matrix.MTRANS_X], 0.5f);

		doubleTap(photo.getWidth() / 2f, photo.getHeight() / 2f);
		assertEquals(1f, scale(), 0.001f);
		assertInsideView();
	}

	private float[] values() {
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		return values;
	}

	private float scale() {
		// For example, MSCALE_X 3.2 with fit 1.6 gives a zoom of 2.
		return values()[Matrix.MSCALE_X] / fit;
	}

	/** Each side of the photo is centred while narrower than the view, else covers it. */
	private void assertInsideView() {
		float[] v = values();
		// Displayed size is the bitmap size times the matrix scale.
		check(v[Matrix.MTRANS_X], 400 * v[Matrix.MSCALE_X], photo.getWidth());
		check(v[Matrix.MTRANS_Y], 300 * v[Matrix.MSCALE_Y], photo.getHeight());
	}

	private static void check(float start, float size, float viewSize) {
		if (size <= viewSize) {
			// For example, a 300 px side in a 480 px view must start at 90, within half a pixel.
			assertEquals((viewSize - size) / 2f, start, 0.5f);
		} else {
			// When larger, the photo must start at or before the view's start and end at or after
			// its end.
			assertTrue(start <= 0.5f && start + size >= viewSize - 0.5f);
		}
	}

	private void pinch(float cx, float cy, float fromSpan, float toSpan) {
		downTime = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, cx, cy, fromSpan, 1);
		// The pointer index 1 is shifted into the action's index bits, marking the second finger
		// as the one that went down.
		send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan, 2);
		for (int i = 1; i <= 20; i++) {
			// The span moves in 20 even steps; for 200 to 3000, step 10 gives 1600.
			send(MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * i / 20f, 2);
		}
		// Finger 1 lifts first, then the last finger ends the gesture with a one-pointer
		// ACTION_UP.
		send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan, 2);
		send(MotionEvent.ACTION_UP, cx, cy, toSpan, 1);
	}

	private void doubleTap(float x, float y) {
		for (int i = 0; i < 2; i++) {
			downTime = SystemClock.uptimeMillis();
			send(MotionEvent.ACTION_DOWN, x, y, 0, 1);
			send(MotionEvent.ACTION_UP, x, y, 0, 1);
			// The paused looper's clock moves 100 ms between the taps, short enough for the two
			// taps to count as a double tap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The zoom runs for 200 ms, one step a frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void drag(float x, float y, float dx, float dy) {
		downTime = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, x, y, 0, 1);
		for (int i = 1; i <= 10; i++) {
			send(MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0, 1);
		}
		send(MotionEvent.ACTION_UP, x + dx, y + dy, 0, 1);
		// Two seconds lets any animation posted after the release finish before the caller checks
		// the matrix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Sends one event with one finger at (x, y), or two fingers span apart around it. */
	private void send(int action, float x, float y, float span, int pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// With two pointers the fingers sit at x - span/2 and x + span/2; for x 400 and span
			// 200 that is 300 and 500.
			coords[i].x = pointers == 1 ? x : x + (i == 0 ? -span / 2f : span / 2f);
			coords[i].y = y;
			coords[i].pressure = 1f;
			coords[i].size = 1f;
		}
		// The trailing arguments are meta state, button state, x and y precision, device, edge
		// flags, source and flags.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, properties, coords,
				0, 0, 1f, 1f, 0, 0, 0, 0);
		photo.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch and must not be used again.
		event.recycle();
	}
}
