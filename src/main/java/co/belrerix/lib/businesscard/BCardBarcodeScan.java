/*
 * Opens the camera into a preview, scans each frame with ZBar and turns a decoded payload into a
 * BusinessCard handed to BCardCreateMainInfo. Frames flow from the camera into previewCb, which
 * stops the preview on a hit and dispatches by prefix: text starting with BEGIN goes to readVCard,
 * MECARD goes to readMeCard, and anything else raises a warning dialog. Focus runs as a loop:
 * autoFocusCB posts doAutoFocus a second later, and doAutoFocus refocuses only while previewing is
 * true. onPause releases the camera, and onResume rebuilds camera and preview when it was
 * released.
 */
package co.belrerix.lib.businesscard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.R;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BCardBarcodeScan extends BaseActivity {

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	private boolean barcodeScanned = false;
	private boolean previewing = true;
	ImageScanner scanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.barcode_preview);
		this.mappingWidgets(R.string.bcard_create_title, "#FF666666",
				"#FFFFFF", null);

		autoFocusHandler = new Handler();
		// May be null when the camera cannot be opened; the value is passed straight to
		// CameraPreview.
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		scanner.setConfig(0, 256, 3);
		scanner.setConfig(0, 257, 3);

		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		if (barcodeScanned) {
			barcodeScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}

		RelativeLayout cancel = (RelativeLayout) findViewById(R.id.barcode_preview_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing here sets mCamera to null, which is what tells onResume to rebuild the camera
		// and preview.
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCamera == null) {
			// Drops an autofocus run still queued from before the pause, so it cannot reach the
			// camera being replaced.
			autoFocusHandler.removeCallbacks(doAutoFocus);
			mCamera = getCameraInstance();
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			// The old preview is bound to the released camera, so it is removed and a new one is
			// built around the fresh instance.
			preview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
			previewing = true;
		}
	}

	/**
	 * This static method will return instance of camera
	 * 
	 * @return Camera object, or null if the camera cannot be opened
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {

		}
		return c;
	}

	/**
	 * This method will close and release camera instance
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			// previewing goes false first so doAutoFocus stops refocusing, and the preview
			// callback is detached before release so no frame is delivered for a released camera.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Keeps the camera focusing while the preview is running
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Skipped once a scan has stopped the preview or the camera has been released, which
			// ends the focus loop.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	/**
	 * Scans each preview frame for barcodes
	 */
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// The raw frame bytes are wrapped as a Y800 image of the current preview size for the
			// scanner.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			int result = scanner.scanImage(barcode);
			// Any non-zero result stops scanning: the flag, the callback and the preview are all
			// turned off before the symbols are handled, so no further frames are scanned
			// meanwhile.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					barcodeScanned = true;
					// Dispatch is by prefix only; any text that matches neither prefix shows the
					// warning dialog, whose OK button dismisses it and closes the screen.
					if (sym.getData().startsWith("BEGIN")) {
						try {
							readVCard(sym.getData());
						} catch (Exception e) {
							// Parser exceptions are printed, a short error is shown and the screen closes.
							e.printStackTrace();
							Toast.makeText(BCardBarcodeScan.this, "ERROR", Toast.LENGTH_LONG).show();
							onBackPressed();
						}
					} else if (sym.getData().startsWith("MECARD")) {
						readMeCard(sym.getData());
					} else {
						final Dialog alert = new Dialog(BCardBarcodeScan.this,
								R.style.dialogTheme);
						alert.setContentView(R.layout.dialog_alert_generic);
						LogoTextView logo = (LogoTextView) alert
								.findViewById(R.id.dialog_alert_generic_logo);
						CustomTextView text = (CustomTextView) alert
								.findViewById(R.id.dialog_alert_generic_text);
						CustomTextView title = (CustomTextView) alert
								.findViewById(R.id.dialog_alert_generic_title);

						title.setText(R.string.dialog_warning);
						logo.setText(R.string.icon_warning);
						text.setText(R.string.dialog_error_qrcode);
						CustomTextView btnOk = (CustomTextView) alert
								.findViewById(R.id.dialog_alert_generic_btn_ok);
						btnOk.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();
								onBackPressed();

							}
						});
						alert.show();

					}
				}
			}
		}
	};

	static {
		/* Native library used to read QR codes */
		System.loadLibrary("iconv");
	}

	/**
	 * Reads a MECARD payload into a business card
	 * 
	 * @param meCard
	 */
	public void readMeCard(String meCard) {
		// The prefix is removed and fields are split on semicolons; e.g.
		// MECARD:N:Doe,John;TEL:123;; gives N:Doe,John and TEL:123, since split drops trailing
		// empty strings.
		String[] data = meCard.replace("MECARD:", "").split(";");
		BusinessCard bCard = new BusinessCard(
				BusinessCardHandleSupport.BCARD_RECEIVED_QR);
		for (int i = 0; i < data.length; i++) {
			String[] node = data[i].split(":", 2);
			if (node[0].equalsIgnoreCase("N")) {
				// A comma form is read surname first: Doe,John gives surname Doe and name John. A
				// space form is read name first: John Doe gives name John and surname Doe, and it
				// is applied after the comma form.
				if (node[1].split(",").length > 1) {
					bCard.setSurname(node[1].split(",")[0]);
					bCard.setName(node[1].split(",")[1]);
				}
				if (node[1].split(" ").length > 1) {
					bCard.setSurname(node[1].split(" ")[1]);
					bCard.setName(node[1].split(" ")[0]);
				}
			} else if (node[0].equalsIgnoreCase("ORG")) {
				bCard.setCompany(node[1]);
			} else if (node[0].equalsIgnoreCase("NOTE")) {
				bCard.setJob(node[1]);
			} else if (node[0].equalsIgnoreCase("TEL")) {
				bCard.setOffice(node[1]);
			} else if (node[0].equalsIgnoreCase("EMAIL")) {
				bCard.setEmail(node[1]);
			} else if (node[0].equalsIgnoreCase("URL")) {
				bCard.setWebSite(node[1]);
			} else if (node[0].equalsIgnoreCase("ADR")) {
				// An address is kept only when it contains no comma.
				if (node[1].split(",").length == 1) {
					bCard.setAddress(node[1]);
				}
			}
		}
		// The finished card travels in the intent, so BusinessCard must be Serializable or
		// Parcelable; this screen then closes through onBackPressed.
		Intent intent = new Intent(BCardBarcodeScan.this, BCardCreateMainInfo.class);
		intent.putExtra(IntentName.BCARD, bCard);
		intent.putExtra(IntentName.TITLE, R.string.bcard_create_title);
		startActivity(intent);
		overridePendingTransition(R.anim.left_out, R.anim.left_in);
		onBackPressed();

	}

	/**
	 * Read VCards
	 * 
	 * @param out
	 * @throws VCardException
	 * @throws IOException
	 */
	public void readVCard(String out) throws VCardException, IOException {
		VCardParser parser = new VCardParser();
		final VDataBuilder builder = new VDataBuilder();
		// When parse returns false, the screen shows an error and closes without building a card.
		boolean parsed = parser.parse(out, "UTF-8", builder);
		if (!parsed) {
			Toast.makeText(BCardBarcodeScan.this, "ERROR", Toast.LENGTH_LONG).show();
			onBackPressed();
		} else {
			List<VNode> pimContacts = builder.vNodeList;
			BusinessCard bCard = new BusinessCard(
					BusinessCardHandleSupport.BCARD_RECEIVED_QR);
			// Every contact in the payload feeds one card, so a later property of the same kind
			// overwrites an earlier one.
			for (VNode contact : pimContacts) {
				ArrayList<PropertyNode> props = contact.propList;
				for (PropertyNode prop : props) {
					if ("N".equals(prop.propName)) {
						// N is family name then given name; e.g. Doe;John gives surname Doe and
						// name John, while a value with no semicolon becomes the name only.
						if (prop.propValue.split(";").length > 1) {
							bCard.setName(prop.propValue.split(";")[1]);
							bCard.setSurname(prop.propValue.split(";")[0]);
						} else {
							bCard.setName(prop.propValue.split(";")[0]);
						}
					} else if ("TITLE".equals(prop.propName)) {
						bCard.setJob(prop.propValue);
					} else if ("TEL".equals(prop.propName)) {
						// A CELL type sets the mobile number. Every other phone goes to
						// office, and the last one wins.
						if (prop.paramMap_TYPE.contains("CELL")) {
							bCard.setMobile(prop.propValue);
						} else {
							if (prop.paramMap_TYPE.contains("WORK")
									&& prop.paramMap_TYPE.contains("VOICE")) {
								bCard.setOffice(prop.propValue);
							} else {
								bCard.setOffice(prop.propValue);
							}
						}
					} else if ("EMAIL".equals(prop.propName)) {
						// Every EMAIL sets the email whatever its type, so the last one listed is
						// kept.
						if (prop.paramMap_TYPE.contains("WORK")
								&& prop.paramMap_TYPE.contains("INTERNET")) {
							bCard.setEmail(prop.propValue);
						} else {
							bCard.setEmail(prop.propValue);
						}
					} else if ("URL".equals(prop.propName)) {
						bCard.setWebSite(prop.propValue);
					} else if ("ADR".equals(prop.propName)) {
						// Limit -1 keeps trailing empty fields, so a seven-part address, post box
						// through country, still yields indices 2 to 6 when its last parts are
						// empty.
						String[] address = prop.propValue.split(";", -1);
						bCard.setAddress(address[2]); // Text Address
						bCard.setCity(address[3]);
						bCard.setProvinceState(address[4]);
						bCard.setZipCode(address[5]);
						bCard.setCountry(address[6]);
					} else if ("ORG".equals(prop.propName)) {
						bCard.setCompany(prop.propValue);
					}
				}
			}
			Intent intent = new Intent(BCardBarcodeScan.this,
					BCardCreateMainInfo.class);
			intent.putExtra(IntentName.BCARD, bCard);
			intent.putExtra(IntentName.TITLE, R.string.bcard_create_title);
			startActivity(intent);
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When a drawer of mNav is open, the side whose behind view is shown is toggled; otherwise
		// the activity finishes.
		if (!mNav.isClosed()) {
			if (mNav.getLeftBehindView().isShown()) {
				mNav.toggleLeftDrawer();
			} else if (mNav.getRightBehindView().isShown()) {
				mNav.toggleRightDrawer();
			}

		} else {

			finish();
		}
	}

	/**
	 * Schedules the next autofocus after each focus attempt
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each focus attempt, whether it succeeded or not, schedules the next one a second
			// later through doAutoFocus.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

}
