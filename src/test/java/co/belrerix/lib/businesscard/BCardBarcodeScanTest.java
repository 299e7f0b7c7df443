/*
 * Feeds hand-built camera preview frames straight into the scan activity's preview callback and
 * checks what each decoded code leads to. A vCard or MECARD opens the card creation screen with a
 * BusinessCard extra and finishes the scanner. Any other code shows a dialog and leaves the
 * scanner open, and a frame with no code changes nothing. setUp must run first, because frame()
 * builds arrays sized to the preview size that setUp sets on the camera.
 */
package co.belrerix.lib.businesscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;

import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.utils.IntentName;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J: scanning a code with the camera. Each test hands one NV21 camera frame, holding a QR code made
 * with ZXing's encoder, to the scanner's preview callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardBarcodeScanTest {

	/**
	 * Frame width in pixels; with HEIGHT it fixes both the camera's preview size and the length of
	 * every frame array, 320 * 240 * 3 / 2 = 115200 bytes.
	 */
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;

	private BCardBarcodeScan activity;
	private Camera camera;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so previewCb is ready
		// before any test calls it.
		activity = Robolectric.buildActivity(BCardBarcodeScan.class).setup().get();
		// The camera comes from the activity's static accessor, and this same instance is passed
		// along with each frame.
		camera = BCardBarcodeScan.getCameraInstance();
		// The preview size is set to the size of the arrays built here, so a frame's byte count
		// agrees with what the camera reports.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(WIDTH, HEIGHT);
		camera.setParameters(parameters);
	}

	@Test
	public void vCardCodeOpensCardCreationWithTheCardsFields() throws Exception {
		activity.previewCb.onPreviewFrame(frame("BEGIN:VCARD\r\nVERSION:3.0\r\n"
				+ "N:Rossi;Mario;;;\r\n"
				+ "ORG:Moto Rossi Srl\r\n"
				+ "TITLE:Sales manager\r\n"
				+ "TEL;TYPE=WORK,VOICE:+39 045 111111\r\n"
				+ "TEL;CELL:333\r\n"
				+ "EMAIL;TYPE=INTERNET:mario@rossi.example\r\n"
				+ "URL:http://rossi.example\r\n"
				+ "ADR;TYPE=WORK:;;Via Roma 1;Riverton;RT;37100;Italia\r\n"
				+ "END:VCARD\r\n"), camera);

		// The started intent is read from the shadow rather than launched, so its target and extra
		// can be inspected.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), next.getComponent().getClassName());
		// Traced mapping: N:Rossi;Mario gives surname Rossi and name Mario, the WORK phone becomes
		// the office number and the CELL phone the mobile, and the ADR parts after the two empty
		// ones fill address, city, region, zip and country in that order.
		BusinessCard card = (BusinessCard) next.getSerializableExtra(IntentName.BCARD);
		assertEquals("Mario", card.getName());
		assertEquals("Rossi", card.getSurname());
		assertEquals("Moto Rossi Srl", card.getCompany());
		assertEquals("Sales manager", card.getJob());
		assertEquals("+39 045 111111", card.getOffice());
		assertEquals("333", card.getMobile());
		assertEquals("mario@rossi.example", card.getEmail());
		assertEquals("http://rossi.example", card.getWebSite());
		assertEquals("Via Roma 1", card.getAddress());
		assertEquals("Riverton", card.getCity());
		assertEquals("RT", card.getProvinceState());
		assertEquals("37100", card.getZipCode());
		assertEquals("Italia", card.getCountry());
		// A decoded card also finishes the scanner.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void vCardAddressWithoutRegionZipAndCountryStillOpensCardCreation() throws Exception {
		activity.previewCb.onPreviewFrame(frame("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Rossi;Mario;;;\r\n"
				+ "ADR:;;Via Roma 1;Riverton;;;\r\nEND:VCARD\r\n"), camera);

		BusinessCard card = (BusinessCard) shadowOf(activity).getNextStartedActivity()
				.getSerializableExtra(IntentName.BCARD);
		assertEquals("Riverton", card.getCity());
		// Empty region, zip and country still yield a card, and the empty country arrives as an
		// empty string, not null.
		assertEquals("", card.getCountry());
	}

	@Test
	public void meCardCodeOpensCardCreation() throws Exception {
		// MECARD also puts the surname first: N:Rossi,Mario gives surname Rossi and name Mario.
		activity.previewCb.onPreviewFrame(frame("MECARD:N:Rossi,Mario;ORG:Moto Rossi Srl;TEL:+39 045 111111;;"), camera);

		BusinessCard card = (BusinessCard) shadowOf(activity).getNextStartedActivity()
				.getSerializableExtra(IntentName.BCARD);
		assertEquals("Mario", card.getName());
		assertEquals("Rossi", card.getSurname());
		assertEquals("Moto Rossi Srl", card.getCompany());
		assertEquals("+39 045 111111", card.getOffice());
	}

	@Test
	public void otherCodeShowsAWarningAndStaysOpen() throws Exception {
		// A plain URL decodes as a QR code but is in neither card format.
		activity.previewCb.onPreviewFrame(frame("http://rossi.example"), camera);

		Dialog warning = ShadowDialog.getLatestDialog();
		assertNotNull(warning);
		assertTrue(warning.isShowing());
		// No activity is started and the scanner does not finish, so it stays on screen for
		// another code.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void frameWithoutACodeChangesNothing() {
		// Same NV21 length as frame(), but no code is drawn.
		byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
		// Every byte, luminance and chroma alike, holds one flat value, so the frame has no
		// pattern to decode.
		Arrays.fill(blank, (byte) 0xC8);
		activity.previewCb.onPreviewFrame(blank, camera);

		// No dialog was shown in this test, so there is no latest dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	/** An NV21 frame: a white luminance plane with the code drawn in black, then neutral chroma. */
	private static byte[] frame(String text) throws Exception {
		// A 220 by 220 image of the code, small enough to fit inside the 320 by 240 frame at the
		// offsets used below.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 220, 220);
		// NV21 layout: WIDTH * HEIGHT luminance bytes first, then half as many again of
		// interleaved V/U chroma at quarter resolution.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 0xFF);
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 0x80);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// The code is shifted 50 right and 10 down, so its last pixel lands at row
					// 229, column 269, inside the 240 by 320 luminance plane; index = row * WIDTH
					// + column never reaches the chroma bytes.
					frame[(y + 10) * WIDTH + x + 50] = 0;
				}
			}
		}
		return frame;
	}
}
