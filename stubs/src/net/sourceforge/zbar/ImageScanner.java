/*
 * Replacement for ZBar's ImageScanner: finds and decodes the codes in a grey frame. ZBar's native
 * decoder can't be had on this host, so the decoding is handed on to ZXing (com.google.zxing:core),
 * reading the frame's luminance plane. Only the members the project calls.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ImageScanner {

	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	/**
	 * Kept for the callers' sake. The scan densities (Config.X_DENSITY, Config.Y_DENSITY) tune ZBar's
	 * line sampling; ZXing reads the whole frame, so they do not change the result.
	 */
	public void setConfig(int symbology, int config, int value) {
	}

	/**
	 * Decodes every code in the image.
	 * 
	 * @return the number of codes found, 0 for none, -1 when the image is not a grey image or holds
	 *         fewer bytes than its size needs
	 */
	public int scanImage(Image image) {
		results = new SymbolSet(new ArrayList<Symbol>());
		byte[] data = image.getData();
		int width = image.getWidth();
		int height = image.getHeight();
		if (!("Y800".equals(image.getFormat()) || "GREY".equals(image.getFormat())) || data == null
				|| width <= 0 || height <= 0 || data.length < width * height) {
			return -1;
		}
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
		Result[] found;
		try {
			found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap);
		} catch (NotFoundException e) {
			return 0;
		}
		// The multiple reader may find one code again in another part of the frame.
		Set<String> seen = new LinkedHashSet<String>();
		List<Symbol> symbols = new ArrayList<Symbol>();
		for (Result result : found) {
			if (seen.add(result.getBarcodeFormat() + ":" + result.getText())) {
				symbols.add(new Symbol(result.getText()));
			}
		}
		results = new SymbolSet(symbols);
		return symbols.size();
	}

	/** The codes found by the last scanImage call. */
	public SymbolSet getResults() {
		return results;
	}
}
