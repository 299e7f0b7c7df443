/*
 * Robolectric test of the barcode scan screen. Once the preview surface reports its size, the
 * camera must be previewing, must have asked for autofocus and must be rotated 90 degrees. A
 * preview frame holding a QR code must then start the card creation screen. The frame is built in
 * NV21 layout by frame.
 */
package co.belrerix.lib.businesscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.widget.FrameLayout;

import co.belrerix.lib.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The scanner's preview starts itself once its surface is ready, and the camera frames reach
 * the scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;

	@Test
	public void previewStartsScanningOnceTheSurfaceIsReady() throws Exception {
		BCardBarcodeScan activity = Robolectric.buildActivity(BCardBarcodeScan.class).setup().get();
		// The camera is private to the activity, so reflection reads it in order to set its
		// preview size and reach its shadow.
		Field field = BCardBarcodeScan.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(activity);
		Camera.Parameters parameters = camera.getParameters();
		// Gives the camera the same 320 by 240 size as the buffer that frame builds.
		parameters.setPreviewSize(WIDTH, HEIGHT);
		camera.setParameters(parameters);
		CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.cameraPreview)).getChildAt(0);

		// Drives surfaceChanged as a device would; the asserts below check that this started the
		// preview.
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, WIDTH, HEIGHT);

		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		assertTrue(shadowCamera.hasRequestedAutoFocus());
		assertEquals(90, shadowCamera.getDisplayOrientation());
		shadowCamera.invokePreviewCallback(frame("MECARD:N:Rossi,Mario;;"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), next.getComponent().getClassName());
	}

	/** An NV21 frame: a white luminance plane with the code drawn in black, then neutral chroma. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds a full luminance plane followed by half as many chroma bytes: 320*240 = 76800
		// luminance bytes plus 38400 chroma bytes gives 115200.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 0xFF);
		// 0x80 is the zero point of chroma, so the picture carries no colour.
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 0x80);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(y + 20) * WIDTH + x + 60] = 0;
		return frame;
	}
}
