/*
 * Builds a colour picker whose whole state is the hsv array: hue in hsv[0] from 0 to 360, and
 * saturation and value in hsv[1] and hsv[2] from 0 to 1. Touches on either view write into hsv and
 * call updateColor, which recolours the new swatch and redraws both views from hsv.
 */
package co.belrerix.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour picker dialog: a saturation/value square beside a hue bar, with the starting and the
 * current colour shown below. OK reports the current colour, always opaque, as ARGB.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);
		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final OnAmbilWarnaListener listener;
	private final AlertDialog dialog;
	private final float[] hsv = new float[3];
	private final View satVal;
	private final View hue;
	private final View newColor;

	public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
		this.listener = listener;
		// colorToHSV ignores the alpha channel, so a translucent starting colour loses its alpha
		// in hsv, though the old swatch still shows it.
		Color.colorToHSV(color, hsv);
		// The picker size is 240 dp converted to pixels. At density 2 this gives a 480 px square,
		// a 20 px gap, a 60 px wide hue bar and 80 px tall swatches.
		int size = (int) (240 * context.getResources().getDisplayMetrics().density);
		int gap = size / 24;

		satVal = new SatValView(context);
		hue = new HueView(context);
		LinearLayout pickers = new LinearLayout(context);
		pickers.addView(satVal, new LinearLayout.LayoutParams(size, size));
		LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(size / 8, size);
		hueParams.leftMargin = gap;
		pickers.addView(hue, hueParams);

		View oldColor = new View(context);
		oldColor.setBackgroundColor(color);
		newColor = new View(context);
		LinearLayout swatches = new LinearLayout(context);
		swatches.addView(oldColor, new LinearLayout.LayoutParams(0, size / 6, 1));
		swatches.addView(newColor, new LinearLayout.LayoutParams(0, size / 6, 1));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(gap, gap, gap, gap);
		root.addView(pickers);
		LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		swatchParams.topMargin = gap;
		root.addView(swatches, swatchParams);
		updateColor();

		dialog = new AlertDialog.Builder(context)
				.setView(root)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Back or a touch outside cancels the dialog without a button; this sends that
					// case to onCancel as well.
					@Override
					public void onCancel(DialogInterface d) {
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}

	private int getColor() {
		return Color.HSVToColor(hsv);
	}

	private void updateColor() {
		newColor.setBackgroundColor(getColor());
		satVal.invalidate();
		hue.invalidate();
	}

	/**
	 * Keeps a touch dragged past the edge inside the view's range. For example, x = -15 gives 0,
	 * and x = 530 on a 480 px wide view gives 1.
	 */
	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}

	/** Saturation grows to the right and value falls downwards, for the current hue. */
	private class SatValView extends View {
		private final Paint paint = new Paint();

		SatValView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int pure = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
			paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			// Drawn over the white-to-hue gradient, this darkens each column towards the bottom,
			// so every point shows its own saturation and value.
			paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			// The marker sits at (saturation × width, (1 − value) × height). Saturation 0.25 and
			// value 0.8 on a 480 px square give a black ring at (120, 96) with radius 12.
			paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(hsv[1] * getWidth(), (1f - hsv[2]) * getHeight(), getWidth() / 40f, paint);
			// The same Paint fills the rectangles on the next draw, so it must be back in FILL
			// style or they would draw as outlines.
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			hsv[1] = clamp(event.getX() / getWidth());
			hsv[2] = 1f - clamp(event.getY() / getHeight());
			updateColor();
			// Returning true claims the gesture, so the moves that follow keep arriving and drag
			// the marker.
			return true;
		}
	}

	/** Hue from 360 at the top down to 0 at the bottom. */
	private class HueView extends View {
		private final Paint paint = new Paint();

		HueView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int[] colors = new int[7];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
			}
			paint.setShader(new LinearGradient(0, 0, 0, getHeight(), colors, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			paint.setShader(null);
			paint.setColor(Color.BLACK);
			float y = (1f - hsv[0] / 360f) * getHeight();
			canvas.drawRect(0, y - 1, getWidth(), y + 1, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			hsv[0] = 360f * (1f - clamp(event.getY() / getHeight()));
			// A touch at the very top gives 360, which is folded to 0, the same red, so hsv[0]
			// stays below 360. For example, y = 120 on a 480 px bar gives 270.
			if (hsv[0] == 360f) {
				hsv[0] = 0f;
			}
			updateColor();
			return true;
		}
	}
}
