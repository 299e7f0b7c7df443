package co.belrerix.lib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * ImageView that shows a local image file cropped to a circle inside a coloured ring. setup picks
 * the ring colour and the file; a null or empty path shows no image, only the ring.
 */
public class CircularImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private int borderWidth;

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Sets the ring colour (#RRGGBB or #AARRGGBB) and loads imagePath in the background,
	 * replacing the image of any earlier call.
	 */
	public void setup(String colorHex, String imagePath) {
		borderPaint.setColor(Color.parseColor(colorHex));
		ImageLoader loader = ImageLoader.getInstance();
		loader.cancelDisplayTask(this);
		setImageDrawable(null);
		if (imagePath != null && imagePath.length() > 0) {
			loader.displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), this);
		}
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.save();
		clip.reset();
		clip.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
