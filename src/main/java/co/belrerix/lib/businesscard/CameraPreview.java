package co.belrerix.lib.businesscard;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview surface of the barcode scanner. Once the surface exists it shows the preview,
 * hands every frame to the preview callback and starts the first autofocus; the focus callback
 * schedules the later ones. The camera may be null when it could not be opened.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	private boolean focusStarted = false;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceChanged, which always follows, starts the preview on this surface.
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null)
			return;
		try {
			// The camera may already have been released by the activity's onPause; every call
			// then throws and the preview stays off.
			mCamera.stopPreview();
			// The screen is locked to portrait.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			if (!focusStarted) {
				focusStarted = true;
				mCamera.autoFocus(autoFocusCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity stops and releases the camera itself in onPause, before this is called.
	}
}
