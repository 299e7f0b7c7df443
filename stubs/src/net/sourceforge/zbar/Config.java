/*
 * Replacement for ZBar's Config constants, as the project passes them to ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public class Config {

	/** Scan every n-th column. */
	public static final int X_DENSITY = 0x100;
	/** Scan every n-th row. */
	public static final int Y_DENSITY = 0x101;

	private Config() {
	}
}
