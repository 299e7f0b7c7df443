/*
 * Callback that receives a zoom value with its focal point, and a completion signal.
 */
package co.belrerix.lib.utils.image;

public interface ZoomAnimationListener {
	public void onZoom(float zoom, float px, float py);
	public void onComplete();
}
