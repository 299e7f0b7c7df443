/*
 * Replacement for ZBar's Image: a grey camera frame handed to ImageScanner. Only the members the
 * project calls. No native code is loaded; ImageScanner decodes the bytes with ZXing.
 */
package net.sourceforge.zbar;

public class Image {

	private final int width;
	private final int height;
	private final String format;
	private byte[] data;

	/**
	 * @param format "Y800" (or its alias "GREY"): one luminance byte per pixel, row by row. A camera's
	 *        NV21 frame can be passed as is, because its luminance plane comes first.
	 */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	String getFormat() {
		return format;
	}

	byte[] getData() {
		return data;
	}
}
