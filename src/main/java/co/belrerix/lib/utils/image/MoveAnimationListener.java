/*
 * Single callback that receives an x and y offset pair.
 */
package co.belrerix.lib.utils.image;

public interface MoveAnimationListener {
	public void onMove(float px, float py);
}
