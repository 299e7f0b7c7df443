/*
 * Callback that receives position offsets, a scale value and touch coordinates.
 */
package co.belrerix.lib.utils.image;

public interface GestureImageViewListener {
	public void onPosition(float px, float py);
	public void onScale(float scale);
	public void onTouch(float x, float y);
}
