/*
 * Receives the offset of each fling step, then one call when the fling stops.
 */
package co.belrerix.lib.utils.image;

public interface FlingAnimationListener {
	public void onMove(float px, float py);
	public void onComplete();
}
